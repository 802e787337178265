/*
 * Captures 16-bit PCM from the microphone and passes each chunk to native code through
 * writeBufferCallBack. The constructor sizes the buffer, creates the AudioRecord and starts a
 * worker thread that loops while mThreadFlag is set. The worker reads only while mStartFlag is set
 * and the recorder is recording. mLock is held around each read and around release in stop, so the
 * recorder is never released during a read.
 */
package com.zaltatro.common.player.liveplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NativeAudioRecord {
    AudioRecord mAudioRecord = null;
    Lock mLock = null;
    int mMinBufferSize = 0;
    boolean mThreadFlag = false;
    boolean mStartFlag = false;
    Thread mThread = null;

    long mNativeContext;

    public NativeAudioRecord(int samplerate, int channel_num, int buffersizeInByte)
    {
        Log.d("NativeAudioRecord", String.format("samplerate [%d], channels [%d], buffersizeInByte [%d]", samplerate, channel_num, buffersizeInByte));
        // Any channel count above 1 maps to stereo; 1 or less maps to mono.
        int config = (channel_num > 1) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        mMinBufferSize = AudioRecord.getMinBufferSize(samplerate, config, AudioFormat.ENCODING_PCM_16BIT);
        if (buffersizeInByte > mMinBufferSize){
            // Rounds the requested size up to a whole multiple of the minimum. For a minimum of
            // 3840 and a request of 8000: (3840 + 7999) / 3840 = 3, and 3 * 3840 = 11520. A
            // request at or below the minimum keeps the minimum.
            mMinBufferSize = ( (mMinBufferSize+buffersizeInByte-1) / mMinBufferSize ) * mMinBufferSize ;
        }

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplerate, config, AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize);
        mLock = new ReentrantLock();

        prepare();

    }

    byte[] mAudioBuffer = null;
    private void prepare(){
        mThreadFlag = true;
        // One buffer is reused for every read and passed directly to native code.
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mThreadFlag){
                    mLock.lock();
                    if(mStartFlag && mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                        int size = mAudioRecord.read(mAudioBuffer, 0, mMinBufferSize);
                        // Only positive sizes are forwarded; read returns 0 when nothing was read
                        // and a negative error code on failure.
                        if(size > 0){
                            writeBufferCallBack(mAudioBuffer, size);
                        }

                        mLock.unlock();
                    } else {
                        mLock.unlock();
                    }
                }
            }
        });

        mThread.start();
    }

    private void start(){
        // The flag is set before startRecording, and the worker also checks the recording state,
        // so reads begin only once both hold.
        mStartFlag = true;
        if(mAudioRecord != null){
            mAudioRecord.startRecording();
        }


    }


    /**
     * Stopping the recorder makes the worker skip reads while mStartFlag stays set; resume starts
     * recording again.
     */
    private void pause(){
        if(mAudioRecord != null){
            mAudioRecord.stop();
        }

    }

    private void resume(){
        if(mAudioRecord != null){
            mAudioRecord.startRecording();
        }

    }

    private void stop(){
        // Clearing both flags ends the worker loop after its current pass.
        mStartFlag = false;
        mThreadFlag = false;
        if(mAudioRecord != null){
            mAudioRecord.stop();
            // Taking the lock waits for any read in progress before the recorder is released and
            // nulled. The worker checks for null under the same lock.
            mLock.lock();
            mAudioRecord.release();
            mAudioRecord = null;
            mLock.unlock();
        }
    }

    private native int writeBufferCallBack(byte[] buffer, int size);
}
