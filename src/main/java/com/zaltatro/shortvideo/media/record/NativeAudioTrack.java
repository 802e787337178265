/*
 * Plays 16-bit PCM audio supplied by native code through an AudioTrack in streaming mode. The
 * constructor creates the track and a lock, then starts a worker thread that keeps asking the
 * native side to fill a byte buffer and writes the result to the track while playback is started
 * and not paused. Native code drives the lifecycle through start, pause, resume, stop and release.
 * The shared lock keeps release from freeing the track during a write.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@CalledByNative
public class NativeAudioTrack
{
    private static final String TAG = NativeAudioTrack.class.getSimpleName();

    private AudioTrack mAudioTrack = null;
    private Lock mLock = null;
    private int mMinBufferSize = 0;

    /**
     * These are read by the worker thread without the lock, hence volatile: mThreadFlag keeps the
     * loop alive and mStartFlag allows writes.
     */
    volatile private boolean mThreadFlag = false;
    volatile private boolean mStartFlag = false;

    private Thread mThread = null;
    private byte[] mAudioBuffer = null;
    private int mSampleRate;

    /**
     * Last head position seen by getCurrentPresentationTimeMs, kept to detect the 32-bit frame
     * counter wrapping back to a smaller value.
     */
    private long mLastPlaybackHeadPositionUs;
    public static long PTS_NOT_SET=Long.MIN_VALUE;
    private long mPresentationTimeOffsetUs;

    @CalledByNative
    private long mNativeContext;

    /**
     * Any channel count above one is treated as stereo. If getMinBufferSize reports an error (a
     * negative value), no track, lock or thread is created, and the other methods then see a null
     * track.
     */
    @CalledByNative
    public NativeAudioTrack(int samplerate, int channels)
    {
        mSampleRate = samplerate;
        int channelConfig;

        if (channels > 1)
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        else
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;

        int mAudioMinBuffSize = AudioTrack.getMinBufferSize(samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mMinBufferSize = mAudioMinBuffSize;

        if (mMinBufferSize < 0)
        {
            Log.e(TAG, "Min buffer size allocate failed.");
        }
        else
        {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);
            mLock = new ReentrantLock();

            //1/16 second buffer at least, rounded up to a multiple of the min buffer size
            int desiredBufferSizeBytes = samplerate * 2 * channels / 16;
            if (desiredBufferSizeBytes > mMinBufferSize)
            {
                // Rounds the desired size up to a whole multiple of the minimum. For example,
                // 44100 Hz stereo wants 44100*2*2/16 = 11025 bytes; with a minimum of 4000,
                // (4000+11025-1)/4000 = 3, giving 12000 bytes.
                mMinBufferSize = ((mMinBufferSize + desiredBufferSizeBytes - 1) / mMinBufferSize) * mMinBufferSize;
            }

            prepare();
            Log.i("KugouPlayer", "audio track buffer size:" + mMinBufferSize);
        }

    }

    @CalledByNative
    private void prepare()
    {
        mThreadFlag = true;
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable()
        {
            public void run()
            {
                while (mThreadFlag)
                {
                    mLock.lock();
                    // The lock is held across the native fill and the write so release cannot free
                    // the track mid-write. When the track is not started or is paused, the thread
                    // sleeps instead of spinning.
                    if (mStartFlag && mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)
                    {
                        // The native callback returns the number of bytes it placed in the buffer;
                        // a negative result skips the write.
                        int size = _FillUpCallBack(mAudioBuffer, mMinBufferSize);
                        if (size >= 0)
                            mAudioTrack.write(mAudioBuffer, 0, size);

                        mLock.unlock();
                    }
                    else
                    {
                        mLock.unlock();

                        try
                        {
                            Thread.sleep(62);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mThread.start();
    }

    @CalledByNative
    private void start()
    {
        try
        {
            mStartFlag = true;
            if (mAudioTrack != null)
                mAudioTrack.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @CalledByNative
    private void pause()
    {
        if (mAudioTrack != null)
            mAudioTrack.pause();
    }

    @CalledByNative
    private void resume()
    {
        if (mAudioTrack != null)
            mAudioTrack.play();
    }

    @CalledByNative
    private void stop()
    {
        // Clearing both flags ends the worker loop after its current pass; the thread is not
        // joined.
        mStartFlag = false;
        mThreadFlag = false;
        if (mAudioTrack != null)
            mAudioTrack.stop();
    }

    @CalledByNative
    private void release()
    {

        // The lock is null when construction failed. Otherwise, taking it waits for any fill and
        // write in progress to finish before the track is released.
        if (mLock != null)
            mLock.lock();

        mStartFlag = false;
        mThreadFlag = false;
        if (mAudioTrack != null)
        {
            mAudioTrack.release();

            mAudioTrack = null;
        }

        if (mLock != null)
            mLock.unlock();

    }

    @CalledByNative
    private void setMute(boolean bState)
    {
        if (mAudioTrack != null)
        {
            if (bState)
                mAudioTrack.setStereoVolume(0.0f, 0.0f);
            else
                mAudioTrack.setStereoVolume(1.0f, 1.0f);
        }
    }

    @CalledByNative
    private void flush()
    {
        if (mAudioTrack != null)
            mAudioTrack.flush();
    }

    @CalledByNative
    private boolean initialized()
    {
        if (mAudioTrack != null)
        {
            return (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED);
        }
        else
            return false;
    }

    private long getPlaybackheadPositionUs()
    {

        //treat the head position as an unsigned 32-bit frame count
        long playbackHeadPosition = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
        // Converts frames to microseconds; for example, 44100 frames at 44100 Hz gives 1,000,000
        // us.
        return (long) (((double) playbackHeadPosition / mSampleRate) * 1000000);
    }

    /**
     * Returns PTS_NOT_SET while the offset equals that sentinel; otherwise it returns the offset
     * plus the head position, in milliseconds.
     */
    public long getCurrentPresentationTimeMs()
    {
        if (mPresentationTimeOffsetUs == PTS_NOT_SET)
        {
            return PTS_NOT_SET;
        }

        long playbackHeadPositionUs = getPlaybackheadPositionUs();

        if (playbackHeadPositionUs < mLastPlaybackHeadPositionUs)
        {
            SVLog.i(TAG,"playback head has wrapped");
            // A smaller head position than last time means the unsigned counter passed 2^32
            // frames, so that span, converted to microseconds, is added to the offset.
            mPresentationTimeOffsetUs += (long) ((double) 0x100000000L / mSampleRate * 1000000);
        }

        mLastPlaybackHeadPositionUs = playbackHeadPositionUs;
        return (mPresentationTimeOffsetUs + playbackHeadPositionUs)/1000;

    }

    private native int _FillUpCallBack(byte[] buffer, int size);
}
