/*
 * Bridges scroll paging to a LoadingView presenter that is held only through a weak reference, so
 * this listener does not keep it alive. Near the bottom it clears the presenter's loading flag if
 * that flag is set, and after the idle delay it sets the flag. Both happen only while the
 * presenter is reachable and unfinished.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;

import com.zaltatro.shortvideo.common.frame.impl.LoadingView;

import java.lang.ref.WeakReference;

/**
 * 基于{@link LoadingView}的滚动加载器
 */
public class PresenterLoadListener<P extends LoadingView> extends ScrollLoadListener {

    private WeakReference<P> presenterRef;

    public PresenterLoadListener(Activity activity, P presenter) {
        super(activity);
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    protected void onNearBottom() {
        P presenter = presenterRef.get();
        if (!isReady() && presenter.isLoading()) {
            //adapter发现底部，通知presenter是mIsLoading=false
            presenter.setLoading(false);
        }

    }

    /**
     * The other methods use !isReady() as their proof that the presenter was still reachable, so
     * they can dereference it.
     */
    public boolean  isReady() {
        boolean ready = true;
        if (presenterRef != null) {
            P presenter = presenterRef.get();
            //presenter已回收或已结束时为true，此时不去加载，否则就加载
            ready = presenter == null || presenter.isFinished();
        }
        return ready;
    }

    @Override
    protected void onDelayedLoad() {
        if (!isReady()) {
            presenterRef.get().setLoading(true);
        }
    }
}
