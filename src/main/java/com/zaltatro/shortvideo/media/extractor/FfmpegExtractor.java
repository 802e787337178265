/*
 * Wraps a native FFmpeg-based demuxer that is identified by a long handle. setDataSource creates
 * the native object, caches the video stream index and reads that stream's FormatInfo. Every later
 * call passes the handle, and reads also pass the cached index. The expected order is
 * setDataSource, start, repeated readVideoPacket calls, then stop and release. Until setDataSource
 * runs, the handle holds the field default 0.
 */
package com.zaltatro.shortvideo.media.extractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;

/**
 * 使用ffmepg 读取音视频数据
 */
public class FfmpegExtractor {
    public static final String TAG = FfmpegExtractor.class.getSimpleName();

    private String mSourcePath;
    private FormatInfo mFormatInfo;
    private int mVideoStreamIndex;
    private long mNativeFfmpegExtractor;

    public boolean setDataSource(String sourcePath) {
        mSourcePath = sourcePath;
        boolean result = false;

        // The native side signals failure by returning -1 instead of a handle.
        mNativeFfmpegExtractor = createFfmpegExtractorNative(mSourcePath);
        if (mNativeFfmpegExtractor == -1) {
            SVLog.e(TAG, "setDataSource createFfmpegExtractorNative failed mSourcePath: " + mSourcePath);
            result = false;
        } else {
            // The video stream is located once here, and every readVideoPacket call reuses this
            // index instead of searching again.
            mVideoStreamIndex = getVideoStreamIndexNative(mNativeFfmpegExtractor);
            mFormatInfo = getFormatInfoNative(mNativeFfmpegExtractor, mVideoStreamIndex);
            // A null FormatInfo counts as failure even though the native object was created.
            if (mFormatInfo == null) {
                SVLog.e(TAG, "setDataSource mFormatInfo is null");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    public FormatInfo getmFormatInfo() {
        return mFormatInfo;
    }

    public boolean start() {
        return startNative(mNativeFfmpegExtractor);
    }

    /**
     * Returns the native read result unchanged; MediacodecVideoDecoder treats 1 as a packet read
     * into videoPacket and logs anything else.
     */
    public int readVideoPacket(FrameInfo videoPacket, boolean isRawH264, boolean isNeedStartCode) {
        return readNative(mNativeFfmpegExtractor, mVideoStreamIndex, videoPacket, isRawH264, isNeedStartCode);
    }

    public long getNativeFfmpegExtractor() {
        return mNativeFfmpegExtractor;
    }

    public void stop() {
        stopNative(mNativeFfmpegExtractor);
    }

    /**
     * Frees the native object, but the handle field keeps its old value afterwards.
     */
    public void release() {
        releaseNative(mNativeFfmpegExtractor);
    }

    private static native long createFfmpegExtractorNative(String path);

    /**
     * Unlike the other natives, this one is an instance method, so the native side receives this
     * object.
     */
    private native FormatInfo getFormatInfoNative(long ffmpegExtractor, int videoStreamIndex);

    private static native int getVideoStreamIndexNative(long ffmpegExtractor);

    private static native boolean startNative(long ffmpegExtractor);

    private static native int readNative(long ffmpegExtractor, int streamIndex, FrameInfo videoPacket, boolean isRawH264, boolean isNeedStartCode);

    private static native void stopNative(long ffmpegExtractor);

    private static native void releaseNative(long ffmpegExtractor);
}
