/*
 * Builds an ffmpeg command that cuts a range out of a local video, can rotate it, and re-encodes
 * it to H.264 (ultrafast preset, yuv420p) with AAC audio. If setParams is never called, the whole
 * file is converted without rotation, and no progress is reported because the duration stays 0.
 */
package com.zaltatro.shortvideo.media.base.api;

import java.util.Locale;

/**
 * 导入本地视频：截取一段并转成 H.264/AAC
 */
public class VideoImportApi extends FfmpegTask {

    private final String inputPath;
    private final String outputPath;
    /**
     * All three stay 0 until setParams is called. That means start of file, full length and no
     * rotation.
     */
    private int startMs;
    private float durationS;
    private int rotate;

    public VideoImportApi(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /**
     * @param startMs   起始位置，毫秒
     * @param durationS 截取时长，秒；不大于0表示到结尾
     * @param rotate    额外顺时针旋转的角度（0、90、180、270）
     */
    public void setParams(int startMs, float durationS, int rotate) {
        this.startMs = startMs;
        this.durationS = durationS;
        this.rotate = rotate;
    }

    @Override
    protected String buildCommand() {
        if (inputPath == null || outputPath == null) {
            return null;
        }
        StringBuilder cmd = new StringBuilder("ffmpeg ");
        // Because -ss and -t come before -i, they apply to the input. Example: startMs 2500 and
        // durationS 3 give "-ss 2.500 -t 3.000 ".
        if (startMs > 0) {
            cmd.append(String.format(Locale.US, "-ss %.3f ", startMs / 1000.0));
        }
        if (durationS > 0) {
            cmd.append(String.format(Locale.US, "-t %.3f ", durationS));
        }
        cmd.append("-i ").append(quote(inputPath)).append(' ');
        // Only set when the rotation needs a transpose filter.
        String filter = rotateFilter(rotate);
        if (filter != null) {
            cmd.append("-vf ").append(filter).append(' ');
        }
        cmd.append("-c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a aac ");
        cmd.append("-y ").append(quote(outputPath));
        return cmd.toString();
    }

    private static String rotateFilter(int rotate) {
        // Folds any angle into 0 to 359 first, so -90 becomes 270 and 450 becomes 90. Angles that
        // are not 90, 180 or 270 get no filter. transpose=1 turns 90 degrees clockwise and
        // transpose=2 turns 90 degrees counterclockwise.
        switch (((rotate % 360) + 360) % 360) {
            case 90:
                return "transpose=1";
            case 180:
                return "transpose=1,transpose=1";
            case 270:
                return "transpose=2";
            default:
                return null;
        }
    }

    @Override
    protected double outputDurationS() {
        // The trim length is also the total used for progress. With no trim (0 or less), no
        // progress is reported.
        return durationS;
    }
}
