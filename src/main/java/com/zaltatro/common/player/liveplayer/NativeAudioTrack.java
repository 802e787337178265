/*
 * Plays 16-bit PCM pulled from native code through an Android AudioTrack in stream mode. The
 * constructor sizes a read buffer and starts a worker thread straight away. While mThreadFlag is
 * set, the worker loops: when mStartFlag is set and the track is not paused, it asks
 * _FillUpCallBack to fill mAudioBuffer and writes the bytes it returns; otherwise it sleeps for 62
 * ms. mLock is held across each fill-and-write and by release, so the track is not released in the
 * middle of a write. The private control methods set the two flags and drive the AudioTrack, and
 * stop also waits for the worker to exit.
 */
package com.zaltatro.common.player.liveplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeAudioTrack {
    private static final String TAG = "NativeAudioTrack";

    private long mNativeContext; //used by JNI
    private AudioTrack mAudioTrack = null;
    private Lock mLock = null;
    private int mMinBufferSize = 0;
    /**
     * Keeps the worker loop alive. Both stop and release clear it, and it is volatile so the
     * worker sees the change without holding the lock.
     */
    private volatile boolean mThreadFlag = false;
    /**
     * Set by start and cleared by stop and release. While it is false the worker idles instead of
     * pulling data.
     */
    private volatile boolean mStartFlag = false;
    private Thread mThread = null;
    private byte[] mAudioBuffer = null;

    public NativeAudioTrack (int samplerate, int channels) {
        int channel_cfg;
        if(channels > 1) {
            channel_cfg = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channel_cfg = AudioFormat.CHANNEL_OUT_MONO;
        }

        // A negative result is an AudioTrack error code, which is why it is checked before it is
        // used.
        mMinBufferSize = AudioTrack.getMinBufferSize(samplerate, channel_cfg,
                AudioFormat.ENCODING_PCM_16BIT);
        if (mMinBufferSize < 0) {
            Log.e(TAG, "Min buffer size allocate failed.");
            // Returning here leaves mAudioTrack and mLock null and starts no worker. Every other
            // method checks for those nulls, so the object simply does nothing.
            return;
        }
        
        // The track's own buffer uses the unrounded minimum; only the read buffer allocated in
        // prepare gets enlarged below.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel_cfg,
                AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);

        mLock = new ReentrantLock();

        // This is one sixteenth of a second of 16-bit PCM, in bytes: 44100 Hz stereo gives
        // 44100*2*2/16 = 11025.
        int quarter_buffer_size = samplerate * channels * 2 / 16;
        if (quarter_buffer_size > mMinBufferSize) {
            // Rounds that size up to a whole multiple of the minimum. With a minimum of 3528,
            // (3528+11025-1)/3528 = 4, so the buffer becomes 4*3528 = 14112 bytes.
            mMinBufferSize = ((mMinBufferSize + quarter_buffer_size - 1) / mMinBufferSize) * mMinBufferSize;
        }
        
        // This call must come after the sizing, because prepare allocates mAudioBuffer from
        // mMinBufferSize.
        prepare();
        
        Log.i("KugouPlayer", "audio track buffer size:" + mMinBufferSize);
    }

    private void prepare() {
        mThreadFlag = true;
        mAudioBuffer = new byte[mMinBufferSize]; 
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                while (mThreadFlag) {
                    mLock.lock();
                    
                    // The lock is taken before this check, so release cannot release the track or
                    // null it between the check and the write.
                    if (mStartFlag && mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                        // Native code fills up to mMinBufferSize bytes and returns how many are
                        // valid. A negative count skips the write for this round.
                        int len = _FillUpCallBack(mAudioBuffer, mMinBufferSize);
                        if (len >= 0) {
                            mAudioTrack.write(mAudioBuffer, 0, len);
                        }
                        
                        mLock.unlock();
                    } else {
                        mLock.unlock();
                        try {
                            // Idles for about 62 ms between polls while not started or while
                            // paused. An interrupt from stop ends the sleep early, and the loop
                            // then sees mThreadFlag cleared.
                            Thread.sleep(62);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }  
                    
                }
            }
        });
        
        mThread.start();
    }

    private void start() {
        
        try {
            // The flag is set before play so the worker starts feeding data as soon as the track
            // is playing.
            mStartFlag = true;

            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    private void resume() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    private void stop() {
        // Clears both flags, then interrupts and joins, so the worker has finished its last write
        // before the track is stopped.
        mStartFlag = false;
        
        mThreadFlag = false;
        if (mThread != null) {
            try {
                mThread.interrupt();
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
        }
        
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

    private void release() {
        if (mLock != null) {
            // Holding the lock waits for any fill-and-write in progress to finish before the track
            // is released.
            mLock.lock();
        }
        mStartFlag = false;
        mThreadFlag = false;

        if (mAudioTrack != null) {
            mAudioTrack.release();
            // Nulling the field turns the later control calls into no-ops and makes initialized
            // return false.
            mAudioTrack = null;
        }

        if (mLock != null) {
            mLock.unlock();
        }
    }

    private void setMute(boolean bState) {
        if (mAudioTrack != null) {
            if (bState) {
                mAudioTrack.setStereoVolume(0.0f, 0.0f);
            } else {
                // Unmuting restores full volume, not any level set earlier through setVolume.
                mAudioTrack.setStereoVolume(1.0f, 1.0f);
            }
        }
    }

    private void setVolume(float volume) {
        Log.d(TAG, "setVolume " + volume);
        try {
            if (mAudioTrack != null) {
                // Clamps the value to the range 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0. The
                // same gain then goes to both channels.
                if (volume < 0.0f) {
                    volume = 0.0f;
                } else if (volume > 1.0f) {
                    volume = 1.0f;
                }

                mAudioTrack.setStereoVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean initialized() {
        if (mAudioTrack != null) {
            return mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
        }
        return false;
    }

    /**
     * Implemented in native code and called on the worker thread with the shared buffer and its
     * capacity.
     */
    private native int _FillUpCallBack(byte[] buffer, int size);
}
