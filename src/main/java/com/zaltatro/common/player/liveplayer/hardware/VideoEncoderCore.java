/*
 * Wraps a MediaCodec H.264 encoder that takes frames through an input Surface and passes each
 * encoded frame to a callback. initialized configures and starts the codec. drainEncoder, called
 * after each frame is drawn, pulls all available output, copies it into a reused byte array and
 * reports it with the oldest timestamp in mTimeQueue. The first output-format change stores SPS
 * and PPS and sets mInited, waking getFormatInfo, which blocks until then or until release. Frames
 * drained before that point are counted, and canEncode later rejects that many frames.
 */
package com.zaltatro.common.player.liveplayer.hardware;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class wraps up the core components used for surface-input video encoding.
 * <p>
 * Once created, frames are fed to the input surface.
 */
public class VideoEncoderCore {

    private final String TAG = "KugouPlayer";
	static String mCodecName="video/avc";

	int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    private MediaCodec mEncoder;
	private MediaFormat mFormat;
    private Surface mSurface;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Initial output copy size of 51200 bytes; drainEncoder grows the array when a frame is larger
     * and never shrinks it.
     */
    private int mDatalen = 1024*50;
    private byte[] mData = new byte[mDatalen];

    /**
     * Parameter sets without their 4-byte start code, filled by changeFormatInfo under
     * mReadyFence.
     */
    private byte[] mSPS;
    private byte[] mPPS;

    private VideoEncoderCore.onEncoderDataCallback mEncoderCallback = null;
    private Object mReadyFence = new Object();
    /**
     * Volatile because canEncode reads it without taking mReadyFence.
     */
    private volatile boolean mInited = false;
    private boolean mReleased = false;
    /**
     * Number of drains done before the format was known, which canEncode uses up by rejecting
     * frames.
     */
    private int mInitPicCount = 0;
    /**
     * Set by start(); once mInited is true, canEncode refuses every frame until this is set.
     */
    private volatile boolean mStartEncode = false;
    /**
     * Timestamps in input order; drainEncoder adds one per call and removes one per non-empty
     * output.
     */
    private volatile Queue<Long> mTimeQueue = new LinkedBlockingQueue<Long>();
    private String[] CQ_BITRATE_LIST = new String[]{"huawei"};

    private ByteBuffer[] outputBuffers;
    /**
     * Configures the encoder and prepares the input Surface.
     */
	public boolean initialized(int width, int height, int frameRate, int bitrate,int iFrameInternal) {

		// Only an IOException from createEncoderByType yields false; configure failures are
		// rethrown as the unchecked NotSupportDecoderException and escape this method.
		try {
			Log.i(TAG, "initMediaFormat:" + width + "," + height + "," + frameRate + "," + bitrate + "," + iFrameInternal);
			mEncoder = MediaCodec.createEncoderByType(mCodecName);
			mFormat = MediaFormat.createVideoFormat(mCodecName, width, height);
            mWidth = width;
            mHeight = height;
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "mCodecName:" + mCodecName);
            }
            if(AndroidUtils.isEmui()) { //emui机型使用CQ码率控制
                // CQ is applied only below API 28; newer EMUI devices keep the default mode.
                if(Build.VERSION.SDK_INT < 28) {
                    if(DebugLog.debug) {
                        DebugLog.infoTag(TAG, "EMUI: bitrate-mode BITRATE_MODE_CQ");
                    }
                    mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
                }
            }

