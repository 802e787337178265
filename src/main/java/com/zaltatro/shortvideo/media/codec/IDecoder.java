/*
 * Contract for a video decoder fed by an FfmpegExtractor: start produces frames, and callers
 * dequeue an index, fetch its FrameInfo and release it back.
 */
package com.zaltatro.shortvideo.media.codec;

import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public interface IDecoder {
    void init(FfmpegExtractor ffmpegExtractor, FormatInfo formatInfo, Surface surface);

    void start();
    void stop();
    void release();

    int dequeueVideoFrame();
    FrameInfo getVideoFrame(int index);
    void releaseOutputBuffer(FrameInfo videoFrame, boolean changeDefinition);
}
