/*
 * Decodes H.264 video in hardware. init builds an AVC MediaFormat from the SPS and PPS in
 * FormatInfo, each prefixed with a start code, and starts a MediaCodecWrapper that renders to a
 * Surface. start runs a background loop that reads packets from FfmpegExtractor and feeds them to
 * codec input buffers. The same loop records each decoded output buffer's index and timing in a
 * BufferInfoPool slot. Consumers take those slots through dequeueVideoFrame and getVideoFrame,
 * then return them through releaseOutputBuffer, which also renders or drops the codec buffer. stop
 * only asks the loop to end, while release waits for it on mLoopLock before tearing the codec
 * down.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.BufferInfoPool;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediacodecVideoDecoder implements IDecoder {
    private final String TAG = MediacodecVideoDecoder.class.getSimpleName();

    private FfmpegExtractor mExtractor;
    /**
     * True while mVideoPacket holds a packet that no free input buffer has taken yet, so the next
     * pass retries it instead of reading a new one.
     */
    private boolean mPacketAvailable;
    private FrameInfo mVideoPacket;
    /**
     * Volatile so that stop and release, which run on other threads, are seen by the decode loop.
     */
    private volatile boolean mNeedStop = false;
    /**
     * The decode loop holds this lock for its whole run and release takes it, so release cannot
     * clear the codec while the loop still uses it.
     */
    private final Object mLoopLock = new Object();

    private MediaFormat mFormat;
    /**
     * Reused for every dequeueOutputBuffer call, so its fields only describe the most recent
     * output.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodecWrapper mMediaCodecWrapper;
    CodecBufferCompatWrapper mCodecBufferCompatWrapper;
    BufferInfoPool mFrameBufferPool;

    @Override
    public int dequeueVideoFrame() {
        return mFrameBufferPool.dequeueUsedByteBuffer();
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        return mFrameBufferPool.getBuffer(index);
    }

    @Override
    public void init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface) {
        Log.i(TAG, "init");
        mExtractor = extractor;

        mFrameBufferPool = new BufferInfoPool(10, 1);

        mVideoPacket = new FrameInfo();
        // The direct buffer holds width × height × 4 bytes; for 1280×720 that is 3,686,400 bytes
        // per packet.
        mVideoPacket.data = ByteBuffer.allocateDirect(formatInfo.width * formatInfo.height * 4).order(ByteOrder.nativeOrder());

        // Each parameter set gets the 4-byte Annex-B start code, then goes into csd-0 (SPS) and
        // csd-1 (PPS), the keys MediaCodec reads for AVC codec-specific data.
        byte[] start_code = {0, 0, 0, 0x01};
        byte[] sps = formatInfo.sps;
        byte[] pps = formatInfo.pps;
        ByteBuffer bSPS = ByteBuffer.allocate(sps.length + start_code.length);
        ByteBuffer bPPS = ByteBuffer.allocate(pps.length + start_code.length);
        bSPS.put(start_code);
        bSPS.put(sps);
        // flip sets the limit to the written length and the position to 0, so the codec reads
        // exactly start code plus SPS.
        bSPS.flip();
        bPPS.put(start_code);
        bPPS.put(pps);
        bPPS.flip();

        mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, formatInfo.width, formatInfo.height);
        mFormat.setByteBuffer("csd-0", bSPS);
        mFormat.setByteBuffer("csd-1", bPPS);
        // COLOR_FormatSurface makes the decoder output into the given Surface rather than into
        // readable byte buffers.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        try {
            Log.i(TAG, "MediaFormat :" + mFormat.toString());
            mMediaCodecWrapper = new MediaCodecWrapper(MediaFormat.MIMETYPE_VIDEO_AVC);
            mMediaCodecWrapper.configure(mFormat, surface, null, 0);
            mMediaCodecWrapper.start();
            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mMediaCodecWrapper);
        } catch (Throwable t) {
            Log.i(TAG, "createVideoDecoder error:" + t.getMessage());
            release();
            bSPS.clear();
            bPPS.clear();
        }
    }

    /**
     * A timeout of 0 makes this non-blocking. If no input buffer is free, mPacketAvailable stays
     * true and the same packet is offered on the next pass.
     */
    private void tryConsumePacket() {
        int inputBufIndex = mMediaCodecWrapper.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            if (mVideoPacket.size > 0) {
                // The current position is taken as the end of the written data. For example,
                // position 5000 gives limit 5000 and position 0, so exactly 5000 bytes are copied.
                mVideoPacket.data.limit(mVideoPacket.data.position());
                mVideoPacket.data.position(0);
                ByteBuffer buf = getInputBuffer(inputBufIndex);
                buf.put(mVideoPacket.data);
            }
            // A zero-size packet is still queued so its flags, such as end of stream, reach the
            // codec.
            queueInputBuffer(inputBufIndex, mVideoPacket.size, mVideoPacket.ptsUs, mVideoPacket.flags);

            mPacketAvailable = false;
        }
    }

    @Override
    public void start() {
        if (mMediaCodecWrapper == null) {
            Log.i(TAG, "start: decoder not initialized");
            return;
        }
        // Cleared here so that decoding can start again after stop has set the flag.
        mNeedStop = false;

        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {

            @Override
            public void run() {
                synchronized (mLoopLock) {
                int bufferIndex = -1;//缓存 队列 index
                mPacketAvailable = false;
                while (!mNeedStop) {
                    if (!mPacketAvailable) {
                        mVideoPacket.clear();
                        // Only result 1 counts as a new packet. Other results are logged and the
                        // loop goes on draining output, then tries to read again on the next pass.
                        int r = mExtractor.readVideoPacket(mVideoPacket, false, true);
                        if (r == 1) {
                            mPacketAvailable = true;
                            tryConsumePacket();
                        } else {
                            SVLog.i(TAG, "read no data,result:" + r);
                        }
                    } else {
                        tryConsumePacket();
                    }

                    // A free pool slot is reserved once and kept across passes until a decoded
                    // frame fills it.
                    if (bufferIndex == -1) {
                        bufferIndex = mFrameBufferPool.dequeueUnusedByteBuffer();
                    }
                    // Without a free slot, output is not dequeued, so decoded frames stay in the
                    // codec until a consumer returns a slot through releaseOutputBuffer.
                    if (bufferIndex == -1) {
                        continue;
                    }

                    // Negative results, meaning no frame yet or a format or buffer change, fall
                    // into the sleep branch below.
                    int outputBufferindex = mMediaCodecWrapper.dequeueOutputBuffer(mBufferInfo, 0);
                    if (outputBufferindex >= 0) {
                        FrameInfo info = mFrameBufferPool.getBuffer(bufferIndex);
                        // The codec's output index is stored so that releaseOutputBuffer can later
                        // render or drop this exact buffer.
                        info.bufferIndex = outputBufferindex;
                        info.ptsUs = mBufferInfo.presentationTimeUs;
                        info.flags = mBufferInfo.flags;
                        info.size = mBufferInfo.size;

                        mFrameBufferPool.queueUsedByteBuffer(bufferIndex);
                        bufferIndex = -1;
                    } else {
                        try {
                            // A 10 ms back-off keeps the loop from spinning while the codec has no
                            // output.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // End of stream is checked only on a real output frame, and that frame has
                    // already been queued to the pool before the loop exits.
                    if (outputBufferindex >= 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        SVLog.i(TAG, "dequeueOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }

                }

                // A reserved slot that was never filled goes back to the unused queue, so the pool
                // does not lose it.
                if (bufferIndex != -1) {
                    mFrameBufferPool.queueUnusedByteBuffer(bufferIndex);
                }
                }
            }

        });
    }

    @Override
    public void stop() {
        // Returns at once; the loop ends at its next flag check, and nothing here waits for that.
        mNeedStop = true;
    }

    private void queueInputBuffer(int inputBufIndex, int size, long pts, int flags) {
        if (size != 0) {
            mMediaCodecWrapper.queueInputBuffer(inputBufIndex, 0, size, pts, flags);
        } else {
            mMediaCodecWrapper.queueInputBuffer(inputBufIndex, 0, 0, pts, flags);
        }

        // End of stream is only logged here; the flag itself reaches the codec through the
        // queueInputBuffer call above.
        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            Log.i(TAG, "queueInputBuffer BUFFER_FLAG_END_OF_STREAM");
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo frame, boolean doRender) {
        // A negative bufferIndex means there is no codec buffer to hand back, but the pool slot
        // given by frame.index is returned either way.
        if (frame.bufferIndex >= 0) {
            mMediaCodecWrapper.releaseOutputBuffer(frame.bufferIndex, doRender);
        }

        mFrameBufferPool.queueUnusedByteBuffer(frame.index);
    }

    public void flush() {
        Log.i(TAG, "flush");
        mMediaCodecWrapper.flush();
    }

    @Override
    public void release() {
        Log.i(TAG, "release");
        // The flag must be set before taking the lock, because the loop only lets go of mLoopLock
        // after it sees the flag; otherwise release would block for as long as decoding runs.
        mNeedStop = true;
        // Waits for the decode loop to leave before the codec fields are cleared.
        synchronized (mLoopLock) {
        try {
            if (mMediaCodecWrapper != null) {
                // Runs flush, stop and release in that order. release runs even when flush or stop
                // throws, and the fields are cleared regardless.
                try {
                    mMediaCodecWrapper.flush();
                    mMediaCodecWrapper.stop();
                } finally {
                    mMediaCodecWrapper.release();
                }
            }
        } catch (Exception e) {
            SVLog.e(TAG, "release error:" + e.getMessage());
        } finally {
            mMediaCodecWrapper = null;
            mFormat = null;
            mBufferInfo = null;
            mCodecBufferCompatWrapper = null;
        }
        }
    }

    private ByteBuffer getInputBuffer(int index) {
        ByteBuffer b = mCodecBufferCompatWrapper.getInputBuffer(index);
        // clear resets position to 0 and limit to capacity, so the put starts at the front of the
        // whole buffer.
        b.clear();
        return b;
    }

}
