/*
 * Wraps a native transcoder identified by a long handle. The handle is created from the
 * extractor's native handle, the target, the audio parameters and a command string. Control
 * methods such as start, stop, cancel, writeVideo and release each pass that handle to the
 * matching native function. onSuccess, onProgress, onCancel and onError relay to the
 * IProcessCallback set through setCallback, and do nothing when none is set.
 */
package com.zaltatro.shortvideo.media.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;

public class Transcode {

    public static final String TAG = Transcode.class.getSimpleName();
    private long mTranscodeNative;
    private FfmpegExtractor mExtractor;
    IProcessCallback mCallback;
    /**
     * Read once from the extractor's format info and used as the denominator for progress
     * percentages.
     */
    long mDuration;
    /**
     * Built in the field initializer, so it exists before the constructor passes it to
     * createTranscode.
     */
    NativeTranscodeCallback mNativeCallback = new NativeTranscodeCallback(this);

    public Transcode(FfmpegExtractor extractor, String target, AudioProcessParam param, String command) {
        mExtractor = extractor;
        mDuration = mExtractor.getmFormatInfo().vidoeDuration;
        mTranscodeNative = createTranscode(mExtractor.getNativeFfmpegExtractor(), target, param, command, mNativeCallback);
    }

    public void onSuccess() {
        if (null != mCallback) {
            mCallback.onSuccess();
        }
    }

    public void onProgress(long current) {
        try {
            // Truncated percent of mDuration; for example, current 2500 against 10000 gives 25. A
            // zero mDuration throws ArithmeticException, which the catch only logs.
            long rate = current * 100 / mDuration;
            if (null != mCallback) {
                mCallback.onProgress((int) rate);
            }
        } catch (Throwable e) {
            SVLog.e(TAG, "onProgress error:" + e.getMessage());
        }
    }

    public void onCancel() {
        if (null != mCallback) {
            mCallback.onCancel();
        }
    }

    public void onError() {
        if (null != mCallback) {
            mCallback.onFail();
        }
    }

    public void setCallback(IProcessCallback callback) {
        mCallback = callback;
    }

    /**
     * Hands one frame's bytes, its pts and its size to the native transcoder identified by the
     * stored handle.
     */
    public void writeVideo(byte[] data, long pts, int width, int height) {
        writeVideo(mTranscodeNative, data, pts, width, height);
    }

    public void finishVideoDecode() {
        finishVideoDecode(mTranscodeNative);
    }

    public void cancel() {
        cancel(mTranscodeNative);
    }

    public void stop() {
        stopTranscode(mTranscodeNative);
    }

    public void release() {
        releaseTranscode(mTranscodeNative);
    }

    public void start() {
        startTranscode(mTranscodeNative);
    }

    private native long createTranscode(long mediaExtractor, String target, AudioProcessParam param, String command, NativeTranscodeCallback callback);

    private native void writeVideo(long nativeHandle, byte[] data, long pts, int width, int height);

    private native void stopTranscode(long nativeHandle);

    private native void startTranscode(long nativeHandle);

    private native void cancel(long nativeHandle);

    private native void finishVideoDecode(long nativeHandle);

    private native void releaseTranscode(long nativeHandle);
}
