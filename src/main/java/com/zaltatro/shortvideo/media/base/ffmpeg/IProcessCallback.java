/*
 * Callback contract for ffmpeg jobs. onCancel has an empty default, so implementers need only the
 * other three.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

/**
 * 音视频处理（合并、转码、截图等）的进度与结果回调
 */
public interface IProcessCallback {

    /**
     * @param progress 0~100
     */
    void onProgress(int progress);

    void onSuccess();

    void onFail();

    default void onCancel() {
    }
}
