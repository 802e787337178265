/*
 * Java side of a native FFmpeg decoder: create builds it from either a codec context or a
 * MediaFormat, and decode passes packet and frame FrameInfo objects to native code. Native code
 * reports format changes back through onFormatChanged to an optional Callback.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.player.MediaInfo;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public final class FfmpegDecoder {
    private static final String TAG = FfmpegDecoder.class.getSimpleName();

    private long mNativeHandle = 0;
    private Callback mCallback = null;

    static {
        nativeClassInit();
    }

    public static interface Callback {
        void onFormatChanged(MediaInfo mediaFormat);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void flush() {
        native_flush();
    }

    /**
     * Proceeds only while mNativeHandle is 0 and otherwise returns 0 without creating anything.
     */
    public int create(int type, FormatInfo formatInfo) {
        if (mNativeHandle == 0) {
            return native_create(type, formatInfo.codecContext, null);
        }
        return 0;
    }

    public int create(int type, MediaFormat format) {
        if (mNativeHandle == 0) {
            return native_create(type, 0, format);
        }
        return 0;
    }

    /**
     * Resetting the handle to 0 makes decode return -1 and lets create run again.
     */
    public void destroy() {
        if (mNativeHandle != 0) {
            native_destroy();
        }
        mNativeHandle = 0;
    }

    public int decode(FrameInfo in, FrameInfo out) {
        if (mNativeHandle != 0) {
            return native_decode(in, out);
        }
        return -1;
    }

    /**
     * Invoked from native code; the event is dropped when no callback is set.
     */
    @CalledByNative
    private void onFormatChanged(MediaInfo mediaFormat) {
        if (mCallback != null) {
            mCallback.onFormatChanged(mediaFormat);
        }
    }

    private static native void nativeClassInit();
    private native int native_create(int type, long codecCtx, MediaFormat mediaFormat);
    private native void native_destroy();
    private native int native_decode(FrameInfo in, FrameInfo out);
    private native void native_flush();
}
