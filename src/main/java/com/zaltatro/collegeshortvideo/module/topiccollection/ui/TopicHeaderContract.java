package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import android.view.View;

import com.zaltatro.collegeshortvideo.module.topiccollection.entity.TopicDetailListEntity;

/**
 * The topic collection head: the view shows the topic and follow state, the presenter answers its
 * taps.
 */
public interface TopicHeaderContract {

    interface View2 {
        void bindView(View listener);

        void showTopicDetail(TopicDetailListEntity entity);

        void setFollowState(boolean isFollow);
    }

    interface Presenter {
        void onFollowClick();

        void onShareClick();

        void onTitleClick();

        void onOriginatorClick();

        void onLinkClick();
    }
}
