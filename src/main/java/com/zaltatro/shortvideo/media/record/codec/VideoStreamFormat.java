/*
 * Video encoder settings. width and height start at 0 and must be set; the defaults are 30 fps,
 * 1,000,000 bit/s and a 30-frame key-frame interval.
 */
package com.zaltatro.shortvideo.media.record.codec;

/**
 * 视频编码参数；gopSize 为关键帧间隔（帧数）
 */
public class VideoStreamFormat {
    public int width;
    public int height;
    public int frameRate = 30;
    public int bitRate = 1000000;
    public int gopSize = 30;

    @Override
    public String toString() {
        return "VideoStreamFormat{width=" + width + ", height=" + height + ", frameRate=" + frameRate
                + ", bitRate=" + bitRate + ", gopSize=" + gopSize + "}";
    }
}
