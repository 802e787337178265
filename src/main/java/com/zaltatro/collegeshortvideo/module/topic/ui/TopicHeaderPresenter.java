/*
 * Feeds the topic tab header from event 160: it reads the topic and the school name from the
 * arguments and passes both to its TopicTitleView's setTitle. The call is skipped when the bundle
 * or the topic is absent. The school can still be null, since getString is called without a
 * default. Every other event is ignored.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;

public class TopicHeaderPresenter extends FacadePresenter implements TopicContract.TopicLifecycle {

    private final TopicContract.TopicTitleView view;

    public TopicHeaderPresenter(Facade facade, TopicContract.TopicTitleView view) {
        super(facade);
        this.view = view;
    }

    @Override
    public void onViewEvent(View rootView) {
        // Gives the view only the subtree under R.id.i7.
        view.onViewEvent(rootView.findViewById(R.id.i7));

    }

    @Override
    public void dispatchEvent(int event, Bundle args) {
        switch (event) {
            case 160: {
                if (args != null) {
                    TopicEntity topic = args.getParcelable("extra_topic");
                    String school = args.getString("school");
                    if (topic != null) {
                        view.setTitle(topic, school);
                    }
                }
                break;
            }
        }
    }
}
