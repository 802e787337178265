/*
 * Static entry points for video work: a one-time probe for hardware encoding whose answer is
 * cached in useHardware, plus thin wrappers for merging, audio replacement, import and snapshots.
 * Each wrapper builds a media API object, attaches the callback and executes it. grabFrame goes
 * through a temporary snapshot file and returns the decoded bitmap.
 */
package com.zaltatro.fanxing.shortvideo.controller.util;

import android.graphics.Bitmap;

import com.zaltatro.fanxing.shortvideo.controller.media.FilePaths;
import com.zaltatro.fanxing.shortvideo.controller.media.VideoEncoder2;
import com.zaltatro.fanxing.splash.entity.SplashBitmapUtil;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

import java.io.File;

public class VideoProcessor {
    public static boolean initialized = false;
    public static boolean useHardware = false;

    public static void detectHardwareEncoder() {
        // initialized is set before probing, so the probe runs at most once, even if it throws.
        if (!initialized) {
            VideoProcessor.initialized = true;
            try {
                // A 360x640 encoder with null camera parameters serves only as a probe; its fps
                // range stays null and an error is logged.
                VideoEncoder2 encoder2 = new VideoEncoder2(360, 640, null, "");
                // On Meizu devices the probe is forced to report software encoding.
                if (AndroidUtils.isMeizu()) {
                    encoder2.setHardwareEnabled(false);
                }

                if (encoder2.isHardwareEncodeEnabled()) {
                    useHardware = true;
                }
                // Released right after the result is read, so the probe holds no codec.
                encoder2.releaseEncoder();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isHardwareEnabled() {
        return useHardware;
    }

    /**
     * Overrides the probed result. Once initialized is set, a later detectHardwareEncoder call
     * does not restore it.
     */
    public static void setHardwareEnabled(boolean hardwareEnabled) {
        useHardware = hardwareEnabled;
    }

    /**
     * 视频合并
     *
     * @param inputFilePath 待合并文件
     * @param outputPath    合并输出路径
     */
    public static void mergeVideos(String inputFilePath, String outputPath, IProcessCallback process) {
        VideoMergeApi mergeApi = new VideoMergeApi(inputFilePath, outputPath);
        mergeApi.setCallback(process);
        mergeApi.execute(true);
    }

    /**
     * 音频、视频混流
     *
     * @param input  输入视频文件
     * @param audio  输入音频文件
     * @param start  音频起始播放位置
     * @param output 混流结果输出到文件路径
     */
    public static void replaceAudio(String input, String audio, int start, String output, IProcessCallback callback) {
        AudioReplaceApi audioReplaceApi = new AudioReplaceApi(input, audio, start, output, true);
        audioReplaceApi.setCallback(callback);
        audioReplaceApi.execute(true);
    }

    public static void snapshotVideo(String input, String output, int position) {
        VideoSnapshotApi api = new VideoSnapshotApi(input, output, position);
        api.execute(false);
    }

    public static Bitmap grabFrame(String input, int position) {
        // The temp name is built from the current milliseconds, so two grabs in the same
        // millisecond share one file.
        String outputPath = FilePaths.rootDir + String.format(
                "videoSnapshot_temp_%s.jpg", System.currentTimeMillis());
        File rootDir = new File(FilePaths.rootDir);
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        VideoSnapshotApi api = new VideoSnapshotApi(input, outputPath, position);
        api.execute(false);

        // Decoding follows execute(false) directly, so it relies on the snapshot being written by
        // then. The temp file is deleted whatever the decode returned.
        Bitmap bitmap = SplashBitmapUtil.decodeSampledBitmap(outputPath, -1, -1);
        FileUtils2.deleteFile(outputPath);
        return  bitmap;
    }

    public static void importVideo(String input, String output, int start, float duration, IProcessCallback callback) {
        VideoImportApi importApi = new VideoImportApi(input, output);
        importApi.setParams(start, duration, 0);
        importApi.setCallback(callback);
        importApi.execute(true);
    }


}
