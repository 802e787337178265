/*
 * Fans each lifecycle call out to every registered LifecycleCallback in the order they were added.
 * The list is a plain ArrayList with no locking, so changes must happen on the thread that
 * dispatches.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

import com.zaltatro.shortvideo.common.base.LifecycleCallback;
import com.zaltatro.shortvideo.common.base.LifecycleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 将自身回调方法交由所有已添加的代理（delegate）类调用。
 */

public class DelegateDispatcher implements LifecycleDelegate {

    /**
     * Duplicates are allowed. A callback added twice gets every call twice, and removeDelegate
     * drops only its first occurrence.
     */
    protected List<LifecycleCallback> delegates = new ArrayList<LifecycleCallback>();


    @Override
    public void addDelegate(LifecycleCallback delegate) {
        delegates.add(delegate);
    }


    /**
     * 移除代理者
     */
    public void removeDelegate(LifecycleCallback delegate) {
        delegates.remove(delegate);
    }


    /**
     * 清除所有的代理者
     */
    public void clearDelegates() {
        delegates.clear();
    }


    /**
     * Returns the live list rather than a copy, so changes through it affect dispatch.
     */
    public List<LifecycleCallback> getDelegates() {
        return delegates;
    }


    @Override
    public void onPause() {
        // A delegate must not add or remove delegates from inside a callback, because the
        // ArrayList iterator would then throw ConcurrentModificationException.
        for (LifecycleCallback delegate : delegates) {
            delegate.onPause();
        }
    }


    @Override
    public void onResume() {
        for (LifecycleCallback delegate : delegates) {
            delegate.onResume();
        }
    }


    @Override
    public void onStop() {
        for (LifecycleCallback delegate : delegates) {
            delegate.onStop();
        }
    }


    @Override
    public void onStart() {
        for (LifecycleCallback delegate : delegates) {
            delegate.onStart();
        }
    }


    @Override
    public void onDestroy() {
        for (LifecycleCallback delegate : delegates) {
            delegate.onDestroy();
        }
    }


    public void detachAllViews() {
        // Same as detachView: every delegate has its view detached.
        detachView();
    }


    @Override
    public void detachView() {
        for (LifecycleCallback delegate : delegates) {
            delegate.detachView();
        }
    }


    @Override
    public void attachView(View view) {
        for (LifecycleCallback delegate : delegates) {
            delegate.attachView(view);
        }
    }


    @Override
    public void onTrimMemory(int level) {
        for (LifecycleCallback delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }


    @Override
    public void onBackPressed() {
        for (LifecycleCallback delegate : delegates) {
            delegate.onBackPressed();
        }

    }

}
