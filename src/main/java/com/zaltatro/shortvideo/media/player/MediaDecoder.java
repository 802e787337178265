/*
 * Drives one MediaCodec decoder for a single extractor track. initCodec selects the track and
 * starts the codec. decodeFrame feeds samples in through queueSample and pulls output through
 * dequeueFrame. Each FrameInfo it returns holds an output buffer index, and the codec cannot reuse
 * that buffer until the frame goes back through renderFrame, releaseFrame or dismissFrame.
 * Subclasses supply configureCodec and may hook onOutputFormatChanged and fillFrame. Input and
 * output end-of-stream flags stop all further feeding until initCodec or seekTo clears them, and
 * FrameInfo objects are reused through a small pool.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * 一路轨道的解码：从解复用器读样本送进 MediaCodec，取出解码后的帧。
 * 帧用完后必须 renderFrame 或 releaseFrame/dismissFrame 归还给解码器
 */
public abstract class MediaDecoder {

    private static final String TAG = MediaDecoder.class.getSimpleName();
    /**
     * An output dequeue waits at most 5000 microseconds (5 ms), while an input dequeue does not
     * wait at all.
     */
    private static final long TIMEOUT_US = 5000;

    protected MediaExtractor mExtractor;
    protected int mTrackIndex;
    protected MediaFormat mFormat;
    protected MediaCodec mCodec;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Set once the end-of-stream buffer has been queued; after that queueSample queues nothing
     * more.
     */
    private boolean mInputEos;
    /**
     * Set once an output buffer carries end-of-stream; decodeFrame and dequeueFrame then return
     * null until initCodec or seekTo clears it.
     */
    private boolean mOutputEos;
    /** 最近一次从解复用器读出的样本时间；-2 表示还没读过 */
    public long mLastExtractorSampleTime = -2L;
    /**
     * Presentation time of the last output buffer that was not end-of-stream; it is Long.MIN_VALUE
     * until one arrives after init or seek.
     */
    private long mCurrentDecodingPts = Long.MIN_VALUE;
    private long mMinPts = 0;
    /**
     * Holds up to four spare FrameInfo objects for obtainFrame to reuse.
     */
    private final ArrayDeque<FrameInfo> mFramePool = new ArrayDeque<FrameInfo>();

    protected MediaDecoder() {
    }

    /**
     * 选中轨道并创建、启动解码器；子类在构造函数里准备好输出目标后调用
     */
    protected void initCodec(MediaExtractor extractor, int trackIndex) throws IOException {
        // Rejects a null extractor or a negative index, such as -1 from a failed track search,
        // before any state changes.
        if (extractor == null || trackIndex < 0) {
            throw new IOException("invalid track " + trackIndex);
        }
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mFormat = extractor.getTrackFormat(trackIndex);
        // The track must be selected before readSampleData will return this track's samples.
        mExtractor.selectTrack(trackIndex);
        String mime = mFormat.getString(MediaFormat.KEY_MIME);
        mCodec = MediaCodec.createDecoderByType(mime);
        // configureCodec must run before start, so a subclass that needs an output surface must
        // have it ready at this point.
        configureCodec(mCodec, mFormat);
        mCodec.start();
        // The flags are reset here so that a rebuilt decoder starts a fresh stream.
        mInputEos = false;
        mOutputEos = false;
        mCurrentDecodingPts = Long.MIN_VALUE;
        mLastExtractorSampleTime = -2L;
    }

    /**
     * 配置解码器（视频给输出Surface，音频不给）
     */
    protected abstract void configureCodec(MediaCodec codec, MediaFormat format);

    /**
     * 解码器输出格式变化
     */
    protected void onOutputFormatChanged(MediaFormat format) {
    }

    public MediaFormat getFormat() {
        return mFormat;
    }

    /**
     * 换一个数据源（转场后的下一段），重建解码器
     */
    public void reinitCodec(MediaExtractor extractor, int trackIndex) {
        // The old codec is stopped and released first, so this decoder never holds two live
        // codecs.
        releaseCodec();
        try {
            initCodec(extractor, trackIndex);
        } catch (Exception e) {
            SVLog.e(TAG, "reinitCodec error: " + e.getMessage());
            // On failure both end-of-stream flags are set, so decodeFrame returns null at once
            // instead of touching a missing codec.
            mOutputEos = true;
            mInputEos = true;
        }
    }

    public void setMinPts(long minPts) {
        mMinPts = minPts;
    }

    public long getMinPts() {
        return mMinPts;
    }

    private FrameInfo obtainFrame() {
        FrameInfo info = mFramePool.poll();
        if (info == null) {
            info = new FrameInfo();
        }
        // A pooled object still carries the previous frame's values, so the fields used downstream
        // are reset here.
        info.clear();
        info.endOfStream = false;
        info.needDrawImage = true;
        info.index1 = -1;
        return info;
    }

    private void recycleFrame(FrameInfo info) {
        // The pool is capped at four; any frame beyond that is left to the garbage collector.
        if (info != null && mFramePool.size() < 4) {
            mFramePool.add(info);
        }
    }

