/*
 * ViewListener base that holds a Presenter for subclasses; its own onViewEvent does nothing.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.view.View;

public class PresenterWrapper implements ViewListener {
    protected Presenter presenter;

    public PresenterWrapper(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewEvent(View view) {

    }
}
