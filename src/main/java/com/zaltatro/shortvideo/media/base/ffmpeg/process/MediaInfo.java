/*
 * Plain data holder filled by Ffprobe.parse. Numeric fields stay 0 when ffprobe gives no value,
 * and toString lists every field for logging.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/**
 * ffprobe得到的媒体信息；时长单位秒，没有对应的流时codec名为null
 */
public class MediaInfo {
    /** 容器时长，秒 */
    public double duration;

    public String v_codec_name;
    public int width;
    public int height;
    /** 视频旋转角度 */
    public float v_rotate;
    /**
     * Frames per second, from avg_frame_rate, or from r_frame_rate when that is 0.
     */
    public float frame_rate;
    /**
     * Duration of the video stream in seconds, which can differ from the container duration.
     */
    public double video_duration;

    public String audio_codec_name;
    public double audio_duration;
    /**
     * Hz, cut to an int while parsing.
     */
    public int audioSampleRate;
    public int audioChannels;

    @Override
    public String toString() {
        return "MediaInfo{duration=" + duration + ", v_codec_name=" + v_codec_name + ", width=" + width
                + ", height=" + height + ", v_rotate=" + v_rotate + ", frame_rate=" + frame_rate
                + ", video_duration=" + video_duration + ", audio_codec_name=" + audio_codec_name
                + ", audio_duration=" + audio_duration + ", audioSampleRate=" + audioSampleRate
                + ", audioChannels=" + audioChannels + "}";
    }
}
