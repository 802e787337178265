/*
 * Builds the topic page's presenter set: an action presenter over a GuestHeadDelegate and a header
 * presenter over a TopicTabPresenter, all sharing this facade.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;

public class TopicPresenterGroup extends NetworkFacade {
    public TopicPresenterGroup(Activity activity) {
        super(activity);
        addPresenter(new TopicActionPresenter(this, new GuestHeadDelegate(activity, this)));
        addPresenter(new TopicHeaderPresenter(this, new TopicTabPresenter(activity, this)));
    }
}
