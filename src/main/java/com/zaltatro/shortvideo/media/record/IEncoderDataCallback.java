package com.zaltatro.shortvideo.media.record;

/**
 * 编码器输出一帧编码数据
 */
public interface IEncoderDataCallback {

    /**
     * @param timestamp 时间戳，微秒
     */
    void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean isKeyFrame, long timestamp);
}
