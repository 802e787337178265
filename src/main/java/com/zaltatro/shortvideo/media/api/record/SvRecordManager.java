/*
 * Coordinates recording through one MVController created at construction, forwarding play, record,
 * seek, status and listener calls to it. init must run before the effect and camera wrappers
 * exist. It builds the effect wrapper around the same controller and GL surface, then the camera
 * wrapper around that effect wrapper. A flag set by release and cleared by setPlaySource reports
 * whether the display has been released.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

/**
 * 录制特效管理
 */

public class SvRecordManager implements IRecordManager {

    private final static String TAG = "SvRecordManager";

    /**
     * Assigned only in the constructor, so it is never null in this class and every null guard
     * below passes. The 0, -1 and zero-size fallbacks are reached only without a controller.
     */
    private MVController mMVController;
    /**
     * Both wrappers stay null until init is called, so their getters return null before then.
     */
    private RecordEffectWrapper mRecordEffectWrapper;
    private RecordCameraWrapper mRecordCameraWrapper;
    /**
     * Set true by release and back to false when a new play source is set; read through
     * isDisplayReleased.
     */
    private boolean isDisplayReleased = false;

    public SvRecordManager() {
        this.mMVController = new MVController();


    }

    @Override
    public void init(Context context, GLSurfaceView glSurfaceView) {
        // The effect wrapper is built first because the camera wrapper takes it as an argument.
        // The cast needs an Activity, and any other Context throws ClassCastException.
        mRecordEffectWrapper = new RecordEffectWrapper(context,mMVController,glSurfaceView);
        mRecordCameraWrapper = new RecordCameraWrapper((Activity) context,
                mRecordEffectWrapper);
    }

    @Override
    public void setPlaySource(String path) {
        if (mMVController != null) {
            mMVController.setPlaySource(path);
        }
        // Cleared after loading a source, so isDisplayReleased reports a usable display again
        // after an earlier release.
        isDisplayReleased = false;
    }

    @Override
    public void setPlaySource(String path, long songStartTime) {
        if (mMVController != null) {
            mMVController.setPlaySource(path, songStartTime);
            // Same reset as the one-argument form; songStartTime is passed through unchanged.
            isDisplayReleased = false;
        }
    }

    /**
     * 设置是否为伴唱模式
     *
     * @param isAccompanyRecMode
     */
    @Override
    public void setAccompanyRecMode(boolean isAccompanyRecMode) {
        if (mMVController != null) {
            mMVController.isAccompanyRecMode(isAccompanyRecMode);
        }
    }

    @Override
    public void startPlay() {
        if (null != mMVController) {

            mMVController.startPlay();
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pausePlay() {
        if (null != mMVController) {
            mMVController.pausePlay();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (null != mMVController) {
            mMVController.seekTo(msec);
        }
    }

    /* 停止播放 */
    @Override
    public void stopPlay() {
        if (null != mMVController) {
            mMVController.stopPlay();
        }
    }

    /* 停止录制 */
    @Override
    public void stopRecord() {
        if (null != mMVController) {
            mMVController.stopRecord();
        }
    }


    @Override
    public void stopRecord(boolean sync) {
        if (null != mMVController) {
            // The sync flag is passed unchanged to the controller's overload; the no-argument form
            // leaves that choice to the controller.
            mMVController.stopRecord(sync);
        }
    }

    /* 暂停录制 */
    @Override
    public void pauseRecord() {
        if (null != mMVController) {
            mMVController.pauseRecord();
        }
    }

    /**
     * 设置播放倍速
     *
     * @param playSpeed
     */
    @Override
    public void setPlaySpeed(int playSpeed) {
        if (null != mMVController) {
            mMVController.setPlaySpeed(playSpeed);
        }
    }

    /**
     * 释放录制
     */
    @Override
    public void releaseRecordVideo() {
        if (null != mMVController) {
            mMVController.releaseRecordVideo();
        }
    }

    /**
     * 开始录制
     *
     * @param videoRecordMessage
     */
    @Override
    public void startRecordVideo(VideoRecordParam videoRecordMessage) {
        if (null != mMVController) {
            // Maps to the controller's startRecordVideo2, not to a method named startRecordVideo.
            mMVController.startRecordVideo2(videoRecordMessage);
        }
    }

    /**
     * 获取播放位置
     */
    @Override
    public long getPlayPositionMs() {
        return mMVController != null ? mMVController.getPlayPositionMs() : 0;

    }

    /**
     * 获取录制位置
     */
    @Override
    public long getRecordPositionMs() {
        return mMVController != null ? mMVController.getRecordPositionMs() : 0;

    }

    /**
     * 获取播放时长
     */
    @Override
    public long getPlayDurationMs() {
        return mMVController != null ? mMVController.getPlayDurationMs() : 0;

    }

    /**
     * 获取播放状态
     */
    @Override
    public int getPlayStatus() {
        // Status getters fall back to -1, while position and duration getters fall back to 0.
        return mMVController != null ? mMVController.getPlayStatus() : -1;

    }

    /**
     * 获取录制状态
     */
    @Override
    public int getRecordStatus() {
        return mMVController != null ? mMVController.getRecordStatus() : -1;

    }

    @Override
    public void release() {
        if (null != mMVController) {
            // The controller object is kept after release, so later calls still reach it;
            // setPlaySource is what clears the released flag.
            mMVController.release();
        }
        isDisplayReleased = true;
    }


    /**
     * 设置耳机状态的改变
     *
     * @param mode
     */
    @Override
    public void setHeadsetMode(int mode) {
        if (null != mMVController) {
            mMVController.setHeadsetMode(mode);
        }
    }


    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener onPreparedListener) {
        if (null != mMVController) {
            mMVController.setOnPreparedListener(onPreparedListener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener onFirstFrameRenderListener) {
        if (null != mMVController) {
            mMVController.setOnFirstFrameRenderListener(onFirstFrameRenderListener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener onStartRecordListener) {
        if (null != mMVController) {
            mMVController.setOnStartRecordListener(onStartRecordListener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener onCompletionListener) {
        if (null != mMVController) {
            mMVController.setOnCompletionListener(onCompletionListener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener onSeekCompletion) {
        if (null != mMVController) {
            mMVController.setOnSeekCompletion(onSeekCompletion);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener onErrorListener) {
        if (null != mMVController) {
            mMVController.setOnErrorListener(onErrorListener);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener onInfoListener) {
        if (null != mMVController) {
            mMVController.setOnInfoListener(onInfoListener);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener onSurfaceChangedListener) {
        if (null != mMVController) {
            mMVController.setSurfaceChangedListener(onSurfaceChangedListener);
        }
    }

    @Override
    public boolean isDisplayReleased() {
        return isDisplayReleased;
    }

    @Override
    public MVController getMVController() {
        // Exposes the shared controller so callers can reach features this class does not forward.
        return mMVController;
    }


    @Override
    public int[] getVideoSize() {
        // Returns {width, height} in a new array on each call. Without a controller the result is
        // {0, 0} from new int[2].
        return mMVController != null ? new int[]{mMVController.getVideoWidth(), mMVController.getVideoHeight()} : new int[2];
    }

    @Override
    public RecordEffectWrapper getRecordEffectWrapper() {
        return mRecordEffectWrapper;
    }

    @Override
    public RecordCameraWrapper getRecordCameraWrapper() {
        return mRecordCameraWrapper;
    }


}
