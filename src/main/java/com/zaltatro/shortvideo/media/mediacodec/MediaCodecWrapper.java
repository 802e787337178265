/*
 * A thin wrapper around a MediaCodec decoder created by mime type; every method forwards
 * one-to-one to it. Callers must follow the MediaCodec state order themselves: configure, start,
 * the dequeue and queue loop with output release, then stop and release. getCodec exposes the
 * underlying codec for calls the wrapper does not cover.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec解码器的薄包装
 */
public class MediaCodecWrapper {

    private final MediaCodec mCodec;

    /**
     * 按mime类型创建解码器
     */
    public MediaCodecWrapper(String mime) throws IOException {
        // MediaCodec.createDecoderByType throws IOException when no decoder can be created for the
        // type.
        mCodec = MediaCodec.createDecoderByType(mime);
    }

    public MediaCodec getCodec() {
        return mCodec;
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mCodec.configure(format, surface, crypto, flags);
    }

    public void start() {
        mCodec.start();
    }

    /**
     * Returns a buffer index, or MediaCodec.INFO_TRY_AGAIN_LATER when none frees up within
     * timeoutUs.
     */
    public int dequeueInputBuffer(long timeoutUs) {
        return mCodec.dequeueInputBuffer(timeoutUs);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * Negative results are MediaCodec INFO_* codes, such as INFO_OUTPUT_FORMAT_CHANGED or
     * INFO_OUTPUT_BUFFERS_CHANGED, not buffer indices.
     */
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return mCodec.dequeueOutputBuffer(info, timeoutUs);
    }

    /**
     * When render is true, the buffer is sent to the Surface given in configure; when false, it is
     * just returned to the codec.
     */
    public void releaseOutputBuffer(int index, boolean render) {
        mCodec.releaseOutputBuffer(index, render);
    }

    @SuppressWarnings("deprecation")
    public ByteBuffer[] getInputBuffers() {
        return mCodec.getInputBuffers();
    }

    @SuppressWarnings("deprecation")
    public ByteBuffer[] getOutputBuffers() {
        return mCodec.getOutputBuffers();
    }

    /**
     * The per-index form exists only from LOLLIPOP (API 21) on.
     */
    public ByteBuffer getInputBuffer(int index) {
        return mCodec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return mCodec.getOutputBuffer(index);
    }

    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }

    public void flush() {
        mCodec.flush();
    }

    public void stop() {
        mCodec.stop();
    }

    public void release() {
        mCodec.release();
    }
}
