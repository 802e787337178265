/*
 * Holds an activity reference and the last view passed to onViewEvent. It tracks whether the
 * presenter is still live: alive goes true on construction and false on release.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.view.View;

/**
 * presenter父类
 */
public class ActivityPresenter {
    protected View view;
    protected boolean alive = false;
    protected boolean pendingRestore = false;
    protected Activity activity;


    public ActivityPresenter(Activity activity) {
        this.activity = activity;
        alive = true;
    }


    public void onViewEvent(View view) {
        this.view = view;
    }


    public void release() {
        // After release the activity is null, so isActivityGone reports true from then on.
        alive = false;
        activity = null;
    }


    public final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }


    public Activity getActivity() {
        return activity;
    }
}
