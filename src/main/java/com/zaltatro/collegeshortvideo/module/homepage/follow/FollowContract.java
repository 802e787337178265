/*
 * Declares the three roles of the follow-list feature: a presenter that loads the list, a view
 * that shows it, and a cache keyed by video id that the presenter fills and reads.
 */
package com.zaltatro.collegeshortvideo.module.homepage.follow;

import android.view.View;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.entity.OpusSection;

/**
 * 跟拍列表 View, Presenter
 */
public interface FollowContract {

    interface FollowPresenter {

        // 加载跟拍列表
        void loadFollowList(OpusInfo source, View triggerView);

        OpusSection getFollowData(String sourceVideoId);

    }

    interface FollowView {

        // 显示跟拍列表
        void showFollowList(OpusInfo source, View triggerView);

    }

    interface FollowCache {

        void putFollowData(String videoId, OpusSection section);

        OpusSection getFollowData(String videoId);

        boolean hasFollowData(String videoId);

    }

}
