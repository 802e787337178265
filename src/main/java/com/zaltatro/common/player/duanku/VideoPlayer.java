/*
 * Wraps one native player instance behind PlayerApi, tracking a Java-side State that is checked
 * before start and pause. Source setup packs the URL, start offset and decode options into
 * PlayParams for the native side, and can route the URL through DownloadCenter's proxy cache
 * first. Start and pause, and release when a playback thread exists, are posted as messages to a
 * PlaybackThread whose handler makes the native call on its own looper. Seek, volume, size and
 * position calls go straight to the native player on the caller's thread. release blocks on a
 * static lock until the playback thread has freed the native player.
 */
package com.zaltatro.common.player.duanku;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.common.player.liveplayer.DownloadCenter;
import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.common.util.TraceLog;

public class VideoPlayer implements PlayerApi {
    /**
     * Changed only through setState, which logs each transition.
     */
    private State currentState = State.IDLE;
    public static final String TAG = VideoPlayer.class.getSimpleName();
    /**
     * Combined with DeviceHelper's device-wide switch; hardware decoding is requested only when
     * both are true.
     */
    private boolean hardwareDecodeEnabled = true;
    private PlayController.OnCompletionListener completionListener;
    private PlayController.OnErrorListener errorListener;
    private PlayController.OnPreparedListener preparedListener;
    private PlayController.OnFirstFrameRenderListener firstFrameRenderListener;
    private PlayController.OnInfoListener infoListener;
    private PlaybackThread playbackThread = null;
    /**
     * Static, so every VideoPlayer instance shares these two monitors with all the others.
     */
    private static Object prepareLock = new Object();
    private static Object releaseLock = new Object();
    /**
     * Each player owns one native instance, created here with no event handler, set up in the
     * constructor and freed through releaseNative.
     */
    private VideoPlayerNative nativePlayer = new VideoPlayerNative(null);

    public VideoPlayer() {
        super();
        nativePlayer.native_setup();
    }

