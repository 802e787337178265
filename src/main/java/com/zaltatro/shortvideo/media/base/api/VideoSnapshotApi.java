/*
 * Facade over VideoSnapshot. The input path, output path and millisecond time go to its
 * constructor, and setCallback and execute are forwarded as they are.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

/**
 * 截取视频某一时刻的画面保存为图片
 */
public class VideoSnapshotApi {

    private final VideoSnapshot snapshot;

    /**
     * @param time 截取位置，毫秒
     */
    public VideoSnapshotApi(String inputPath, String outputPath, int time) {
        // The arguments are passed through without checks, and the time keeps the millisecond
        // unit.
        snapshot = new VideoSnapshot(inputPath, outputPath, time);
    }

    public void setCallback(IProcessCallback callback) {
        snapshot.setCallback(callback);
    }

    public void execute(boolean isAsync) {
        snapshot.execute(isAsync);
    }
}
