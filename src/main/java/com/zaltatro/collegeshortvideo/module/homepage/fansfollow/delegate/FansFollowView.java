/*
 * Common contract for a user-list block: its root view, an optional title, new list data, and a
 * rebind of the current items.
 */
package com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate;

import android.view.View;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public interface FansFollowView {

    View getView();

    void setTitle(CharSequence text);

    void setFansList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data);

    void refresh();

}
