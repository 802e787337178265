/*
 * Drives the video preview for the cover page. It creates a CoverPreviewController over the shared
 * CoverService and passes resume, pause, stop, destroy and view binding on to it. Facade event 1
 * stops the progress loop while the strip scrolls, 2 seeks to the new start and resumes, and 8
 * tears the preview down. In the other direction it publishes the prepared duration as event 3 and
 * the fitted video size as event 4. Event 5 commits the choice and closes the page.
 */
package com.zaltatro.collegeshortvideo.module.cover.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverService;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverContracts;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverPreviewController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;

public class CoverPlayerPresenter extends FacadePresenter implements CoverContracts.CoverPreviewPresenter {
    private CoverContracts.CoverPreviewView previewView;
    private CoverService service;

    public CoverPlayerPresenter(Facade facade) {
        super(facade);
    }

    @Override
    public void onCreate2() {
        service = facade.getService(CoverService.class);
        previewView = new CoverPreviewController(facade.getActivity(), this, service);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        previewView.resumePreview();
    }

    @Override
    public void onPause2() {
        super.onPause2();
        previewView.pausePreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        previewView.stopPreview();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        previewView.destroyPreview();
    }

    @Override
    public void onViewEvent(View rootView) {
        super.onViewEvent(rootView);
        previewView.onViewEvent(rootView);
    }

    @Override
    public void dispatchEvent(final int event, final Bundle bundle) {
        super.dispatchEvent(event, bundle);
        switch (event) {
            case 1: // scrolling started
                previewView.cancelProgressUpdates();
                break;
            case 2: // seek to the chosen start time and play
                int position = bundle == null ? 0
                        : bundle.getInt("extra_key_int");
                previewView.seekAndPlay(position);
                break;
            case 5: // cover confirmed
                // Playback is paused first, and the session then takes the current start time as
                // its cover start. Only after that does auto-save start and the page finish with
                // RESULT_OK. Finishing the activity in turn sends event 8.
                previewView.pausePlayback();
                service.getSession().setWebpCoverStartMls(service.getStartTime());
                SessionManager.getInstance().startAutoSave();
                facade.getActivity().setResult(Activity.RESULT_OK);
                facade.getActivity().finish();
                break;
            case 8: // page finishing
                previewView.destroyPreview();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDurationPrepared(int duration) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_int", duration);
        // Event 3 makes CoverEditPresenter build the frame strip, so the strip waits until the
        // player knows the length of the video.
        facade.dispatchEvent(3, bundle);
    }

    @Override
    public void setVideoSize(int mediaPlayerWidth, int mediaPlayerHeight) {
        Bundle bundle = new Bundle();
        // The fitted width and height travel as a two-element array, for example {1080, 607}.
        int[] sizes = {mediaPlayerWidth, mediaPlayerHeight};
        bundle.putIntArray("extra_key_int_array", sizes);
        facade.dispatchEvent(4, bundle);
    }
}
