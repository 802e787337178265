/*
 * Plays decoded PCM through a producer/consumer pair. write copies each buffer into a chunk queued
 * under mLock. A single writer thread, started by init, waits until playback is on, data is queued
 * and a track exists, then writes outside the lock. The media clock is anchored when the first
 * chunk after a reset is taken: mPtsOffsetUs is its pts minus the time already written, and the
 * current time is that offset plus the track's played frames. flush and a rebuilt track reset the
 * anchor. The DJ and effect settings are only stored and read back here.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.audio.AudioTrackWrapper;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMaterailMessage;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMusicInfoEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 解码后PCM的播放：数据先进队列，由写线程写进 AudioTrack；
 * 根据已播放的采样数给出当前的音频时间，供视频同步
 */
public class AudioPlayback {

    private static final String TAG = AudioPlayback.class.getSimpleName();

    /**
     * Long.MIN_VALUE is used as the "no anchor yet" sentinel.
     */
    public static final long PTS_NOT_SET = Long.MIN_VALUE;

    /**
     * Owns a private copy of the PCM bytes and the pts of their first sample.
     */
    private static class Chunk {
        byte[] data;
        long ptsUs;
    }

    /**
     * Guards every mutable field below and is the monitor the writer waits on; each change that
     * can unblock the writer calls notifyAll.
     */
    private final Object mLock = new Object();
    private final LinkedList<Chunk> mQueue = new LinkedList<Chunk>();
    /**
     * The sum of chunk.data.length over mQueue, kept in step by write, writeLoop, flushLocked and
     * stopAndRelease.
     */
    private long mQueuedBytes;

    private AudioTrack mAudioTrack;
    private int mSampleRate;
    private int mChannelCount;
    /**
     * Bytes per frame for 16-bit PCM: 2 × channels, so stereo gives 4.
     */
    private int mFrameSize;

    private boolean mPlaying;
    private boolean mReleased;
    private Thread mWriterThread;

    /** 已写进 AudioTrack 的帧数 */
    private long mFramesWritten;
    /** 帧数0对应的媒体时间 */
    private long mPtsOffsetUs = PTS_NOT_SET;

    private float mVolume = 1f;
    private boolean mMute;

    private SVDJMusicInfoEntity mDJMusicInfo;
    private SVDJMaterailMessage mDJMaterial1;
    private SVDJMaterailMessage mDJMaterial2;
    private boolean mDJEnabled;
    private int mAudioEffectType;
    private final List<EffectParam> mAudioEffectList = new ArrayList<EffectParam>();
    /**
     * Last DJ start time recorded per music path.
     */
    private final Map<String, Long> mDJStartTimes = new HashMap<String, Long>();

