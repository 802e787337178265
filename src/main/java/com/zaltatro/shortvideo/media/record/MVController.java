/*
 * Java side of a native recording session that plays audio and encodes camera frames. The
 * constructor binds to the native library with a weak reference to itself. If linking fails,
 * mNativeReady stays false, every control call becomes a no-op, and the getters return 0 or -1.
 * Native threads report events through postEventFromNative, which queues them on an EventHandler
 * bound to the constructing thread's Looper (or the main Looper), so listeners run on that thread.
 * release tears down the native session and drops any queued events.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.lang.ref.WeakReference;

/**
 * 短视频录制控制（native库 session）：播放伴奏/原声，同时把相机画面和声音编码成分段文件。
 * native的事件经 postEventFromNative 回到创建线程（没有Looper时为主线程）再分发给监听
 */
public class MVController {

    private static final String TAG = MVController.class.getSimpleName();

    /**
     * Event codes arrive from native as msg.what and are dispatched in EventHandler.handleMessage.
     * Codes that handleMessage does not list are only logged.
     */
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_START_RECORD = 2;
    public static final int MEDIA_PLAYBACK_COMPLETE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    public static final int MEDIA_ERROR = 5;
    public static final int MEDIA_INFO = 6;
    public static final int MEDIA_PREPARE_RECORD = 7;
    public static final int MEDIA_RENDER_FIRST_FRAME = 10;

    /**
     * Speed codes for setPlaySpeed; they are passed unchanged to native.
     */
    public static final int SPEED_NORMAL = 0;
    public static final int SPEED_FOUR_TIMES = 1;
    public static final int SPEED_DOUBLE = 2;
    public static final int SPEED_HALF = 3;
    public static final int SPEED_QUARTER = 4;

    /** checkFormat 的结果 */
    public static final int CHECK_OK = 0;
    public static final int CHECK_UNSUPPORTED = 1;
    public static final int CHECK_NO_VIDEO = 2;
    public static final int CHECK_NO_AUDIO = 3;
    public static final int CHECK_FAILED = -1;

    /**
     * Each listener below lives in its own field and is called from EventHandler on the handler's
     * thread.
     */
    public interface OnPreparedListener {
        void onPrepared(MVController controller, int width, int height);
    }

    public interface OnFirstFrameRenderListener {
        void onRendered(MVController controller);
    }

    public interface OnStartRecordListener {
        void onStartRecord(MVController controller);

        void onPrepareRecord(MVController controller);
    }

    public interface OnCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnSeekCompletionListener {
        void onSeekCompletion(MVController controller);
    }

    public interface OnErrorListener {
        void onError(MVController controller, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(MVController controller, int what, int extra, String message);
    }

    /**
     * This class never calls these methods itself. RecordEffectWrapper fetches the listener
     * through getSurfaceChangedListener and calls it from its GL renderer callbacks.
     */
    public interface OnSurfaceChangedListener {
        void onSurfaceCreated();

        void onSurfaceChanged();

        void onDrawFrame();
    }

    /**
     * Marked as accessed from native code; on the Java side only release touches it, resetting it
     * to 0.
     */
    @CalledByNative
    private long mNativeContext;
    /**
     * EventHandler holds only a weak reference back, so a pending message does not keep the
     * controller alive.
     */
    private final EventHandler mEventHandler;
    /**
     * False when native_setup could not be linked; every native call checks it first.
     */
    private boolean mNativeReady;
    /**
     * A Java-side copy, so the getter answers even when native is unavailable.
     */
    private boolean mAccompanyRecMode;

    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnStartRecordListener mOnStartRecordListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompletionListener mOnSeekCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnSurfaceChangedListener mOnSurfaceChangedListener;

    public MVController() {
        // Events are delivered on the creating thread if it has a Looper, otherwise on the main
        // thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mEventHandler = new EventHandler(this, looper);
        try {
            // This weak reference comes back as weakThis in postEventFromNative.
            native_setup(new WeakReference<MVController>(this));
            mNativeReady = true;
        } catch (UnsatisfiedLinkError e) {
            SVLog.e(TAG, "native_setup failed: " + e.getMessage());
            mNativeReady = false;
        }
    }

    public boolean isNativeReady() {
        return mNativeReady;
    }

    private native void native_setup(Object weakThis);

    private native void _setPlaySource(String path, long startMs);

