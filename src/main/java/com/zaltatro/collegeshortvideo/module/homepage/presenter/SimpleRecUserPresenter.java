/*
 * Fetches recommended users without a login check or a title. When the adapter has no content, it
 * inserts the user view into the home adapter at the layout manager's current position. Once an
 * insert succeeds, loaded stays true for the object's lifetime, because nothing here resets it.
 */
package com.zaltatro.collegeshortvideo.module.homepage.presenter;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowView;
import com.zaltatro.collegeshortvideo.module.homepage.listener.HomeAdapterCallback;
import com.zaltatro.collegeshortvideo.module.homepage.protocol.RecommendProtocol;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.List;

public class SimpleRecUserPresenter implements Refreshable {
    private FansFollowView userView;
    private LinearPagerLayoutManager layoutManager;
    private HomeAdapterCallback adapter;

    private boolean loaded = false;

    public SimpleRecUserPresenter(HomeAdapterCallback mParentAdapter, LinearPagerLayoutManager linearLayoutManager, FansFollowView iRecUserView) {
        this.adapter = mParentAdapter;
        this.userView = iRecUserView;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void load() {
        // Until an insert succeeds, every call sends a fresh request.
        if (loaded)  return;

        RecommendProtocol recUserProtocol = new RecommendProtocol(FxApplication.appContext);
        recUserProtocol.fetch(new HttpProtocol.TypedListCallback<SVMineFansFollowListEntity.SVMineFansFollowEntity>() {
            @Override
            public void onItems(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
                // A null or empty reply is ignored and leaves loaded false.
                if (list != null && list.size() > 0) {
                    // Another view already filled the adapter, so this reply is dropped and loaded
                    // stays false.
                    if (adapter.hasContent()) return;
                    userView.setFansList(list);
                    adapter.attachView2(userView.getView());
                    // Reads the current position when the reply arrives, not when load() was
                    // called.
                    adapter.setPosition(layoutManager.getCurrentPosition());
                    loaded = true;
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }
}
