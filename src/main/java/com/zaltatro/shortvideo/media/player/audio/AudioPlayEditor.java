/*
 * Background audio for edit preview. Each Track has its own extractor, decoder, AudioPlayback and
 * thread. The public methods take the editor's lock and forward to every track, or to one by
 * index. A track maps video time to file time as begin + (video - delay), wrapped into [begin,
 * end) when looping, and stays silent until video time reaches its delay. Each track's thread
 * decodes while the track is playing and not finished, and at the end it either stops or loops
 * back to begin. play, pause and seek change shared state under the track's lock and wake that
 * thread.
 */
package com.zaltatro.shortvideo.media.player.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.AudioDecoder;
import com.zaltatro.shortvideo.media.player.AudioPlayback;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑预览时的背景音：可加多条，各自从文件的 beginMs 读到 endMs（-1 表示到结尾），
 * 跟随视频开始、暂停、跳转
 */
public class AudioPlayEditor {

    private static final String TAG = AudioPlayEditor.class.getSimpleName();

    private final List<Track> mTracks = new ArrayList<Track>();

    /**
     * @param path    音频文件
     * @param beginMs 从文件的这个位置开始读
     * @param endMs   读到这个位置结束；-1 表示到结尾
     * @param loop    到结束位置后从 beginMs 重新播放
     * @param delayMs 视频播放到这个时间才开始出声
     */
    public synchronized boolean addPlayer(String path, long beginMs, long endMs, boolean loop, long delayMs) {
        // Any failure in opening the file, finding an audio track or creating the decoder is
        // logged and returns false, and no track is added.
        try {
            Track track = new Track(path, beginMs, endMs, loop, delayMs);
            mTracks.add(track);
            return true;
        } catch (Exception e) {
            SVLog.e(TAG, "addPlayer " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * @param volume 0~100
     */
    public synchronized void setPlayerVolume(String path, int volume) {
        // Every track with this path gets the volume, so duplicate tracks of one file change
        // together.
        for (Track track : mTracks) {
            if (track.mPath.equals(path)) {
                track.mPlayback.setVolume(volume);
            }
        }
    }

    public synchronized void start() {
        for (Track track : mTracks) {
            track.play();
        }
    }

    public synchronized void pause() {
        for (Track track : mTracks) {
            track.pause();
        }
    }

    /**
     * 跳到视频时间 msec 对应的位置
     */
    public synchronized void seek(int msec) {
        for (Track track : mTracks) {
            track.seekToVideoTime(msec);
        }
    }

    /**
     * Pauses each track and rewinds it to video time 0, keeping the tracks so that start can play
     * them again.
     */
    public synchronized void stop() {
        for (Track track : mTracks) {
            track.pause();
            track.seekToVideoTime(0);
        }
    }

    /**
     * 停掉第 index 条；-1 表示全部
     */
    public synchronized void stopPlayAllPlayer(int index) {
        // Any index other than -1 that is out of range matches no track.
        for (int i = 0; i < mTracks.size(); i++) {
            if (index == -1 || index == i) {
                mTracks.get(i).pause();
                mTracks.get(i).seekToVideoTime(0);
            }
        }
    }

    public synchronized void release() {
        // Each track's release joins its thread for up to 500 ms before freeing the decoder,
        // playback and extractor.
        for (Track track : mTracks) {
            track.release();
        }
        mTracks.clear();
    }

    /**
     * Playback of one audio file; its thread runs run() until release.
     */
    private static class Track implements Runnable {
        final String mPath;
        final long mBeginUs;
        final long mEndUs;
        final boolean mLoop;
        final long mDelayUs;
        final MediaExtractor mExtractor;
        final AudioPlayback mPlayback = new AudioPlayback();
        final AudioDecoder mDecoder;
        final Thread mThread;
        final Object mLock = new Object();
        /**
         * mPlaying is set by play and cleared by pause. mFinished marks an end reached without
         * looping and is cleared by any seek. All of this state is guarded by mLock.
         */
        boolean mPlaying;
        boolean mReleased;
        boolean mFinished;
        /** 视频时间到达 delay 之前不出声：暂停时是还要等的时长，播放时是出声的时刻 */
        long mWaitUntilMs;

        Track(String path, long beginMs, long endMs, boolean loop, long delayMs) throws Exception {
            mPath = path;
            // A negative begin or delay is clamped to 0, and an end of 0 or below becomes -1,
            // which means play to the file's end.
            mBeginUs = Math.max(0, beginMs) * 1000L;
            mEndUs = endMs > 0 ? endMs * 1000L : -1;
            mLoop = loop;
            mDelayUs = Math.max(0, delayMs) * 1000L;
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            int trackIndex = -1;
            // The first track whose MIME type starts with audio/ is used, and any others are
            // ignored.
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                String mime = mExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                    break;
                }
            }
            if (trackIndex < 0) {
                // The extractor is released here because the constructor is about to throw, and no
                // Track will own it.
                mExtractor.release();
                throw new IllegalArgumentException("no audio track");
            }
            mDecoder = new AudioDecoder(mExtractor, trackIndex, mPlayback);
            // The initial seek places the file at begin, with the delay wait set, before the
            // thread starts.
            seekToVideoTime(0);
            mThread = new Thread(this, "AudioPlayEditor");
            mThread.start();
        }

        private void seekFile(long fileUs) {
            // The landing frame is released at once because only the position matters. mFinished
            // is cleared so that decoding resumes even after the track had ended.
            FrameInfo frame = mDecoder.seekTo(fileUs);
            mDecoder.releaseFrame(frame);
            mPlayback.flush();
            mFinished = false;
        }

        void play() {
            synchronized (mLock) {
                if (mFinished) {
                    return;
                }
                // When play resumes with delay left, the stored remaining milliseconds become an
                // absolute time. For example, 1500 ms remaining at time T becomes T + 1500.
                if (!mPlaying && mWaitUntilMs > 0) {
                    mWaitUntilMs += System.currentTimeMillis();
                }
                mPlaying = true;
                // Output starts now only if no wait remains; otherwise run() starts it once that
                // time passes.
                if (mWaitUntilMs <= System.currentTimeMillis()) {
                    mPlayback.play();
                }
                mLock.notifyAll();
            }
        }

        void pause() {
            synchronized (mLock) {
                if (mPlaying && mWaitUntilMs > 0) {
                    // The wait converts back to remaining milliseconds, clamped at 0, so time
                    // spent paused does not count toward the delay.
                    mWaitUntilMs = Math.max(0, mWaitUntilMs - System.currentTimeMillis());
                }
                mPlaying = false;
                mPlayback.pause(false);
            }
        }

        void seekToVideoTime(long videoMs) {
            synchronized (mLock) {
                long videoUs = videoMs * 1000L;
                boolean wasPlaying = mPlaying;
                mPlayback.pause(true);
                // Before the delay, the file is rewound to begin and the wait is set to the
                // remaining delay, absolute if playing and relative if paused. For example, a
                // delay of 2000 ms and a seek to 500 ms give a 1500 ms wait.
                if (videoUs < mDelayUs) {
                    seekFile(mBeginUs);
                    mWaitUntilMs = (wasPlaying ? System.currentTimeMillis() : 0) + (mDelayUs - videoUs) / 1000L;
                } else {
                    // For example, begin 1000 ms, delay 2000 ms and video 5000 ms give file time
                    // 4000 ms. When looping with end 3000 ms, this wraps to 1000 + 3000 % 2000 =
                    // 2000 ms.
                    long fileUs = mBeginUs + (videoUs - mDelayUs);
                    if (mLoop && mEndUs > mBeginUs) {
                        fileUs = mBeginUs + (fileUs - mBeginUs) % (mEndUs - mBeginUs);
                    }
                    seekFile(fileUs);
                    mWaitUntilMs = 0;
                }
                // Output restarts only if the track was playing and no delay remains.
                if (wasPlaying && mWaitUntilMs == 0) {
                    mPlayback.play();
                }
                mLock.notifyAll();
            }
        }

        void release() {
            synchronized (mLock) {
                mReleased = true;
                mLock.notifyAll();
            }
            // interrupt also breaks the thread out of wait or sleep. join waits up to 500 ms
            // before the decoder and extractor are freed.
            mThread.interrupt();
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mDecoder.release();
            mPlayback.stopAndRelease();
            mExtractor.release();
        }

        @Override
        public void run() {
            while (true) {
                synchronized (mLock) {
                    // The thread waits on mLock while paused or finished, and play, seek and
                    // release notify it.
                    while (!mReleased && (!mPlaying || mFinished)) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (mReleased) {
                        return;
                    }
                    // Once the delay is reached during playback, the wait is cleared and output
                    // starts.
                    if (mWaitUntilMs > 0 && System.currentTimeMillis() >= mWaitUntilMs) {
                        mWaitUntilMs = 0;
                        mPlayback.play();
                    }
                    // Decoding happens only when needsData is true; otherwise the thread sleeps
                    // below.
                    if (mDecoder.needsData()) {
                        // A non-forcing decode does at most one queue and one dequeue, so each
                        // pass holds the lock only briefly.
                        FrameInfo frame = mDecoder.decodeFrame(false, false);
                        if (frame != null) {
                            // A frame counts as the end at end-of-stream or once its pts reaches
                            // end. For example, an end of 30 s stops on the first frame at or
                            // after 30,000,000 µs.
                            boolean end = frame.endOfStream || (mEndUs > 0 && frame.ptsUs >= mEndUs);
                            if (end) {
                                mDecoder.releaseFrame(frame);
                                if (mLoop) {
                                    seekFile(mBeginUs);
                                } else {
                                    mFinished = true;
                                }
                            } else {
                                mDecoder.renderFrame(frame);
                            }
                            // continue skips the sleep, so decoding runs without pause while
                            // frames keep coming out.
                            continue;
                        }
                    }
                }
                try {
                    // The thread sleeps 10 ms outside the lock when no frame came out, which lets
                    // play, pause and seek take the lock.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
