/*
 * Plain holder, filled by native code, for a decoded stream's output format: picture size and
 * stride, rotation, color format, duration in microseconds, and audio sample rate and channel
 * count. toString prints every field.
 */
package com.zaltatro.shortvideo.media.player;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;

/**
 * native解码器报告的输出格式
 */
@CalledByNative
public class MediaInfo {
    public int width;
    public int height;
    public int strideWidth;
    public int strideHeight;
    public int rotation;
    public int colorFormat;
    public long durationUs;
    public int sampleRate;
    public int channels;

    @Override
    public String toString() {
        return "MediaInfo{width=" + width + ", height=" + height + ", strideWidth=" + strideWidth
                + ", strideHeight=" + strideHeight + ", rotation=" + rotation + ", colorFormat=" + colorFormat
                + ", durationUs=" + durationUs + ", sampleRate=" + sampleRate + ", channels=" + channels + "}";
    }
}