    @Override
    public void setOnCompletionListener(PlayController.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(PlayController.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(PlayController.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnFirstFrameRenderListener(PlayController.OnFirstFrameRenderListener listener) {
        firstFrameRenderListener = listener;
    }

    @Override
    public void setOnInfoListener(PlayController.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void pruneCacheDir(Context context, String cacheDir) {

    }

    @Override
    public void setVolume(float volume) {
        nativePlayer.setVolume(volume);

    }

    @Override
    public void setDataSource(Context context, String path, long startMs, String cachePath, boolean useCutPic, int cutType) {
        setDataSource(context, path, startMs, cachePath, useCutPic, cutType, true);
    }

    @Override
    public void setDataSource(Context context, String path, long startMs, String cachePath, boolean useCutPic, int cutType, boolean useProxy) {
        Log.i(VideoPlayer.TAG, "setMvPlaySource url path:" + path);
        // A null path is ignored without error, and nothing reaches the native player.
        if (path != null) {
            // The MD5 of the URL is the cache key handed to DownloadCenter.
            String md5Path = Md5Util.md5(path);
            String tmpPath = "";
            if (useProxy) {
                tmpPath = DownloadCenter.getInstance(context).downloadMVWithProxy(path, md5Path, 0, null, cachePath);
            }

            PlayParams playParams = new PlayParams();
            // Falls back to the original URL when the proxy is off or returned null or an empty
            // string.
            playParams.a = !TextUtils.isEmpty(tmpPath) ? tmpPath : path;
            playParams.b = startMs;
            playParams.d = 0;
            if (DeviceHelper.isHardwareDecodeEnabled() && hardwareDecodeEnabled) {
                playParams.g = true;
            } else {
                playParams.g = false;
            }

            TraceLog.log(VideoPlayer.TAG, "------setMvPlaySource useHardwareDecode = " + playParams.g);
            playParams.h = useCutPic;
            playParams.i = cutType;

            nativePlayer._setDataSource(playParams);
        }
    }

    @Override
    public void start() {
        Log.i(TAG, "VideoPlayer start");
        // The state is left as ERROR, so any further start or pause call also throws until the
        // player is released.
        if (currentState != State.PREPARED) {
            State backState = currentState;
            setState(State.ERROR);
            Log.i(TAG, "VideoPlayer start, currentState=" + backState + ", PREPARED State is needed, so throw a exception");
            throw new IllegalStateException("start mCurrentState:" + backState);
        }

        // Asynchronous: the native start runs later on the playback thread, and currentState is
        // not changed here.
        playbackThread.requestStart();
    }

    @Override
    public void pause() {
        if (currentState != State.STARTED) {
            State backState = currentState;
            setState(State.ERROR);
            Log.i(TAG, "VideoPlayer pause, currentState=" + currentState + ", PREPARED state is needed, so throw a exception!!");
            throw new IllegalStateException("pause mCurrentState:" + backState);
        }

        playbackThread.requestPause();
    }

    @Override
    public void seekTo(int msec) {
        nativePlayer.seekTo(msec);
    }

    @Override
    public int getPlayState() {
        // Always reports 0, regardless of currentState and the native status.
        return 0;
    }

    @Override
    public long getDuration() {

        return nativePlayer.getPlayDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        return nativePlayer.getPlayPositionMs();
    }

    @Override
    public void releaseNewRender() {
        Log.i(TAG, "releaseNewRender");

        nativePlayer.releaseNewRender();
    }

    @Override
    public int getVideoWidth() {


        return nativePlayer.getVideoWidth();


    }

    @Override
    public int getVideoHeight() {

        return nativePlayer.getVideoHeight();
    }

    @Override
    public boolean initNewRender(Surface surface, int w, int h) {
        Log.i(TAG, "initNewRender");
        return nativePlayer.initNewRender(surface, w, h);
    }

    @Override
    public void stop() {
        // The state ends as STOPPED, not RELEASED. A later release() therefore passes its guard
        // again, and with playbackThread already null it releases the native player and moves the state to RELEASED.
        release();
        setState(State.STOPPED);
    }

    @Override
    public void release() {
        Log.i(TAG, "VideoPlayer.release begin,  currentState=" + currentState);

        // Repeated calls while RELEASING or after RELEASED do nothing.
        if (currentState != State.RELEASING && currentState != State.RELEASED) {
            setState(State.RELEASING);

            if (playbackThread != null) {
                // The message is posted while releaseLock is held, and the handler's notify needs
                // the same lock, so the notify cannot run until wait() has released the lock, and
                // the wake-up cannot be lost.
                synchronized (releaseLock) {
                    try {
                        playbackThread.requestRelease();
                        // Cleared before waiting, so a later release after stop resets the state
                        // takes the direct releaseNative branch.
                        playbackThread = null;
                        Log.i(TAG, "release mReleaseSyncLock wait");

                        releaseLock.wait();
                    } catch (InterruptedException ex) {
                        // An interrupt ends the wait early; the state still becomes RELEASED
                        // below, even if the native release has not yet run.
                        Log.e(TAG, ex.getMessage());
                    }
                }
            } else {
                releaseNative();
            }

            setState(State.RELEASED);
            Log.i(TAG, "MediaPlayer.release end");
        }
    }

    private void setState(State state) {
        // Logs ordinals; for example, PREPARED to ERROR prints "3 -> 9".
        Log.i(TAG, "currentState " + currentState.ordinal() + " -> " + state.ordinal());

        currentState = state;
    }

    private void releaseNative() {

        nativePlayer.release();
    }

    private void prepareInternal() {
        Log.i(TAG, "prepareInternal");
        try {
            prepareInternal();
            // PREPARED is the only state that start() accepts.
            setState(State.PREPARED);
        } catch (IllegalStateException t) {
            // On either failure the native player is freed and the state is left unchanged.
            Log.e(TAG, "prepareAsync() failed: something is in a wrong state", t);
            releaseNative();
        } catch (IllegalArgumentException t) {
            Log.e(TAG, "prepareAsync() failed: surface might be gone", t);
            releaseNative();
        }

        // Notified after success and failure alike, so a thread waiting on prepareLock is woken in
        // both cases.
        synchronized (prepareLock) {
            prepareLock.notify();
        }
    }

    private void startNativePlay() {
        nativePlayer.startPlay();
    }

    private void startPlayback() {
        startNativePlay();
        playbackThread.requestStartPlayback();
    }

    private void seekNative(int timeMs) {
        nativePlayer.seekTo(timeMs);
    }

    private void pauseNativePlay() {
        nativePlayer.pausePlay();
    }

    /**
     * Ordinals follow declaration order, from IDLE at 0 to ERROR at 9, and appear in setState's
     * log.
     */
    public enum State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        RELEASING,
        RELEASED,
        ERROR
    }

    /**
     * Runs the native start, pause, seek and release calls one at a time on its own looper thread,
     * in the order they were posted.
     */
    private class PlaybackThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_PREPARE = 1;
        private static final int MSG_START = 2;
        private static final int MSG_PAUSE = 3;
        private static final int MSG_SEEK = 4;
        private static final int MSG_RELEASE = 5;
        private static final int MSG_START_PLAYBACK = 6;

        private Handler handler;

        protected PlaybackThread() {
            super(null);
        }

        /**
         * While true, every message only frees the native player and is otherwise dropped.
         */
        private boolean releasing;

        /**
         * The handler calls back into this player, not the enclosing instance.
         */
        VideoPlayer player;

        @Override
        public synchronized void start() {
            super.start();
            // getLooper() blocks until the new thread's looper exists, so the handler can only be
            // created after super.start().
            handler = new Handler(getLooper(), this);
            Log.i(VideoPlayer.TAG, "PlaybackThread started");
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (releasing) {
                player.releaseNative();
                return true;
            }

            switch (msg.what) {
                case MSG_PREPARE: {
                    player.prepareInternal();
                    break;
                }

                case MSG_START: {
                    player.startNativePlay();
                    break;
                }

                case MSG_PAUSE: {
                    player.pauseNativePlay();
                    break;
                }

                case MSG_SEEK: {
                    // arg1 carries the target position in milliseconds.
                    player.seekNative(msg.arg1);
                    break;
                }

                case MSG_RELEASE: {
                    player.releaseNative();
                    // Wakes release(), which waits on releaseLock, and ends this thread.
                    synchronized (releaseLock) {
                        releaseLock.notify();
                    }
                    quit();
                    break;
                }

                case MSG_START_PLAYBACK: {
                    player.startPlayback();
                    break;
                }
            }

            // Returning true marks the message as handled, so the Handler does no further
            // dispatch.
            return true;
        }

        /**
         * Each request method only enqueues a message and returns before the native call runs.
         */
        public void requestStart() {
            handler.sendEmptyMessage(MSG_START);
        }

        public void requestPause() {
            handler.sendEmptyMessage(MSG_PAUSE);
        }

        public void requestRelease() {
            handler.sendEmptyMessage(MSG_RELEASE);
        }

        public void requestStartPlayback() {
            handler.sendEmptyMessage(MSG_START_PLAYBACK);
        }
    }

    // Field names are read by the native player
    public static class PlayParams {
        /**
         * setDataSource puts the proxy path or URL in a and the start offset in ms in b, and also
         * sets d, g, h and i; c, e, f and j keep these defaults.
         */
        public String a = null;
        public long b = 0L;
        public long c = 0L;
        int d = 0;
        public boolean e = false;
        public boolean f = false;
        public boolean g = true;
        public boolean h = false;//是否含有切图
        public int i = 0;
        public boolean j = false;
    }
}