    private native void _isAccompanyRecMode(boolean accompany);

    private native void _startPlay();

    private native void _pausePlay();

    private native void _seekTo(int msec);

    private native void _stopPlay();

    private native void _startRecord(VideoRecordParam param);

    private native void _pauseRecord();

    private native void _stopRecord(boolean sync);

    private native void _releaseRecordVideo();

    private native void _setPlaySpeed(int speed);

    private native void _setHeadsetMode(int mode);

    private native void _release();

    private native long _getPlayPositionMs();

    private native long _getRecordPositionMs();

    private native long _getPlayDurationMs();

    private native int _getPlayStatus();

    private native int _getRecordStatus();

    private native int _getVideoWidth();

    private native int _getVideoHeight();

    private native void _renderFrame(int textureId, float[] matrix, long timestampNs);

    /**
     * Static, so format checks work without a controller instance.
     */
    private static native int _checkFormat(String path);

    /**
     * 检查本地视频能否导入：CHECK_OK、CHECK_NO_AUDIO 可导入；native库不可用时为 CHECK_FAILED
     */
    public static int checkFormat(String path) {
        try {
            // Native results such as CHECK_UNSUPPORTED or CHECK_NO_VIDEO pass straight through.
            return _checkFormat(path);
        } catch (UnsatisfiedLinkError e) {
            SVLog.e(TAG, "checkFormat: " + e.getMessage());
            return CHECK_FAILED;
        }
    }

    public void setPlaySource(String path) {
        // The one-argument form starts from 0 ms.
        setPlaySource(path, 0L);
    }

    public void setPlaySource(String path, long startMs) {
        if (mNativeReady) {
            _setPlaySource(path, startMs);
        }
    }

    /**
     * 设置是否伴唱模式（播放伴奏的同时录麦克风）
     */
    public void isAccompanyRecMode(boolean accompany) {
        // Stored before the native check, so the getter reflects the request either way.
        mAccompanyRecMode = accompany;
        if (mNativeReady) {
            _isAccompanyRecMode(accompany);
        }
    }

    public boolean isAccompanyRecMode() {
        return mAccompanyRecMode;
    }

    public void startPlay() {
        if (mNativeReady) {
            _startPlay();
        }
    }

    public void pausePlay() {
        if (mNativeReady) {
            _pausePlay();
        }
    }

    public void seekTo(int msec) {
        if (mNativeReady) {
            _seekTo(msec);
        }
    }

    public void stopPlay() {
        if (mNativeReady) {
            _stopPlay();
        }
    }

    public void startRecordVideo2(VideoRecordParam param) {
        SVLog.i(TAG, "startRecordVideo2 " + param);
        if (mNativeReady) {
            _startRecord(param);
        } else {
            // Unlike the other controls, a missing native library here posts MEDIA_ERROR with arg1
            // -1. The error listener therefore still hears of the failure, asynchronously on the
            // handler thread.
            postEvent(MEDIA_ERROR, -1, 0, null);
        }
    }

    public void pauseRecord() {
        if (mNativeReady) {
            _pauseRecord();
        }
    }

    public void stopRecord() {
        // The no-argument form stops with sync false.
        stopRecord(false);
    }

    public void stopRecord(boolean sync) {
        if (mNativeReady) {
            _stopRecord(sync);
        }
    }

    public void releaseRecordVideo() {
        if (mNativeReady) {
            _releaseRecordVideo();
        }
    }

    public void setPlaySpeed(int speed) {
        if (mNativeReady) {
            _setPlaySpeed(speed);
        }
    }

    /**
     * 耳机模式：1 插着耳机（可返听），0 外放
     */
    public void setHeadsetMode(int mode) {
        if (mNativeReady) {
            _setHeadsetMode(mode);
        }
    }

    public void release() {
        if (mNativeReady) {
            // The native session is released first; then the handle is zeroed and pending events
            // are dropped, so no queued event reaches a listener afterward.
            _release();
        }
        mNativeContext = 0;
        // A null token removes every pending message and callback on this handler.
        mEventHandler.removeCallbacksAndMessages(null);
    }

    public long getPlayPositionMs() {
        // Without native the position, duration and size getters return 0 and the status getters
        // return -1.
        return mNativeReady ? _getPlayPositionMs() : 0;
    }

    public long getRecordPositionMs() {
        return mNativeReady ? _getRecordPositionMs() : 0;
    }

