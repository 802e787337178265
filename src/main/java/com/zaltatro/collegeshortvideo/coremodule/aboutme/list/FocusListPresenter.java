/*
 * Reuses FansFollowListPresenter's paging and parsing unchanged and differs only in building its
 * FollowListRequest with 1 instead of 0 as the second argument. SVMineFocusListFragment creates
 * it.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.FollowListRequest;

/**
 * 关注列表
 */
public class FocusListPresenter extends FansFollowListPresenter {
    public FocusListPresenter(LikeMeContract.ViewContract<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    protected FollowListRequest createRequest() {
        return new FollowListRequest(view.getContext(), 1);
    }
}
