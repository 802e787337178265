/*
 * The contract of the recording screen's controller, which joins Controller with the
 * TimeLimitConfig limit methods. It binds the camera preview to a GLSurfaceView, routes touches
 * and focus points, and applies beauty, filter, speed and mirror settings. It reports flash and
 * mute state and starts, pauses and stops recording. Modules implementing
 * RecordControllerCallbacks are reached by id through getModule, and the current one through
 * setCallback and getCallback. It also exposes the RecordSession, the SvRecordManager, the current
 * file segment and the filter panel as a ProgressController.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.zaltatro.collegeshortvideo.module.record.SvBeautyParam;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;

public interface RecordController extends Controller, TimeLimitConfig {

    RecordFileSegment getRecordFileSegment();

    boolean isMuted();

    long getStartTime();

    long getDuration();

    boolean isFlashOn();

    void selectMusic();

    void openLocalVideos();

    boolean isLyricShown();

    void showLyricSwitch();

    void bindSurface(GLSurfaceView surfaceView);

    boolean onTouch(MotionEvent e);

    void onFocus(PointF point);

    void applyBeauty(SvBeautyParam beauty, SparseArray<SvBeautyParam> beautyParams);

    void setRecording(boolean recording);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setCallback(RecordControllerCallbacks callback);

    boolean setMirror(boolean mirror);

    /**
     * BaseController.close calls this with 0 to leave its module.
     */
    void switchMode(int mode);

    boolean setAccompanyOpen(boolean open);

    RecordControllerCallbacks getModule(int moduleId);

    void setLyricShown(boolean shown);

    void setSpeed(int speed);

    RecordControllerCallbacks getCallback();

    void setFilter(int filterId);

    ProgressController getFilterPanel();

    RecordSession getSession();

    Context getContext();

    SvRecordManager getRecordManager();

    void switchCamera();

    void startRecord();

    int getSpeed();

    void stopRecord();

    boolean isRecording();

    boolean canRecord();

    boolean isCapturing();

    void pause();

    boolean isSaving();

}