    public long getPlayDurationMs() {
        return mNativeReady ? _getPlayDurationMs() : 0;
    }

    public int getPlayStatus() {
        return mNativeReady ? _getPlayStatus() : -1;
    }

    public int getRecordStatus() {
        return mNativeReady ? _getRecordStatus() : -1;
    }

    public int getVideoWidth() {
        return mNativeReady ? _getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mNativeReady ? _getVideoHeight() : 0;
    }

    /**
     * GL线程上把一帧（特效处理后的纹理）交给录制编码
     */
    public void renderFrame(int textureId, float[] matrix, long timestampNs) {
        if (mNativeReady) {
            // timestampNs is in nanoseconds; RecordEffectWrapper passes the SurfaceTexture
            // timestamp unchanged.
            _renderFrame(textureId, matrix, timestampNs);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        mOnFirstFrameRenderListener = listener;
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
        mOnStartRecordListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompletion(OnSeekCompletionListener listener) {
        mOnSeekCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setSurfaceChangedListener(OnSurfaceChangedListener listener) {
        mOnSurfaceChangedListener = listener;
    }

    /**
     * Package-private so RecordEffectWrapper can reach the surface listener.
     */
    OnSurfaceChangedListener getSurfaceChangedListener() {
        return mOnSurfaceChangedListener;
    }

    private void postEvent(int what, int arg1, int arg2, Object obj) {
        // Only queues the event on the handler's Looper and returns at once; dispatch happens
        // later on that thread.
        mEventHandler.sendMessage(mEventHandler.obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * native线程上的事件入口
     */
    @CalledByNative
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
        // Anything other than a WeakReference is ignored, and so is an event whose controller has
        // been collected.
        if (!(weakThis instanceof WeakReference)) {
            return;
        }
        MVController controller = ((WeakReference<MVController>) weakThis).get();
        if (controller != null) {
            controller.postEvent(what, arg1, arg2, obj);
        }
    }

    /**
     * Static, so the handler holds no implicit reference to the controller.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<MVController> ref;

        EventHandler(MVController controller, Looper looper) {
            super(looper);
            ref = new WeakReference<MVController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            MVController c = ref.get();
            if (c == null) {
                // If the controller was collected while the message waited, it is dropped.
                return;
            }
            switch (msg.what) {
                case MEDIA_PREPARED:
                    // With a prepared listener, the listener gets the width and height from arg1
                    // and arg2 and decides what to do. Without one, playback starts automatically.
                    if (c.mOnPreparedListener != null) {
                        c.mOnPreparedListener.onPrepared(c, msg.arg1, msg.arg2);
                    } else {
                        c.startPlay();
                    }
                    break;
                case MEDIA_START_RECORD:
                    // MEDIA_START_RECORD and MEDIA_PREPARE_RECORD both go to the same listener, to
                    // its two separate methods.
                    if (c.mOnStartRecordListener != null) {
                        c.mOnStartRecordListener.onStartRecord(c);
                    }
                    break;
                case MEDIA_PREPARE_RECORD:
                    if (c.mOnStartRecordListener != null) {
                        c.mOnStartRecordListener.onPrepareRecord(c);
                    }
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    if (c.mOnCompletionListener != null) {
                        c.mOnCompletionListener.onCompletion(c);
                    }
                    break;
                case MEDIA_SEEK_COMPLETE:
                    if (c.mOnSeekCompletionListener != null) {
                        c.mOnSeekCompletionListener.onSeekCompletion(c);
                    }
                    break;
                case MEDIA_ERROR:
                    // Errors are logged even when no error listener is set.
                    SVLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (c.mOnErrorListener != null) {
                        c.mOnErrorListener.onError(c, msg.arg1, msg.arg2);
                    }
                    break;
                case MEDIA_INFO:
                    if (c.mOnInfoListener != null) {
                        // obj is cast to String, so an info event must carry a String or null; any
                        // other type throws ClassCastException here.
                        c.mOnInfoListener.onInfo(c, msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
                case MEDIA_RENDER_FIRST_FRAME:
                    if (c.mOnFirstFrameRenderListener != null) {
                        c.mOnFirstFrameRenderListener.onRendered(c);
                    }
                    break;
                default:
                    // Codes outside the handled set are only logged.
                    SVLog.i(TAG, "unknown event " + msg.what);
                    break;
            }
        }
    }
}
