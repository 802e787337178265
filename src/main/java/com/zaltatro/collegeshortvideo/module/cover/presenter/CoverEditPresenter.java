/*
 * Connects the trim strip to the rest of the page. It creates a CoverTrimController over the
 * shared CoverService and turns the strip's scroll callbacks into facade events 1 and 2. It
 * answers event 3 by building the frames and event 8 by releasing them. onCreate2 must run before
 * onViewEvent or dispatchEvent, because both use trimView.
 */
package com.zaltatro.collegeshortvideo.module.cover.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverService;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverContracts;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverTrimController;

public class CoverEditPresenter extends FacadePresenter implements CoverContracts.CoverEditActions {
    private CoverContracts.CoverTrimView trimView;
    private CoverService service;

    public CoverEditPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onCreate2() {
        service = facade.getService(CoverService.class);
        trimView = new CoverTrimController(facade.getActivity(), this, service);
    }

    @Override
    public void onViewEvent(View rootView) {
        super.onViewEvent(rootView);
        trimView.onViewEvent(rootView);
    }

    @Override
    public void onScrollStarted() {
        // 1: scrolling started
        facade.dispatchEvent(1, null);
    }

    @Override
    public void onStartTimeChanged(long startTime) {
        Bundle bundle = new Bundle();
        // The start time is narrowed to int for the bundle. CoverPlayerPresenter reads it back as
        // the seek position.
        bundle.putInt("extra_key_int", (int) startTime);
        // 2: seek to the chosen start time and play
        facade.dispatchEvent(2, bundle);
    }

    @Override
    public void dispatchEvent(final int event, final Bundle bundle) {
        super.dispatchEvent(event, bundle);
        switch (event) {
            case 3: // video duration known, load the frames
                // A missing bundle gives a duration of 0.
                int duration = bundle == null ? 0
                        : bundle.getInt("extra_key_int");
                trimView.showFrames(duration);
                break;
            case 8: // page finishing
                trimView.release();
                break;
            default:
                break;
        }
    }
}
