/*
 * Facade over VideoMerge. The constructor passes on the list file path and output path, and
 * setCallback and execute are forwarded unchanged.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMerge;

/**
 * 视频合并：按文件列表（concat格式）无损拼接
 */
public class VideoMergeApi {

    private final VideoMerge merge;

    /**
     * This class checks no arguments and hands them straight to VideoMerge.
     */
    public VideoMergeApi(String inFileList, String outputPath) {
        merge = new VideoMerge(inFileList, outputPath);
    }

    public void setCallback(IProcessCallback callback) {
        merge.setCallback(callback);
    }

    public void execute(boolean isAsync) {
        merge.execute(isAsync);
    }
}
