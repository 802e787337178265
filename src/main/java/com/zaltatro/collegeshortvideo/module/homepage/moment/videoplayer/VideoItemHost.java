/*
 * Lets a list bind, show, hide and release one video frame across its rows; VideoPresenter.play
 * casts its PlayerView to this type.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

public interface VideoItemHost {
    void setListView(ViewGroup root);
    boolean bind(OpusInfo info, ViewGroup parent);
    void release();
    void onScrolled(int dy);
    void onShow(OpusInfo data);
    void hide();
}
