/*
 * MVP presenter base that holds its view and reads its Bundle in the constructor.
 */
package com.zaltatro.collegeshortvideo.common.mvp;

import android.os.Bundle;

public abstract class BasePresenter<T> implements MvpContract.MvpPresenter {
    protected MvpContract.MvpView<T> view;

    public BasePresenter(MvpContract.MvpView<T> view, Bundle bundle) {
        this.view = view;
        // receiveBundle runs before subclass field initializers, so an override must not depend on
        // them.
        receiveBundle(bundle);
    }

    @Override
    public boolean isDetached() {
        return view == null || !view.isAttached();
    }
}
