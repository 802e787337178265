/*
 * Wraps an H.264 MediaCodec decoder that renders straight to a Surface and is driven one step at a
 * time by the caller. createVideoDecoder builds the format from SPS and PPS and starts the codec.
 * The caller then loops dequeueInputBuffer, queueInputBuffer, dequeueOutputBuffer and
 * releaseOutputBuffer, which all use zero timeouts and never block. Input arrives as
 * length-prefixed NAL units and is rewritten in place to start codes before it is queued. flush
 * resets the codec and the end-of-stream latch, while release tears everything down and nulls
 * every field, including the buffer info and time queue that only the constructor creates.
 */
package com.zaltatro.common.player.liveplayer.hardware;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * h264 video decoder for hardware
 */
@SuppressLint("NewApi")
public class VideoDecoder {
    private long mNativeContext;
    
    private MediaCodec mCodec;
    private MediaFormat mFormat;
    
    /**
     * Set once a buffer flagged end-of-stream is queued; from then on queueInputBuffer ignores all
     * input until flush or release clears it.
     */
    private boolean mInputEOF = false;
    private final String TAG = VideoDecoder.class.getSimpleName();
    private   MediaCodec.BufferInfo mBufferInfo;
    ByteBuffer[] mInputBuffers=null;

    private volatile Queue<Long> mTimeQueue;

    /**
     * dequeueInputBuffer can return either these codes or MediaCodec's own negative status values,
     * so any negative result means no input buffer was obtained.
     */
    public static class KVideoDecoderErrorType {
        public static final int KVIDEODECODER_ERROR_NONE         =  0;
        public static final int KVIDEODECODER_ERROR_EXCEPTION    = -5;
        public static final int KVIDEODECODER_ERROR_AGAIN_LATER  = -6;
    }

    public VideoDecoder() {
        mBufferInfo = new MediaCodec.BufferInfo();
        mTimeQueue = new LinkedBlockingQueue<Long>();
    }

    @SuppressLint("NewApi")
    public boolean createVideoDecoder(Object surface,int width,int height,
            byte[] sps,byte[] pps) {
        boolean ret = false;
        Log.i(TAG, "createVideoDecoder");
        // SPS and PPS come without start codes, so each gets a 4-byte 00 00 00 01 prefix; a
        // 10-byte SPS becomes a 14-byte csd-0.
        byte[] head = new byte[]{0x00,0x00,0x00,0x01};
        ByteBuffer bSPS = ByteBuffer.allocate(sps.length + head.length);
        ByteBuffer bPPS = ByteBuffer.allocate(pps.length + head.length);
        bSPS.put(head);
        bSPS.put(sps);
        ((Buffer) bSPS).flip();
        bPPS.put(head);
        bPPS.put(pps);
        ((Buffer) bPPS).flip();
        mFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        mFormat.setByteBuffer("csd-0", bSPS);
        mFormat.setByteBuffer("csd-1", bPPS);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        try {
            Log.i(TAG,"MediaFormat :"+ mFormat.toString());
            mCodec = MediaCodec.createDecoderByType("video/avc");
            // The surface arrives as Object; anything other than a Surface or null throws
            // ClassCastException, which the catch below turns into a false return.
            mCodec.configure(mFormat, (Surface)surface, null, 0);
            mCodec.start();
            // Cached once here; queueInputBuffer indexes this array with the index that
            // dequeueInputBuffer returned.
            mInputBuffers = mCodec.getInputBuffers();
            ret = true;
        } catch (Throwable e) {
            Log.i(TAG, "createVideoDecoder error:"+e.getMessage());
            // On failure this also nulls mBufferInfo and mTimeQueue, which this method does not
            // recreate.
            release();
            ((Buffer) bSPS).clear();
            ((Buffer) bPPS).clear();
        }
        return ret;
    }

    /**
     * 将每个 NAL 单元前的 4 字节长度替换为起始码 00 00 00 01
     * 
     * @param data
     */
    void disposeData(byte[] data) {
        // Treats the array as back-to-back units, each a 4-byte big-endian length followed by that
        // many bytes. For example, prefix 00 00 00 05 gives p = 5 and is overwritten with 00 00 00
        // 01, and the next prefix is read 9 bytes further on. The loop runs until the offset
        // reaches data.length, so the array must consist of whole units.
        int indexLen = 4;
        int len = 0;
        while (len < data.length) {
            int p = 0;
            for (int i = len; i <= len + indexLen - 1; i++) {
                // Shift is 24 bits for the first byte of the prefix and 0 for the fourth.
                p = p + ((data[i] & 0xff) << ((indexLen - 1 - i + len) * 8));
                if (i == len + indexLen - 1) {
                    data[i] = 0x1;
                } else {
                    data[i] = 0x0;
                }
            }
            len = len + indexLen + p;
        }
    }