        	mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
			mFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mFormat.setInteger(MediaFormat.KEY_FRAME_RATE,frameRate);
	        // The caller's interval is replaced here: 0 below API 23, which makes every frame a
	        // key frame, and 1 second otherwise.
	        iFrameInternal = getIFrameInternal();
            mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInternal);
        	try {
				mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        	} catch (IllegalStateException codecException) {
				if(DebugLog.debug) {
					codecException.printStackTrace();
				}
        		// On API 21 and above the subclass records whether the cause was a
        		// MediaCodec.CodecException.
        		if (Build.VERSION.SDK_INT >= 21) {
					throw new NotSupportDecoderExceptionApi21(codecException);
				} else {
					throw new NotSupportDecoderException(codecException);
				}
        	} catch (IllegalArgumentException e) { 
				if(DebugLog.debug) {
					e.printStackTrace();
				}
				throw new NotSupportDecoderException(e);
        	}
        	
			// The input surface must be created after configure and before start.
			mSurface = mEncoder.createInputSurface();
			mEncoder.start();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		mBufferInfo = new MediaCodec.BufferInfo();
		return true;
	}

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mSurface;
    }

    public void setEncoderDataCallback(onEncoderDataCallback callback) {
		mEncoderCallback = callback;
	}

    public void start() {
        mStartEncode = true;
    }

    /**
     * 判断当前帧是否可以编码；编码器初始化前送入的帧会在此依次丢弃
     * 
     * @param timestamp
     */
    public boolean canEncode(long timestamp) {
		// Before the first format change every frame is accepted, and drainEncoder counts each
		// one.
		if (!mInited) {
			return true;
		}
		if (!mStartEncode) {
		    return false;
		}
		// Example: with the queue holding [t1, t2], rejecting t3 leaves [t2, t3], so the next
		// output is reported with t2.
		if (mInitPicCount > 0) {
        	Log.i(TAG, "need lost frame!" + mInitPicCount);
        	mInitPicCount--;
        	mTimeQueue.poll();
        	mTimeQueue.offer(timestamp);
			return false;
		}
		return true;
	}

    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before releasing the encoder.
     */
    public void drainEncoder(boolean endOfStream,long timestamp) {
        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            // With surface input, end of stream is signalled on the codec rather than by queuing
            // an input buffer.
            mEncoder.signalEndOfInputStream();
        }
        if (!mInited) {
        	mInitPicCount++;
        }
		// Adds exactly one timestamp per call, whether or not any output follows.
		mTimeQueue.offer((Long)timestamp);
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            // Waits up to 10 ms for each output buffer.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000L);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    // Without end of stream, drain only what is ready; with it, keep looping until
                    // a buffer carries the end-of-stream flag.
                    break;      // out of while
                } else {
                    Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = mEncoder.getOutputFormat();
                // Stores SPS and PPS and sets mInited, which stops the pre-format frame counting.
                changeFormatInfo(newFormat);
                Log.d(TAG, "encoder output format changed: " + newFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was already read from the output format when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mEncoder.releaseOutputBuffer(encoderStatus, false);

                } else {
                	if (mBufferInfo.size != 0) {
                    	((Buffer) encodedData).position(mBufferInfo.offset);
                		((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);
                    boolean isKeyFrame = false;
                    // The frame counts as key only when flags equal SYNC_FRAME exactly; for
                    // example, SYNC_FRAME combined with END_OF_STREAM gives false.
                    if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
					    isKeyFrame = true;
                    }
                    // 这里可以将编码后的数据，对外输出，实现相关功能
						if (mDatalen < mBufferInfo.size) {
							// For example, a 60000-byte frame replaces the 51200-byte array, and
							// later frames reuse the larger one.
							mData = new byte[mBufferInfo.size];
							mDatalen = mBufferInfo.size;
						}

						encodedData.get(mData, 0, mBufferInfo.size);
				long tm = mTimeQueue.poll();
				// mData is reused for every frame, so the callback must copy the bytes before
				// returning if it keeps them.
				mEncoderCallback.encoderDataCallback(mData, mBufferInfo.size, mWidth, mHeight, isKeyFrame, tm);
                    }

                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    
                    // Checked after the buffer is released, so an empty end-of-stream buffer still
                    // ends the loop.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (!endOfStream) {
                    		Log.w(TAG, "reached end of stream unexpectedly");
					} else {
					Log.d(TAG, "end of stream reached");
					}
                    	break;      // out of while
                    }
                }
            }
        }
    }

	private void changeFormatInfo(MediaFormat format) {
		// A stride or slice height takes priority over the nominal size, so the callback can
		// receive padded dimensions.
		if (format.containsKey("stride")) {
			mWidth = format.getInteger("stride");
		} else if (format.containsKey("width")) {
			mWidth = format.getInteger("width");
		}

		if (format.containsKey("slice-height")) {
			mHeight = format.getInteger("slice-height");
		} else if (format.containsKey("height")) {
			mHeight = format.getInteger("height");
		}

		if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
			// Kept by this instance alone, so the next encoder is still configured for surface input.
			mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		}

		synchronized (mReadyFence) {
			if (format.containsKey("csd-0")) {
				ByteBuffer spsb = format.getByteBuffer("csd-0");
				// Assumes a 4-byte start code and uses capacity rather than limit; a 20-byte csd-0
				// gives a 16-byte SPS.
				mSPS = new byte[spsb.capacity() - 4];
				((Buffer) spsb).position(4);
				spsb.get(mSPS, 0, mSPS.length);
			}
	
			if (format.containsKey("csd-1")) {
				ByteBuffer ppsb = format.getByteBuffer("csd-1");
				mPPS = new byte[ppsb.capacity() - 4];
				((Buffer) ppsb).position(4);
				ppsb.get(mPPS, 0, mPPS.length);
			}

			// notify wakes at most one waiter, which matches the single wait in getFormatInfo.
			mInited = true;
			mReadyFence.notify();
		}
	}

	public void release() {
    	synchronized (mReadyFence) {
    		// mReleased keeps a later getFormatInfo from waiting, and notify wakes one that is
    		// already waiting if the format never arrived.
    		mReleased = true;
    		if (!mInited) {
    			mReadyFence.notify();
    		}
		}
    	if (null != mEncoder) {
			// The callback is cleared only after the codec has stopped.
			mEncoder.stop();
			mEncoder.release();
			mEncoder = null;
			mEncoderCallback = null;
    	}
    }

	public long getFormatInfo(byte[] sps, byte[] pps) {
		synchronized (mReadyFence) {
			if (!mInited && !mReleased) {
				try {
					// A single wait, not a loop. A wake from release(), or a release() before
					// this call, leaves mSPS null and gives -1.
					mReadyFence.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mSPS == null || mPPS == null) {
				return -1;
			}
			System.arraycopy(mSPS, 0, sps, 0, mSPS.length);
			System.arraycopy(mPPS, 0, pps, 0, mPPS.length);
			// Packs both lengths into one value, SPS in the high 32 bits and PPS in the low ones:
			// SPS 15 and PPS 4 give (15 << 32) + 4 = 64424509444. The sps and pps arrays must be
			// at least that long.
			return ((long)mSPS.length << 32) + mPPS.length;
		}
	}

	/**
	 * 外部通知编码器尽快输出关键帧
	 */
    public void handleSyncFrame() {
        // Below API 23 this does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(params);
        }
    }
    
    private int getIFrameInternal() { // 如果需要定义i帧间隔，请在这里修改
    	if (Build.VERSION.SDK_INT < 23) {
			return 0;
		} else {
			return 1;
		}
    }

    /**
     * data is the encoder's reused buffer, holding dataLen valid bytes only for the duration of
     * the call.
     */
    public interface onEncoderDataCallback {
		void encoderDataCallback(byte[] data, int dataLen, int width, int height, boolean key, long timestamp);
    }
}
