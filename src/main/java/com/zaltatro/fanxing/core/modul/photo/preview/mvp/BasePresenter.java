/*
 * Base for presenters: holds the view and an Rx subscription group that unsubscribeAll cancels
 * unless it is absent or already cancelled.
 */
package com.zaltatro.fanxing.core.modul.photo.preview.mvp;

/**
 * Presenter base class.
 */
public abstract class BasePresenter<V, M> {
    protected V view;
    protected rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * 取消订阅
     */
    public void unsubscribeAll() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }
}
