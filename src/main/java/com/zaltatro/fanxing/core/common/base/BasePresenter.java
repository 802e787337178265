/*
 * Common presenter base that records the activity's lifecycle state as DataListAdapter-style
 * callbacks arrive. It registers itself on the default EventBus when constructed and unregisters
 * in onDestroy, so each instance must see onDestroy to leave the bus. It also offers static
 * helpers that fill pooled android.os.Message objects.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideo.common.base.LifecycleCallback;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 公共Presenter
 */
public class BasePresenter implements LifecycleCallback {
    protected View attachedView;
    protected Activity activity;
    /**
     * active and paused are volatile so that flags written by lifecycle callbacks are visible to
     * other threads that read isFinished or isPaused.
     */
    protected volatile boolean active = false;
    protected volatile boolean paused = false;
    protected boolean visible = false;


    public BasePresenter(Activity activity) {
        this.activity = activity;
        // Registration happens in the constructor, so a presenter that never gets onDestroy stays
        // referenced by the bus.
        EventBus.getDefault().register(this);
        active = true;
    }

    @Override
    public void attachView(View view) {
        attachedView = view;
    }


    @Override
    public void detachView() {
        attachedView = null;
    }


    @Override
    public void onPause() {
        paused = true;
    }


    @Override
    public void onResume() {
        paused = false;
    }


    @Override
    public void onStop() {
    }


    @Override
    public void onStart() {
    }


    @Override
    public void onDestroy() {
        active = false;
        EventBus.getDefault().unregister(this);
        SdkFacade.setExtra(this);
    }



    /**
     * Subscriber method for EventMessage that runs on the main thread under greenrobot EventBus
     * naming; subclasses override it to react to events.
     */
    public void onEventMainThread(EventMessage event) {

    }


    @Override
    public void onTrimMemory(int level) {

    }

    public static Message obtainMessage(int what) {
        // Message.obtain reuses an instance from the global pool, and the fields not set here keep
        // their reset values.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtainMessageWithArgs(int what, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    public static Message obtainMessageWithObject(int what, Object object) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        return msg;
    }


    public ImageLoader getImageLoader() {
        return SdkFacade.getImageLoader();
    }

    public Activity getActivity() {
        return activity;
    }


    public boolean isPaused() {
        // When the host is a BaseActivity, its own pause state wins over the local flag that
        // onPause and onResume maintain.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isPause();
        }
        return paused;
    }


    public boolean isFinished() {
        // True if the activity is gone, is finishing, or onDestroy has already run.
        return activity == null || activity.isFinishing() || active == false;
    }


    @Override
    public void onBackPressed() {

    }


}
