/*
 * Wraps SinglePictureToVideo, which is built from an image path, a duration and an output path.
 * execute just calls its start.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.process.SinglePictureToVideo;

public class SinglePictureToVideoApi {

    SinglePictureToVideo mSinglePictureToVideo;

    public SinglePictureToVideoApi(String bitmapPath, float durationS, String outputPath) {
        mSinglePictureToVideo = new SinglePictureToVideo(bitmapPath, durationS, outputPath);
    }

    public void execute() {
        mSinglePictureToVideo.start();
    }
}
