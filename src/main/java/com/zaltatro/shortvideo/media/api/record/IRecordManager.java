/*
 * Declares the recording facade. init takes a Context and a GLSurfaceView. A music source can be
 * set, optionally with a song start time, then played, paused, sought, sped up and stopped, with
 * an accompaniment mode and a headset mode. Segment recording starts from a VideoRecordParam and
 * can be paused, stopped with or without the sync flag, and released. Play and record status and
 * positions are exposed as getters. Effect and camera control come through the RecordEffectWrapper
 * and RecordCameraWrapper getters, and the MVController itself is exposed too.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

/**
 * 短视频录制：相机预览加特效、伴奏播放、分段录制
 */
public interface IRecordManager {

    void init(Context context, GLSurfaceView glSurfaceView);

    void setPlaySource(String path);

    void setPlaySource(String path, long songStartTime);

    void setAccompanyRecMode(boolean isAccompanyRecMode);

    void startPlay();

    void pausePlay();

    void seekTo(int msec);

    void stopPlay();

    void stopRecord();

    void stopRecord(boolean sync);

    void pauseRecord();

    void setPlaySpeed(int playSpeed);

    void releaseRecordVideo();

    void startRecordVideo(VideoRecordParam videoRecordMessage);

    long getPlayPositionMs();

    long getRecordPositionMs();

    long getPlayDurationMs();

    int getPlayStatus();

    int getRecordStatus();

    void release();

    void setHeadsetMode(int mode);

    /**
     * Each listener setter takes a callback type nested in MVController, the same controller type
     * that getMVController returns.
     */
    void setOnPreparedListener(MVController.OnPreparedListener onPreparedListener);

    void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener onFirstFrameRenderListener);

    void setOnStartRecordListener(MVController.OnStartRecordListener onStartRecordListener);

    void setOnCompletionListener(MVController.OnCompletionListener onCompletionListener);

    void setOnSeekCompletion(MVController.OnSeekCompletionListener onSeekCompletion);

    void setOnErrorListener(MVController.OnErrorListener onErrorListener);

    void setOnInfoListener(MVController.OnInfoListener onInfoListener);

    void setSurfaceChangedListener(MVController.OnSurfaceChangedListener onSurfaceChangedListener);

    boolean isDisplayReleased();

    MVController getMVController();

    int[] getVideoSize();

    RecordEffectWrapper getRecordEffectWrapper();

    RecordCameraWrapper getRecordCameraWrapper();
}
