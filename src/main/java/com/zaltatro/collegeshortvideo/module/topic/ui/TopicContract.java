/*
 * Groups the interfaces that wire the topic page together. TopicInfoView and TopicTitleView are
 * the display sides that receive data. TopicActionView is the presenter the info view calls back
 * for clicks, handed over through bindActions. TopicLifecycle is a Presenter that adds nothing
 * beyond its parent.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;

public interface TopicContract {

    public interface TopicInfoView extends ViewListener {

        public void bindActions(TopicActionView actions);

        public void showTopic(TopicEntity topic);

        public void setFollowState(boolean attention);

        public void setOffset(int offset);

        public void setCountdown(int countdown);
    }

    interface TopicActionView extends Presenter {

        void openProfile();

        /**
         * @param follow true就是关注
         */
        void follow(boolean follow);

        void startRecord();

        void release();

        void finishActivity();
    }

    interface TopicTitleView extends ViewListener {
        void setTitle(TopicEntity topic, String school);
    }

    public interface TopicLifecycle extends Presenter {
    }
}
