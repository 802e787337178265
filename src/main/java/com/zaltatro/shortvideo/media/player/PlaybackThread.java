/*
 * Runs every player command on one Handler thread at audio priority. The public methods post
 * messages, and handleMessage passes each one, in queue order, to the matching EditPlayer internal
 * method. Seek, filter, beauty, transform and time-effect commands first remove any pending
 * message of the same kind, so only the newest one runs. play and pause cancel each other's
 * pending message. start must be called before any other method, because it creates the Handler.
 * If handling a message throws, the thread reports MEDIA_ERROR, clears its queue and releases the
 * player.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.List;

/**
 * 播放线程：EditPlayer 的准备、播放循环、跳转、暂停、释放都在这里按消息顺序执行。
 * 消息：1 准备，2 播放，3 暂停，4 播放循环的下一步，5 跳转（obj 为微秒），6 释放，
 * 7 缓冲播完后暂停音频，8 切换滤镜，9 美颜，10 转场，11 时间特效
 */
public class PlaybackThread extends HandlerThread implements Handler.Callback {

    private static final String TAG = PlaybackThread.class.getSimpleName();

    static final int PLAYBACK_PREPARE = 1;
    static final int PLAYBACK_PLAY = 2;
    static final int PLAYBACK_PAUSE = 3;
    static final int PLAYBACK_LOOP = 4;
    static final int PLAYBACK_SEEK = 5;
    static final int PLAYBACK_RELEASE = 6;
    static final int PLAYBACK_PAUSE_AUDIO = 7;
    static final int PLAYBACK_FILTER_SWITCH = 8;
    static final int PLAYBACK_BEAUTY_FACE = 9;
    static final int PLAYBACK_TRANSFORM = 10;
    static final int PLAYBACK_TIME_EFFECT = 11;

    private final EditPlayer mPlayer;
    private Handler mHandler;

    private static class FilterSwitch {
        String first;
        float firstStrength;
        String second;
        float secondStrength;
        float slide;
    }

    public PlaybackThread(EditPlayer player) {
        // Audio priority gives this thread a higher scheduling priority than the default.
        super(TAG, Process.THREAD_PRIORITY_AUDIO);
        mPlayer = player;
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the thread's looper exists, so the Handler is ready as soon as
        // start returns; calls made before start find mHandler null.
        mHandler = new Handler(getLooper(), this);
    }

    public void prepare() {
        mHandler.sendEmptyMessage(PLAYBACK_PREPARE);
    }

    public void play() {
        // Removing a pending pause lets the latest of play and pause win. For example, a quick
        // pause followed by play leaves only PLAY in the queue.
        mHandler.removeMessages(PLAYBACK_PAUSE);
        mHandler.sendEmptyMessage(PLAYBACK_PLAY);
    }

    public void pause() {
        mHandler.removeMessages(PLAYBACK_PLAY);
        mHandler.sendEmptyMessage(PLAYBACK_PAUSE);
    }

    /**
     * 只保留最新一次跳转
     */
    public void seekTo(long usec) {
        // Older pending seeks are removed, so quick seeks to 1 s, 2 s and 3 s run only the 3 s
        // seek if the first two have not started. The value is boxed as a Long and unboxed in
        // handleMessage.
        mHandler.removeMessages(PLAYBACK_SEEK);
        mHandler.sendMessage(mHandler.obtainMessage(PLAYBACK_SEEK, usec));
    }

    public void release() {
        // Everything pending is dropped, so no queued command runs after release; RELEASE is the
        // only message left.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(PLAYBACK_RELEASE);
    }

    public void quitThread() {
        // quit discards messages still in the queue, so a RELEASE posted just before it may never
        // run.
        quit();
    }

    public void filterSwitch(String first, float firstStrength, String second, float secondStrength, float slide) {
        // The five filter values are packed into one object because a Message carries only one
        // obj.
        FilterSwitch param = new FilterSwitch();
        param.first = first;
        param.firstStrength = firstStrength;
        param.second = second;
        param.secondStrength = secondStrength;
        param.slide = slide;
        mHandler.removeMessages(PLAYBACK_FILTER_SWITCH);
        mHandler.sendMessage(mHandler.obtainMessage(PLAYBACK_FILTER_SWITCH, param));
    }

    public void setBeautyFace(float smooth, float white) {
        mHandler.removeMessages(PLAYBACK_BEAUTY_FACE);
        // Both values travel in a two-element array that handleMessage reads as [0] smooth and [1]
        // white.
        mHandler.sendMessage(mHandler.obtainMessage(PLAYBACK_BEAUTY_FACE, new float[]{smooth, white}));
    }

    public void setTransfrom(List<VideoSourceInfo> list) {
        mHandler.removeMessages(PLAYBACK_TRANSFORM);
        mHandler.sendMessage(mHandler.obtainMessage(PLAYBACK_TRANSFORM, list));
    }

    public void setTimeEffect(int type) {
        mHandler.removeMessages(PLAYBACK_TIME_EFFECT);
        // The effect type travels in arg1, so no object is allocated.
        mHandler.sendMessage(mHandler.obtainMessage(PLAYBACK_TIME_EFFECT, type, 0));
    }

    public boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * These three methods expose the Handler, so callers can schedule or cancel messages such as
     * PLAYBACK_LOOP or PLAYBACK_PAUSE_AUDIO on this thread.
     */
    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case PLAYBACK_PREPARE:
                    mPlayer.prepareInternal();
                    break;
                case PLAYBACK_PLAY:
                    mPlayer.playInternal();
                    break;
                case PLAYBACK_PAUSE:
                    mPlayer.pauseInternal(true);
                    break;
                case PLAYBACK_LOOP:
                    mPlayer.loopInternal();
                    break;
                case PLAYBACK_SEEK:
                    mPlayer.seekInternal((Long) msg.obj);
                    break;
                case PLAYBACK_RELEASE:
                    mPlayer.releaseInternal();
                    break;
                case PLAYBACK_PAUSE_AUDIO:
                    mPlayer.pauseInternalAudio();
                    break;
                case PLAYBACK_FILTER_SWITCH:
                    FilterSwitch fs = (FilterSwitch) msg.obj;
                    mPlayer.filterSwitchInternal(fs.first, fs.firstStrength, fs.second, fs.secondStrength, fs.slide);
                    break;
                case PLAYBACK_BEAUTY_FACE:
                    float[] values = (float[]) msg.obj;
                    mPlayer.setBeautyFaceInternal(values[0], values[1]);
                    break;
                case PLAYBACK_TRANSFORM:
                    mPlayer.setTransformInternal((List<VideoSourceInfo>) msg.obj);
                    break;
                case PLAYBACK_TIME_EFFECT:
                    mPlayer.setTimeEffectInternal(msg.arg1);
                    break;
                default:
                    // Returning false for an unknown code leaves the message to the Handler's own
                    // handleMessage.
                    return false;
            }
        } catch (Exception e) {
            SVLog.e(TAG, "handleMessage " + msg.what + " error: " + e.getMessage());
            // The error is reported first, then the queue is cleared so that no further commands
            // reach the failed player.
            mPlayer.sendEventMessage(EventHandler.MEDIA_ERROR, 0, 0);
            mHandler.removeCallbacksAndMessages(null);
            // If release itself threw, it is not run a second time inside the catch.
            if (msg.what != PLAYBACK_RELEASE) {
                mPlayer.releaseInternal();
            }
        }
        // Every known message is marked as handled, including one that threw.
        return true;
    }
}
