/*
 * Decodes H.264 video in software on a background thread into a fixed pool of FrameInfo slots that
 * a consumer polls. init builds an AVC MediaFormat carrying SPS and PPS and creates the native
 * decoder. start runs a loop that reads packets from the extractor, decodes each into a free slot
 * and queues filled slots as used. The consumer takes them with dequeueVideoFrame and
 * getVideoFrame and hands them back with releaseOutputBuffer, while stop ends the loop and release
 * destroys the decoder under the lock decoding uses.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.FormatInfo;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

import java.nio.ByteBuffer;

public class SoftVideoDecoder implements IDecoder {
    public static final String TAG = SoftVideoDecoder.class.getSimpleName();

    private FfmpegDecoder mFfmpegDecoder = new FfmpegDecoder();

    // common
    private FfmpegExtractor mExtractor;

    // video decoder
    private BufferInfoPool mFrameBufferInfoPool;
    /**
     * Single packet reused for every read and decode, including the empty packets fed by
     * flushVideo.
     */
    private FrameInfo mVideoPacket;


    /**
     * Written by stop on the caller's thread and read by the decode loop; it is never cleared, so
     * a start after stop exits at once.
     */
    volatile boolean mNeedStop;

    private final Object mDecoderLock = new Object();


    @Override
    public void init(FfmpegExtractor ffmpegExtractor, FormatInfo formatInfo, Surface mDecoderSurface) {
        Log.i(TAG, "init");

        mExtractor = ffmpegExtractor;
        // Ten slots of width*height*2 bytes each; for 1280x720 that is 1,843,200 bytes per slot,
        // and the packet buffer below gets 3,686,400.
        mFrameBufferInfoPool = new BufferInfoPool(10, formatInfo.width * formatInfo.height * 2);
        mVideoPacket = new FrameInfo();
        mVideoPacket.data = ByteBuffer.allocateDirect(formatInfo.width * formatInfo.height * 4);

        byte[] start_code = {0, 0, 0, 1};
        byte[] spsArray = formatInfo.sps;
        byte[] ppsArray = formatInfo.pps;

        // Each buffer is sized for the SPS or PPS plus the four-byte start code, and flip readies
        // it to be copied into extraData.
        ByteBuffer bSPS = ByteBuffer.allocate(spsArray.length + start_code.length);
        ByteBuffer bPPS = ByteBuffer.allocate(ppsArray.length + start_code.length);

        //ffmpeg获取的sps pps信息中不带start flag
        bSPS.put(start_code);
        bSPS.put(spsArray);
        bSPS.flip();

        bPPS.put(start_code);
        bPPS.put(ppsArray);
        bPPS.flip();


        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, formatInfo.width, formatInfo.height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, formatInfo.width);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, formatInfo.height);

        {
            // "extra-data" carries the start-code-prefixed SPS followed by the PPS.
            ByteBuffer extraData = ByteBuffer.allocateDirect(bSPS.capacity() + bPPS.capacity());
            extraData.clear();
            extraData.put(bSPS);
            extraData.put(bPPS);
            mediaFormat.setByteBuffer("extra-data", extraData);
        }

        mFfmpegDecoder.create(6, mediaFormat);
    }


    //  异步
    @Override
    public int dequeueVideoFrame() {
        // Returns -1 when no decoded frame is waiting.
        if (mFrameBufferInfoPool.getUsedBufferSize() > 0) {
            return mFrameBufferInfoPool.dequeueUsedByteBuffer();
        } else {
            return -1;
        }
    }

    @Override
    public FrameInfo getVideoFrame(int index) {
        return mFrameBufferInfoPool.getBuffer(index);
    }

    //同步 读frame，读写packet，decode packet， 写FrameBufferInfoPool
    @Override
    public void start() {

        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {

                // A slot taken from the pool is held across iterations until a frame fills it, so
                // failed reads or decodes don't take another slot.
                int unusedBufferIndex = -1;

                while (!mNeedStop) {
                    //获取mFrameBufferInfoPool的未使用位置
                    if (unusedBufferIndex == -1) {
                        unusedBufferIndex = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
                    }

                    if (unusedBufferIndex != -1) {

                        FrameInfo videoFrameInfo = mFrameBufferInfoPool.getBuffer(unusedBufferIndex);

                        //读取视频AVPacket
                        mVideoPacket.clear();
                        int result = mExtractor.readVideoPacket(mVideoPacket, false, true);
                        // Only result 1 means a packet was read; anything else backs off 10 ms and
                        // retries.
                        if (result == 1) {

                            int ret = decodeLocked(mVideoPacket, videoFrameInfo);
                            if (ret > 0) {
                                int flags = videoFrameInfo.flags;
                                SVLog.i(TAG, "videoFrame pts " + videoFrameInfo.ptsUs + " flag: " + flags);
                                mFrameBufferInfoPool.queueUsedByteBuffer(unusedBufferIndex);
                                unusedBufferIndex = -1;
                                // An end-of-stream flag on the frame ends decoding; one only on
                                // the packet means frames may still be buffered inside the
                                // decoder, so flushVideo drains them.
                                if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    SVLog.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                                    break;
                                } else if ((mVideoPacket.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                                    flushVideo();
                                    break;
                                }
                            } else {
                                SVLog.i(TAG, "decoder error ret:" + ret);
                                if ((mVideoPacket.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                                    flushVideo();
                                    break;
                                }
                            }
                        } else {
                            SVLog.i(TAG, "read no data,result:" + result);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Returns a slot still held at exit, such as after stop, so the pool does not lose
                // it.
                if (unusedBufferIndex != -1) {
                    mFrameBufferInfoPool.queueUnusedByteBuffer(unusedBufferIndex);
                }
            }
        });
    }

    /**
     * Drains the decoder by feeding empty packets until it returns a frame flagged end of stream
     * or fails. On failure the slot is queued with only the end-of-stream flag, so the consumer
     * still learns the stream ended.
     */
    private void flushVideo() {
        int unusedBufferIndex = -1;
        while (!mNeedStop) {
            //获取mFrameBufferInfoPool的未使用位置
            if (unusedBufferIndex == -1) {
                unusedBufferIndex = mFrameBufferInfoPool.dequeueUnusedByteBuffer();
            }

            if (unusedBufferIndex != -1) {

                FrameInfo videoFrameInfo = mFrameBufferInfoPool.getBuffer(unusedBufferIndex);

                // 送入空packet，取出解码器中剩余的帧
                mVideoPacket.clear();
                int ret = decodeLocked(mVideoPacket, videoFrameInfo);
                if (ret > 0) {
                    int flags = videoFrameInfo.flags;
                    SVLog.i(TAG, "videoFrame pts " + videoFrameInfo.ptsUs);
                    mFrameBufferInfoPool.queueUsedByteBuffer(unusedBufferIndex);
                    unusedBufferIndex = -1;
                    if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, "decode BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }
                } else {
                    videoFrameInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    mFrameBufferInfoPool.queueUsedByteBuffer(unusedBufferIndex);
                    unusedBufferIndex = -1;
                    break;
                }
            }
        }

        if (unusedBufferIndex != -1) {
            mFrameBufferInfoPool.queueUnusedByteBuffer(unusedBufferIndex);
        }
    }

    @Override
    public void stop() {
        mNeedStop = true;
    }

    /**
     * Shares mDecoderLock with release, so a decode never runs while the native decoder is being
     * destroyed, and returns -1 once it has been released.
     */
    private int decodeLocked(FrameInfo packet, FrameInfo frame) {
        synchronized (mDecoderLock) {
            if (mFfmpegDecoder == null) {
                return -1;
            }
            return mFfmpegDecoder.decode(packet, frame);
        }
    }

    @Override
    public void release() {
        synchronized (mDecoderLock) {
            mFfmpegDecoder.destroy();
            // Any later decode is skipped, so call stop() and let the decode thread exit first.
            mFfmpegDecoder = null;
        }
    }

    @Override
    public void releaseOutputBuffer(FrameInfo videoFrame, boolean changeDefinition) {
        // Uses videoFrame.index as the slot number, returning that slot to the unused list for the
        // decode thread to refill.
        mFrameBufferInfoPool.queueUnusedByteBuffer(videoFrame.index);
    }
}
