/*
 * Hides the codec buffer API split. On LOLLIPOP and later each buffer is fetched by index from the
 * codec. On older systems the buffer arrays are cached at construction and indexed. The output
 * array is refetched only when updateOutputBuffers is called.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.os.Build;

import java.nio.ByteBuffer;

/**
 * 取编解码器的输入/输出缓冲：5.0起按下标取，之前用缓冲数组
 */
public class CodecBufferCompatWrapper {

    private final MediaCodecWrapper mCodec;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;

    public CodecBufferCompatWrapper(MediaCodecWrapper codec) {
        mCodec = codec;
        // Arrays are cached only below LOLLIPOP; on newer systems both fields stay null and are
        // never read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = codec.getInputBuffers();
            mOutputBuffers = codec.getOutputBuffers();
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getInputBuffer(index);
        }
        // index is a value returned by dequeueInputBuffer, so it lies within the cached array.
        return mInputBuffers[index];
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mCodec.getOutputBuffer(index);
        }
        return mOutputBuffers[index];
    }

    /**
     * 旧系统上输出缓冲变化（INFO_OUTPUT_BUFFERS_CHANGED）后重新取
     */
    public void updateOutputBuffers() {
        // A no-op on LOLLIPOP and later, because buffers are fetched fresh on each call there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mOutputBuffers = mCodec.getOutputBuffers();
        }
    }
}
