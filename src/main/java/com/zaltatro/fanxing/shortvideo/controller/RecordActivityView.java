package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.shortvideo.base.BaseView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricView;

/**
 * Activity-side contract covering surface, lyric, flash, mute and record control, plus lifecycle
 * hooks.
 */
public interface RecordActivityView extends BaseView, Controller {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void bindSurface(GLSurfaceView surfaceView);

    void bindLyric(LyricView lyricView);

    void showMessage(String message);

    void setBusy(boolean busy);

    /**
     * RecordController also declares getContext, and BaseController reads it from the controller,
     * not from this view.
     */
    Context getContext();

    void setMuted(boolean muted);

    RecordSession getRecordSession();

    void setFlashOn(boolean enabled);

    void startRecord();

    boolean canStart(boolean canStart);

    void stopRecord();

    void showPreview();

    void hidePreview();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onReady();

    void onFinish();

    boolean isRecording();

    boolean isPaused();

}
