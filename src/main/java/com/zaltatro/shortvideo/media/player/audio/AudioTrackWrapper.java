/*
 * Holds process-wide default audio output settings, starting at 44100 Hz and 2 channels. setParams
 * overwrites each value only when the new one is positive, and the volatile fields let any thread
 * read the latest value.
 */
package com.zaltatro.shortvideo.media.player.audio;

/**
 * 背景音的默认输出参数：解码器的输出格式里缺采样率或声道数时用这里记下的值
 * （由探测到的背景音文件信息设置）
 */
public final class AudioTrackWrapper {

    private static volatile int sSampleRate = 44100;
    private static volatile int sChannels = 2;

    private AudioTrackWrapper() {
    }

    public static void setParams(int sampleRate, int channels) {
        if (sampleRate > 0) {
            sSampleRate = sampleRate;
        }
        if (channels > 0) {
            sChannels = channels;
        }
    }

    public static int getSampleRate() {
        return sSampleRate;
    }

    public static int getChannels() {
        return sChannels;
    }
}
