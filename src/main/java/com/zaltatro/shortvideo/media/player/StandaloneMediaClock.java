/*
 * Clock that maps elapsed system time onto media time. startAt ties a media time to the current
 * elapsed realtime, and the current time is that media time plus the time elapsed since.
 * startAtIncrase only ever moves the clock forward. Every method that reads or sets the anchor is
 * synchronized.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.SystemClock;

/**
 * 播放时钟：从某个媒体时间开始按系统时间走，音频时间可把它往前校正
 */
public class StandaloneMediaClock {

    private long mStartMediaTimeUs;
    private long mStartRealtimeUs;

    public StandaloneMediaClock() {
        startAt(0);
    }

    private static long nowUs() {
        // The millisecond reading is scaled to microseconds, so the clock advances in steps of
        // 1000 µs.
        return SystemClock.elapsedRealtime() * 1000L;
    }

    /**
     * 从 mediaTimeUs 开始计时；无效时间（Long.MIN_VALUE / MAX_VALUE）按0处理
     */
    public synchronized void startAt(long mediaTimeUs) {
        if (mediaTimeUs == Long.MIN_VALUE || mediaTimeUs == Long.MAX_VALUE) {
            mediaTimeUs = 0;
        }
        mStartMediaTimeUs = mediaTimeUs;
        mStartRealtimeUs = nowUs();
    }

    /**
     * 只在 mediaTimeUs 比时钟当前时间靠后时校正过去，时钟不会往回走
     */
    public synchronized void startAtIncrase(long mediaTimeUs) {
        if (mediaTimeUs > getCurrentTimeUs()) {
            startAt(mediaTimeUs);
        }
    }

    public synchronized long getCurrentTimeUs() {
        // For example, a clock started at 5,000,000 µs reads 5,200,000 µs 200 ms later.
        return mStartMediaTimeUs + (nowUs() - mStartRealtimeUs);
    }

    /**
     * ptsUs 距时钟当前时间还有多久（为负表示已经晚了）
     */
    public long getOffsetFrom(long ptsUs) {
        return ptsUs - getCurrentTimeUs();
    }
}
