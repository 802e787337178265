/*
 * No-op Presenter base that keeps the owning Facade and tracks a paused flag, which onPause2 sets
 * and onResume2 clears. Subclasses override only the hooks they need.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class FacadePresenter implements Presenter {
    protected Facade facade;
    protected boolean paused;

    public FacadePresenter(Facade facade) {
        this.facade = facade;
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public void dispatchEvent(int eventId, Bundle data) {
    }

    @Override
    public void onViewEvent(View view) {
    }

    @Override
    public void onResume2() {
        // Subclasses that override onResume2 or onPause2 must call super, or isPaused stops
        // following the facade's lifecycle.
        this.paused = false;
    }

    @Override
    public void onPause2() {
        this.paused = true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy2() {
    }

    @Override
    public Activity getActivity2() {
        return this.facade.getActivity();
    }

    @Override
    public boolean isFinishing2() {
        // Treats a missing activity as finishing.
        return this.facade.getActivity() == null || this.facade.getActivity().isFinishing();
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }
}
