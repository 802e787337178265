/*
 * Holds two process-wide MediaCodec switches and picks a video decoder from them:
 * createVideoDecoder returns the MediaCodec decoder only when the caller asks for hardware and the
 * video switch is on, and the soft decoder in every other case.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.mediacodec.MediacodecVideoDecoder;

/**
 * 选择解码方式：MediaCodec硬解或ffmpeg软解
 */
public final class DecoderFactory {

    /**
     * Volatile so a switch flipped on one thread is seen by the next create call on any other
     * thread; both switches start enabled.
     */
    private static volatile boolean sUseMediacodecForVideo = true;
    private static volatile boolean sUseMediacodecForAudio = true;

    private DecoderFactory() {
    }

    public static void setUseMediacodecForVideo(boolean use) {
        sUseMediacodecForVideo = use;
    }

    public static boolean isUseMediacodecForVideo() {
        return sUseMediacodecForVideo;
    }

    public static void setUseMediacodecForAudio(boolean use) {
        sUseMediacodecForAudio = use;
    }

    public static boolean isUseMediacodecForAudio() {
        return sUseMediacodecForAudio;
    }

    /**
     * @param hardware 调用方是否希望硬解；全局关闭MediaCodec视频解码时改用软解
     */
    public static IDecoder createVideoDecoder(boolean hardware) {
        if (hardware && sUseMediacodecForVideo) {
            return new MediacodecVideoDecoder();
        }
        return new SoftVideoDecoder();
    }
}
