/*
 * Builds an ffmpeg command that copies the first video stream of videoPath unchanged and takes the
 * first audio stream of audioPath, re-encoded to AAC. The audio can start at an offset of startMs.
 * Progress is scaled against the video's container duration as read by ffprobe.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import java.util.Locale;

/**
 * 音视频混流：用音频文件（从 startMs 起）替换视频原有的声音
 */
public class AudioReplaceApi extends FfmpegTask {

    private final String videoPath;
    private final String audioPath;
    private final int startMs;
    private final String outputPath;
    private final boolean shortest;

    /**
     * @param shortest 为true时输出在视频、音频中较短的一个结束处截止
     */
    public AudioReplaceApi(String videoPath, String audioPath, int startMs, String outputPath, boolean shortest) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.startMs = startMs;
        this.outputPath = outputPath;
        this.shortest = shortest;
    }

    @Override
    protected String buildCommand() {
        if (videoPath == null || audioPath == null || outputPath == null) {
            // Returning null makes FfmpegTask call onFail without running ffmpeg.
            return null;
        }
        StringBuilder cmd = new StringBuilder("ffmpeg ");
        cmd.append("-i ").append(quote(videoPath)).append(' ');
        if (startMs > 0) {
            // Because -ss comes before the second -i, it seeks only inside the audio input.
            // Example: startMs 1500 gives "-ss 1.500 ", and Locale.US keeps the decimal point a
            // dot.
            cmd.append(String.format(Locale.US, "-ss %.3f ", startMs / 1000.0));
        }
        cmd.append("-i ").append(quote(audioPath)).append(' ');
        // The -map options take video from input 0 and audio from input 1, which drops the video's
        // own sound.
        cmd.append("-map 0:v:0 -map 1:a:0 -c:v copy -c:a aac ");
        if (shortest) {
            cmd.append("-shortest ");
        }
        cmd.append("-y ").append(quote(outputPath));
        return cmd.toString();
    }

    @Override
    protected double outputDurationS() {
        MediaInfo info = Ffprobe.getMediaInfo(videoPath);
        // A result of 0 means no duration was found, and that turns off progress reports.
        return info == null ? 0 : info.duration;
    }
}