    /**
     * 送一个样本进解码器；没有空闲输入缓冲时返回false
     */
    private boolean queueSample() {
        if (mInputEos || mCodec == null) {
            return false;
        }
        // With a timeout of 0 this returns at once, giving a negative index when no input buffer
        // is free.
        int index = mCodec.dequeueInputBuffer(0);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = mCodec.getInputBuffer(index);
        int trackIndex = mExtractor.getSampleTrackIndex();
        // If the current sample belongs to another track, or there is no sample left (track index
        // -1), size becomes -1 and the input is treated as ended.
        int size = trackIndex == mTrackIndex && buffer != null ? mExtractor.readSampleData(buffer, 0) : -1;
        if (size < 0) {
            // An empty buffer carrying the end-of-stream flag tells the codec that no more input
            // follows. It still counts as a queued buffer, so the method returns true.
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mInputEos = true;
            return true;
        }
        long sampleTime = mExtractor.getSampleTime();
        mLastExtractorSampleTime = sampleTime;
        mCodec.queueInputBuffer(index, 0, size, sampleTime, mExtractor.getSampleFlags());
        // advance runs only after the sample is queued, so the time and flags read above belong to
        // that sample.
        mExtractor.advance();
        return true;
    }

    /**
     * 取一个解码好的帧；暂时没有时返回null
     */
    private FrameInfo dequeueFrame() {
        if (mOutputEos || mCodec == null) {
            return null;
        }
        int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
        // A format change carries no frame. The subclass hook runs, and the caller gets null just
        // as for "try again later".
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            onOutputFormatChanged(mCodec.getOutputFormat());
            return null;
        }
        // Any other negative result, such as try-again-later, also yields null.
        if (index < 0) {
            return null;
        }
        FrameInfo info = obtainFrame();
        info.bufferIndex = index;
        info.ptsUs = mBufferInfo.presentationTimeUs;
        info.offset = mBufferInfo.offset;
        info.size = mBufferInfo.size;
        info.flags = mBufferInfo.flags;
        info.data = mCodec.getOutputBuffer(index);
        // The end-of-stream buffer still goes out as a frame with endOfStream set and its buffer
        // index held, so the caller must release it too. Its pts does not update
        // mCurrentDecodingPts.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mOutputEos = true;
            info.endOfStream = true;
        } else {
            mCurrentDecodingPts = info.ptsUs;
        }
        fillFrame(info);
        return info;
    }

    /**
     * 子类补充帧信息（如画面尺寸）
     */
    protected void fillFrame(FrameInfo info) {
    }

    /**
     * 解码下一帧。
     *
     * @param skip  取到的帧直接丢弃
     * @param force 一直解到有帧或结束才返回
     */
    public FrameInfo decodeFrame(boolean skip, boolean force) {
        // Without force, each pass queues at most one sample and tries one dequeue, then returns.
        // With force, it queues every sample the codec accepts and repeats until a frame or output
        // end-of-stream arrives. A skipped frame always restarts the loop, even without force. For
        // example, with skip=true and force=true, frames are discarded until the end-of-stream
        // frame, which is returned.
        while (!mOutputEos) {
            while (queueSample()) {
                if (!force) {
                    break;
                }
            }
            FrameInfo info = dequeueFrame();
            if (info != null) {
                if (skip && !info.endOfStream) {
                    releaseFrame(info);
                    continue;
                }
                return info;
            }
            if (!force) {
                break;
            }
        }
        return null;
    }

    /**
     * 把帧交给输出（视频画到Surface、音频写进播放）并归还缓冲
     */
    public void renderFrame(FrameInfo info) {
        releaseFrame(info);
    }

    /**
     * 不输出，归还缓冲
     */
    public void releaseFrame(FrameInfo info) {
        if (info == null) {
            return;
        }
        // Only a frame that still holds a codec buffer is handed back; releasing it with
        // render=false drops the picture.
        if (info.bufferIndex >= 0 && mCodec != null) {
            try {
                mCodec.releaseOutputBuffer(info.bufferIndex, false);
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "releaseOutputBuffer error: " + e.getMessage());
            }
        }
        // The index is cleared so that releasing the same FrameInfo again does not touch the
        // codec.
        info.bufferIndex = -1;
        recycleFrame(info);
    }

    public void dismissFrame(FrameInfo info) {
        releaseFrame(info);
    }

    /**
     * 跳到 ptsUs（从它之前的关键帧解到它），返回落在 ptsUs 或之后的第一帧（未输出）；结束时返回null
     */
    public FrameInfo seekTo(long ptsUs) {
        if (mCodec == null) {
            return null;
        }
        // A negative target is clamped to 0, and the extractor lands on the preceding sync sample.
        // For example, with a target of 2.3 s and key frames every 1 s, decoding starts at 2.0 s,
        // and the frames from 2.0 s up to 2.3 s are decoded and released.
        mExtractor.seekTo(Math.max(0, ptsUs), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // flush drops queued input and pending output so decoding restarts from the new position.
        // The end-of-stream flags are cleared because the stream can continue.
        mCodec.flush();
        mInputEos = false;
        mOutputEos = false;
        mCurrentDecodingPts = Long.MIN_VALUE;
        mLastExtractorSampleTime = -2L;
        while (true) {
            FrameInfo info = decodeFrame(false, true);
            if (info == null) {
                return null;
            }
            // The returned frame is not released here; the caller owns it.
            if (info.endOfStream || info.ptsUs >= ptsUs) {
                return info;
            }
            releaseFrame(info);
        }
    }

    public boolean isOutputEos() {
        return mOutputEos;
    }

    public long getCurrentDecodingPts() {
        return mCurrentDecodingPts;
    }

    private void releaseCodec() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "codec stop error: " + e.getMessage());
            }
            // release runs even if stop failed.
            mCodec.release();
            mCodec = null;
        }
    }

    public void release() {
        releaseCodec();
        mFramePool.clear();
    }
}