    public int dequeueInputBuffer(){
        int ret;
        try {
            // A timeout of 0 returns at once with a negative value when no input buffer is free.
            ret = mCodec.dequeueInputBuffer(0);
        } catch (Exception e) {
            Log.e(TAG, "dequeueInputBuffer error:"+e.getMessage());
            e.printStackTrace();
            // An exception here, for example after release has nulled mCodec, is reported as
            // AGAIN_LATER.
            ret = KVideoDecoderErrorType.KVIDEODECODER_ERROR_AGAIN_LATER;
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public int queueInputBuffer(int inputBufIndex,
                                   byte[] mData,
                                   int mDataLen,
                                   long mTime,
                                   int flag) {
        // The result is always NONE, even when the input is ignored or queuing throws.
        int ret = KVideoDecoderErrorType.KVIDEODECODER_ERROR_NONE;
        try {
            if (!mInputEOF) {
                if (mDataLen != 0) {
                    // Runs before the index is checked, so the caller's array is converted in
                    // place even when nothing gets queued.
                    disposeData(mData);
                }
                if (inputBufIndex >= 0) {
                    // The time goes to the codec with every input, an empty EOS buffer included,
                    // and comes back with its frame in dequeueOutputBuffer.
                    ByteBuffer inputBuffer = mInputBuffers[inputBufIndex];
                    if (mDataLen != 0) {
                        ((Buffer) inputBuffer).clear();
                        // A frame larger than the codec input buffer throws
                        // BufferOverflowException, which the catch below only logs.
                        inputBuffer.put(mData, 0, mDataLen);
                        ((Buffer) inputBuffer).flip();
                        mCodec.queueInputBuffer(inputBufIndex, 0, mDataLen, mTime, flag);
                    } else {
                        mCodec.queueInputBuffer(inputBufIndex, 0, 0, mTime, flag);
                    }
                    mTimeQueue.offer(mTime);
                    // Latch end of stream so that later calls skip both the conversion and the
                    // queuing.
                    if ((flag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        mInputEOF = true;
                    }
                } else {
                    Log.e(TAG, "[VideoDecoder] dequeueInputBuffer returned " + inputBufIndex +", presentationTimeUs:" + mTime);
                }
            }
        } catch (Exception e){
            Log.e(TAG, "decode codec error:"+e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    public SVFrameInfo dequeueOutputBuffer()
    {
        // Returns a new object on each call, so the caller may keep it after the next dequeue.
        SVFrameInfo frameInfo = new SVFrameInfo();
        try {
            // With a zero timeout a negative index is a MediaCodec status code rather than a
            // frame, and pts is then left at 0.
            frameInfo.index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (frameInfo.index >= 0) {
                // pts is the frame's own time as the codec hands it back: with B-frames, frames
                // come out in another order than they went in. The queue only drops one time per
                // frame out, so it holds no more than the inputs still in the codec.
                mTimeQueue.poll();
                frameInfo.pts = mBufferInfo.presentationTimeUs;
                frameInfo.flag = mBufferInfo.flags;
            } else {
                frameInfo.flag = mBufferInfo.flags;
            }
        } catch (Exception e) {
            Log.e(TAG, "dequeueOutputBuffer error:"+e.getMessage());
            e.printStackTrace();
            // A null result marks a codec exception, which the caller can tell apart from a
            // negative status index.
            frameInfo = null;
        }
        return frameInfo;
    }

    /**
     * render true draws the frame to the configured Surface, and false drops it; a negative index
     * is ignored and returns NONE.
     */
    public int releaseOutputBuffer(int outputBufIndex,boolean render){
        int ret = KVideoDecoderErrorType.KVIDEODECODER_ERROR_NONE;
        if (outputBufIndex >= 0) {
            try {
                mCodec.releaseOutputBuffer(outputBufIndex, render);
            } catch (Exception e) {
                ret = KVideoDecoderErrorType.KVIDEODECODER_ERROR_EXCEPTION;
                Log.e(TAG, "decode codec error:"+e.getMessage());
                e.printStackTrace();
            }
        }
        return ret;
    }
   
    @SuppressLint("NewApi")
    public void flush() {
        try {
            if (mCodec != null) {
                mCodec.flush();
            }
            if (mTimeQueue != null) {
                mTimeQueue.clear();
            }
        } catch (Exception e) {
            Log.e(TAG, "flush codec error:"+e.getMessage());
        } finally {
            // In finally so the end-of-stream latch clears even if flush throws, letting input be
            // queued again afterwards.
            mInputEOF = false;
        }
    }
    @SuppressLint("NewApi")
    public void release() {
        try {
            if(mCodec != null){
                try {
                    // stop sits inside try/finally so the codec is released even when flush or
                    // stop throws.
                    mCodec.flush();
                    mCodec.stop();
                } finally {
                    mCodec.release();
                }
            }
            if (mTimeQueue != null) {
                mTimeQueue.clear();
            }
            Log.i(TAG, "close media codec decoder!");
        } catch (Exception e) {
            Log.e(TAG, "stop codec error:"+e.getMessage());
        } finally{
            // Runs whether or not teardown succeeded, so any later call fails on null fields and
            // is caught by that method's handler.
            mCodec = null;
            mFormat = null;
            mBufferInfo = null;
            mTimeQueue = null;
            mInputEOF = false;
            mInputBuffers = null;
        }
    }

}