    /**
     * 按解码输出格式（采样率、声道数）准备 AudioTrack；格式不变时保留原来的
     */
    public void init(MediaFormat format) {
        // Missing keys fall back to the AudioTrackWrapper defaults.
        int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : AudioTrackWrapper.getSampleRate();
        int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : AudioTrackWrapper.getChannels();
        synchronized (mLock) {
            // With an unchanged format the track, queue and clock are kept, so a repeated format
            // change does not disturb playback.
            if (mAudioTrack != null && sampleRate == mSampleRate && channels == mChannelCount) {
                return;
            }
            // The playing state is captured before release so a rebuilt track resumes playing.
            boolean wasPlaying = mPlaying;
            releaseTrack();
            mSampleRate = sampleRate;
            mChannelCount = channels;
            mFrameSize = 2 * channels;
            int channelConfig = channelConfigFor(channels);
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            try {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2, AudioTrack.MODE_STREAM);
                // The new track picks up the current volume and mute state.
                applyVolume();
                if (wasPlaying) {
                    mAudioTrack.play();
                }
            } catch (Exception e) {
                SVLog.e(TAG, "create AudioTrack failed: " + e.getMessage());
                mAudioTrack = null;
            }
            // The new track starts at frame 0 and the anchor is re-set from the next chunk; queued
            // chunks are kept.
            mFramesWritten = 0;
            mPtsOffsetUs = PTS_NOT_SET;
            // Only the first init starts a thread; later calls reuse it.
            ensureWriter();
        }
    }

    /**
     * Maps a channel count to an output mask; 2 and any unlisted count fall back to stereo.
     */
    private static int channelConfigFor(int channels) {
        switch (channels) {
            case 1: return AudioFormat.CHANNEL_OUT_MONO;
            case 3: return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4: return AudioFormat.CHANNEL_OUT_QUAD;
            case 5: return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6: return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7: return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8: return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default: return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    private void ensureWriter() {
        if (mWriterThread != null) {
            return;
        }
        mWriterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "AudioPlayback");
        mWriterThread.start();
    }

    private void writeLoop() {
        while (true) {
            Chunk chunk;
            AudioTrack track;
            synchronized (mLock) {
                // Sleeps unless released, or until playing with data and a track all present.
                while (!mReleased && (!mPlaying || mQueue.isEmpty() || mAudioTrack == null)) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Release wins over pending data.
                if (mReleased) {
                    return;
                }
                chunk = mQueue.poll();
                mQueuedBytes -= chunk.data.length;
                track = mAudioTrack;
                // Example: chunk pts 2000000 µs with 22050 frames already written at 44100 Hz
                // gives offset 2000000 − 500000 = 1500000.
                if (mPtsOffsetUs == PTS_NOT_SET) {
                    mPtsOffsetUs = chunk.ptsUs - framesToUs(mFramesWritten);
                }
            }
            // Stream-mode AudioTrack.write blocks until there is room, so it runs outside mLock to
            // keep write, pause and the getters from stalling.
            int written = track.write(chunk.data, 0, chunk.data.length);
            synchronized (mLock) {
                // Frames count only if the same track is still current; if init replaced it
                // meanwhile, its counters were already reset.
                if (written > 0 && track == mAudioTrack && mFrameSize > 0) {
                    // Example: 4096 bytes in stereo is 4096 / 4 = 1024 frames.
                    mFramesWritten += written / mFrameSize;
                }
            }
        }
    }

    private long framesToUs(long frames) {
        // Example: 22050 frames at 44100 Hz is 500000 µs; returns 0 while the sample rate is
        // unknown.
        return mSampleRate > 0 ? frames * 1000000L / mSampleRate : 0;
    }

    private long bytesToUs(long bytes) {
        return mFrameSize > 0 ? framesToUs(bytes / mFrameSize) : 0;
    }

    /**
     * 放进播放队列
     */
    public void write(ByteBuffer data, long ptsUs) {
        Chunk chunk = new Chunk();
        // Copies all remaining bytes and moves data's position to its limit, so the caller can
        // release its buffer right away.
        chunk.data = new byte[data.remaining()];
        data.get(chunk.data);
        chunk.ptsUs = ptsUs;
        synchronized (mLock) {
            mQueue.add(chunk);
            mQueuedBytes += chunk.data.length;
            mLock.notifyAll();
        }
    }

    public void play() {
        synchronized (mLock) {
            mPlaying = true;
            if (mAudioTrack != null) {
                // If no track exists yet, mPlaying still records the request, so a later init
                // starts the new track.
                mAudioTrack.play();
            }
            mLock.notifyAll();
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * @param flush 同时丢掉还没播的数据（跳转时）
     */
    public void pause(boolean flush) {
        // Pausing the track first matters, because AudioTrack.flush has no effect on a track that
        // is playing.
        synchronized (mLock) {
            mPlaying = false;
            if (mAudioTrack != null) {
                mAudioTrack.pause();
            }
            if (flush) {
                flushLocked();
            }
        }
    }

    public void flush() {
        synchronized (mLock) {
            flushLocked();
        }
    }

    /**
     * Caller must hold mLock. Written-but-unplayed audio is dropped and the clock anchor cleared,
     * so the next chunk re-anchors time.
     */
    private void flushLocked() {
        mQueue.clear();
        mQueuedBytes = 0;
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
        mFramesWritten = 0;
        mPtsOffsetUs = PTS_NOT_SET;
    }

    public void stop() {
        synchronized (mLock) {
            mPlaying = false;
            // The pause comes before flushLocked so the track flush takes effect; stop follows.
            if (mAudioTrack != null) {
                mAudioTrack.pause();
            }
            flushLocked();
            if (mAudioTrack != null) {
                mAudioTrack.stop();
            }
        }
    }

    private void releaseTrack() {
        if (mAudioTrack != null) {
            try {
                // stop throws IllegalStateException on a track that was never initialized; release
                // still runs afterwards.
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "AudioTrack stop: " + e.getMessage());
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    public void stopAndRelease() {
        synchronized (mLock) {
            mPlaying = false;
            // Setting mReleased and notifying lets a waiting writer exit; the interrupt after the
            // lock also covers a writer inside wait.
            mReleased = true;
            mQueue.clear();
            mQueuedBytes = 0;
            releaseTrack();
            mLock.notifyAll();
        }
        if (mWriterThread != null) {
            mWriterThread.interrupt();
            mWriterThread = null;
        }
    }

    /**
     * 正在播放的音频的媒体时间；还没有数据时为 PTS_NOT_SET
     */
    public long getCurrentPresentationTimeUs() {
        synchronized (mLock) {
            if (mAudioTrack == null || mPtsOffsetUs == PTS_NOT_SET) {
                return PTS_NOT_SET;
            }
            // The playback head is an unsigned 32-bit count; masking keeps it positive past 2^31
            // frames.
            long played = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            // Example: offset 1500000 plus 44100 frames played at 44100 Hz gives 2500000 µs.
            return mPtsOffsetUs + framesToUs(played);
        }
    }

    /**
     * 还在队列里、没写进 AudioTrack 的时长
     */
    public long getQueueBufferTimeUs() {
        synchronized (mLock) {
            return bytesToUs(mQueuedBytes);
        }
    }

    /**
     * 已写进 AudioTrack、还没播出的时长
     */
    public long getPlaybackBufferTimeUs() {
        synchronized (mLock) {
            if (mAudioTrack == null) {
                return 0;
            }
            long played = mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            // max clamps to 0 when the written count was reset below the head, for example right
            // after a flush.
            return framesToUs(Math.max(0, mFramesWritten - played));
        }
    }

    /**
     * @param level 音量 0~100
     */
    public void setVolume(int level) {
        synchronized (mLock) {
            // Clamped to 0–100, then scaled: 150 gives 1.0 and 40 gives 0.4.
            mVolume = Math.max(0, Math.min(100, level)) / 100f;
            applyVolume();
        }
    }

    public void setAudioMute(boolean mute) {
        synchronized (mLock) {
            mMute = mute;
            applyVolume();
        }
    }

    private void applyVolume() {
        if (mAudioTrack != null) {
            // Mute sends 0 without losing mVolume, so unmuting restores the level.
            mAudioTrack.setVolume(mMute ? 0f : mVolume);
        }
    }

    /**
     * DJ混音素材：歌曲信息与两段素材
     */
    public void initDJMaterials(SVDJMusicInfoEntity musicInfo, SVDJMaterailMessage material1, SVDJMaterailMessage material2) {
        synchronized (mLock) {
            mDJMusicInfo = musicInfo;
            mDJMaterial1 = material1;
            mDJMaterial2 = material2;
        }
    }

    public void enableDJEffect(boolean enable) {
        synchronized (mLock) {
            // Enabling has no effect until initDJMaterials has supplied music info.
            mDJEnabled = enable && mDJMusicInfo != null;
        }
    }

    public boolean isDJEffectEnabled() {
        synchronized (mLock) {
            return mDJEnabled;
        }
    }

    public void setAudioEffectType(int type) {
        synchronized (mLock) {
            mAudioEffectType = type;
        }
    }

    public int getAudioEffectType() {
        synchronized (mLock) {
            return mAudioEffectType;
        }
    }

    public void setAudioEffectList(ArrayList<EffectParam> effectList) {
        synchronized (mLock) {
            mAudioEffectList.clear();
            if (effectList != null) {
                mAudioEffectList.addAll(effectList);
            }
        }
    }

    /**
     * 记下 path 这首DJ音乐的开始时间，返回之前记下的（没有时为0）
     */
    public long getAndSetAudioDJStartTime(String path, int time) {
        synchronized (mLock) {
            // time is widened to long; put returns the previous value for this path.
            Long old = mDJStartTimes.put(path, (long) time);
            return old == null ? 0 : old;
        }
    }
}
