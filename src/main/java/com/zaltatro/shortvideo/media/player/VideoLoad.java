/*
 * Prepares decoding state for a list of video clips ahead of playback. A background thread walks
 * the clip list from a current index, opening each clip's extractors, creating an EGL-bound video
 * decoder, seeking it to the clip's start time and queueing the result, with at most three
 * prepared clips waiting. The player pulls them in order with takePlayInfo, which wakes the thread
 * to refill the queue. The index and queue are shared between threads; flush and release take the
 * same lock as the thread's creation step, so they never interleave with it.
 */
package com.zaltatro.shortvideo.media.player;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.UriSource;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoLoad {

    public static final String TAG = VideoLoad.class.getSimpleName();

    private PlayInfoQueue mPlayInfoQueue = null;
    private List<VideoSourceInfo> mTransitionList = null;

    Context mContext = null;

    EditPlayerGLManager mEditPlayerGLManager = null;

    /**
     * The worker waits once the queue holds this many entries, and only the worker puts, so at
     * most three prepared clips hold extractors and decoders at a time.
     */
    private static final int MAX_VIDEO_DECODERS_NUM = 3;//解码器的数目，也就是准备好的解码器列表的大小
    /**
     * Next clip the worker will prepare; written by flush under mLock and advanced by the worker
     * after each attempt.
     */
    private int mCurrentInitIndex;

    /**
     * Held by the worker while it builds one entry, so flush and release cannot clear the queue or
     * move the index partway through a build.
     */
    private Object mLock = new Object();

    DecoderCreateThread mDecoderCreateThread;

    public VideoLoad(Context context, EditPlayerGLManager eglManager, List<VideoSourceInfo> list) {
        mPlayInfoQueue = new PlayInfoQueue();
        mTransitionList = list;
        mCurrentInitIndex = 0;
        mContext = context;
        mEditPlayerGLManager = eglManager;

        // Loading starts at once from index 0, before any takePlayInfo call.
        mDecoderCreateThread = new DecoderCreateThread();
        mDecoderCreateThread.start();
    }

    public void flush(int currentIndex) {
        synchronized (mLock) {
            // Each dropped entry is released. The worker sees the new index on its next wake-up,
            // which the next takePlayInfo triggers.
            mPlayInfoQueue.flush();
            //currentIndex:当前准备拼接视频的索引
            //mCurrentInitIndex：当前准备加载的视频索引
            mCurrentInitIndex = currentIndex;
        }
    }

    public void reset() {
        flush(0);
    }

    public void release() {
        // Interrupting while holding mLock means the worker is either waiting on SYNC, where wait
        // throws, or will see the flag at its check inside mLock.
        if (mDecoderCreateThread != null) {
            SVLog.w(TAG, "release interrupt VideoLoad thread!!!");
            synchronized (mLock) {
                mDecoderCreateThread.interrupt();
                mPlayInfoQueue.flush();
            }
        }
    }

    /**
     * 获取下一段视频的PlayInfo
     */
    public PlayInfo takePlayInfo() {
        // After each take the worker is woken, because a freed queue slot may end its wait. If the
        // queue is empty, this polls every 10 ms until an entry arrives. Once the index has passed
        // the last clip, it does a single final poll, which may return null. If interrupted while
        // sleeping, it returns null.
        PlayInfo playInfo = mPlayInfoQueue.take();
        mDecoderCreateThread.notifyOfContinueCreate();
        while (playInfo == null) {
            if (mCurrentInitIndex >= mTransitionList.size()) {
                return mPlayInfoQueue.take();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                SVLog.e(TAG, "getNextPlayInfo error:" + ex.getMessage());
                return playInfo;
            }
            playInfo = mPlayInfoQueue.take();
            mDecoderCreateThread.notifyOfContinueCreate();
        }
        return playInfo;
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, so "video/avc" matches
     * "video/". Returns -1 for a null extractor or when no track matches.
     */
    private static int getTrackIndex(final MediaExtractor extractor, final String mime) {
        if (extractor == null) {
            return -1;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                SVLog.i(TAG, format.toString());
                final String mine = format.getString(MediaFormat.KEY_MIME);
                if (mine.startsWith(mime)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static PlayInfo createPlayInfo(MediaSource mediaSource,
                                      final long pos) throws IOException {
        final PlayInfo playInfo = new PlayInfo();

        playInfo.mVideoExtractor = mediaSource.getVideoExtractor();
        try {
            // If the audio extractor fails, the video extractor already opened is released before
            // the exception is passed on.
            playInfo.mAudioExtractor = mediaSource.getAudioExtractor();
        } catch (IOException e) {
            playInfo.release();
            throw e;
        }
        SVLog.i(TAG, "createPlayInfo mVideoExtractor: " + playInfo.mVideoExtractor
                + " mAudioExtractor: " + playInfo.mAudioExtractor);

        // The video extractor is required; without it the caller gets null.
        if (playInfo.mVideoExtractor == null) {
            SVLog.e(TAG, "createPlayInfo video extractor is null");
            playInfo.release();
            return null;
        }
        if (playInfo.mVideoExtractor != null && playInfo.mAudioExtractor == null) {
            // Audio then falls back to the video file's own extractor. PlayInfo.release compares
            // the two by identity, so a shared extractor is released only once.
            playInfo.mAudioExtractor = playInfo.mVideoExtractor;
        }
        playInfo.mVideoTrackIndex = getTrackIndex(playInfo.mVideoExtractor, "video/");
        playInfo.mAudioTrackIndex = getTrackIndex(playInfo.mAudioExtractor, "audio/");
        SVLog.i(TAG, "createPlayInfo mVideoTrackIndex: " + playInfo.mVideoTrackIndex +
                " mAudioTrackIndex: " + playInfo.mAudioTrackIndex);

        if (playInfo.mVideoTrackIndex != -1) {
            playInfo.mVideoExtractor.selectTrack(playInfo.mVideoTrackIndex);
            playInfo.mVideoFormat = playInfo.mVideoExtractor.getTrackFormat(playInfo.mVideoTrackIndex);
            // After selectTrack, getSampleTime gives the first sample's timestamp in microseconds;
            // the log divides by 1000 to show milliseconds.
            playInfo.mVideoMinPTS = playInfo.mVideoExtractor.getSampleTime();
            SVLog.i(TAG, "playInfo mVideoMinPTS: " + playInfo.mVideoMinPTS/1000);
        }
        if (playInfo.mAudioTrackIndex != -1) {
            playInfo.mAudioExtractor.selectTrack(playInfo.mAudioTrackIndex);
            playInfo.mAudioFormat = playInfo.mAudioExtractor.getTrackFormat(playInfo.mAudioTrackIndex);
            playInfo.mAudioMinPTS = playInfo.mAudioExtractor.getSampleTime();
            SVLog.i(TAG, "playInfo mAudioMinPTS: " + playInfo.mAudioMinPTS/1000);
        }

        playInfo.mSeekPositionUs = pos;

        return playInfo;
    }

    /**
     * Synchronizes on itself, separately from mLock, so takePlayInfo can poll without waiting for
     * a decoder build.
     */
    private class PlayInfoQueue {
        private Queue<PlayInfo> bufferQueue;

        PlayInfoQueue() {
            this.bufferQueue = new LinkedList<>();
        }

        synchronized void put(final PlayInfo playInfo) {
            bufferQueue.add(playInfo);
        }

        synchronized PlayInfo take() {
            return bufferQueue.poll();
        }

        synchronized void flush() {
            PlayInfo playInfo;
            while ((playInfo = bufferQueue.poll()) != null) {
                playInfo.release();
            }
        }

        synchronized int size() {
            return bufferQueue.size();
        }
    } // class PlayInfoQueue

    public static class PlayInfo {

        /**
         * When no separate audio extractor exists, both fields point to one extractor.
         */
        MediaExtractor mVideoExtractor;
        MediaExtractor mAudioExtractor;
        int mVideoIndex = 0;

        MediaFormat mVideoFormat;
        MediaFormat mAudioFormat;
        int mVideoTrackIndex;
        int mAudioTrackIndex;

        VideoDecoderWithEGL mVideoDecoderWithEGL = null;
        /**
         * Start position in microseconds, taken from the clip's start time.
         */
        long mSeekPositionUs;
        long mVideoMinPTS;
        long mAudioMinPTS;

        public void release() {
            if (mAudioExtractor != null && mAudioExtractor != mVideoExtractor) {
                mAudioExtractor.release();
                mAudioExtractor = null;
            }
            if (mVideoExtractor != null) {
                mVideoExtractor.release();
                mVideoExtractor = null;
            }
            if (mVideoDecoderWithEGL != null) {
                mVideoDecoderWithEGL.release();
            }
            mVideoFormat = null;
            mAudioFormat = null;
        }
    }

    private class DecoderCreateThread extends Thread {
        private final Object SYNC = new Object();

        DecoderCreateThread() {
            super(TAG);
        }

        public void notifyOfContinueCreate() {
            synchronized (SYNC) {
                SYNC.notify();
            }
        }

        @Override
        public void run() {
            while(!Thread.currentThread().isInterrupted()) {
                try {
                    synchronized (SYNC) {
                        // Sleeps while every clip has been attempted or three entries are queued.
                        // notifyOfContinueCreate wakes it, and the loop re-checks both conditions.
                        while (mCurrentInitIndex >= mTransitionList.size()
                                || mPlayInfoQueue.size() >= MAX_VIDEO_DECODERS_NUM) {
                            SYNC.wait();
                        }
                    }
                    synchronized (mLock) {
                        // release may have interrupted the thread while it waited for mLock.
                        // continue returns to the loop test, which then ends the thread without
                        // building another entry.
                        if (Thread.currentThread().isInterrupted()) {
                            continue;
                        }
                        // Converts seconds to microseconds, e.g. a start time of 1.5 s becomes
                        // 1,500,000 µs.
                        long initPlayInfoPostion = (long) (mTransitionList.get(mCurrentInitIndex).mStartTimeS * 1000 * 1000);
                        VideoLoad.PlayInfo playInfo = null;
                        try {
                            playInfo = VideoLoad.createPlayInfo(
                                    new UriSource(mContext, Uri.parse(mTransitionList.get(mCurrentInitIndex).mVideoPath)),
                                    initPlayInfoPostion);

                            playInfo.mVideoIndex = mCurrentInitIndex;
                            // Entries from this thread report no audio track, whatever
                            // createPlayInfo found.
                            playInfo.mAudioTrackIndex = -1;

                            VideoDecoderWithEGL videoDecoderWithEGL = new VideoDecoderWithEGL(playInfo.mVideoExtractor, playInfo.mVideoTrackIndex, mEditPlayerGLManager);
                            playInfo.mVideoDecoderWithEGL = videoDecoderWithEGL;
                            // A clip starting at zero keeps the decoder at its initial position.
                            if (initPlayInfoPostion > 0) {
                                videoDecoderWithEGL.seekTo(initPlayInfoPostion);
                            }
                            mPlayInfoQueue.put(playInfo);

                        } catch (Exception ex) {
                            SVLog.e(TAG, "initNewPlayerInfos error:" + ex.getMessage());
                            ex.printStackTrace();
                            if (playInfo != null) {
                                playInfo.release();
                            }
                        }
                        // The index advances even when building failed, so the failed clip is
                        // skipped and the next one is tried.
                        mCurrentInitIndex ++;
                    }
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the flag. Setting it again makes the
                    // loop test end the thread.
                    this.interrupt();
                }
            }
        }
    }
}
