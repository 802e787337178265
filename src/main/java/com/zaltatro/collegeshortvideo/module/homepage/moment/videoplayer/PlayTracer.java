/*
 * Measures one opus's playback for analytics, counting stalled intervals and played time, then
 * reports a stall event and a success or failure event. Two timers alternate: markPlaying opens a
 * stall interval that recordStall closes, and markBuffering opens a played interval that
 * endBuffering closes into playedTime. start opens a stall interval for the initial load,
 * onFirstFrame turns it into played time, and VideoPresenter's info codes switch between the two
 * afterwards. A non-empty opusId gates reporting, and finish(true) clears it until the next start.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayTracer {

    /**
     * Intervals shorter than this are not counted as stalls.
     */
    private final int stallThresholdMs = 2000;
    private boolean buffering;
    private long bufferStart;
    private int playedTime;
    private boolean playing;
    private long playStart;
    /**
     * Durations in ms of counted stalls since start, joined with dashes when reported.
     */
    private List<Long> stallTimes = new ArrayList<>();
    private String videoTitle;
    private String videoSize;
    private String opusId;
    private int videoDuration;

    private PlayTracer() {
    }

    public static PlayTracer getInstance() {
        return Holder.INSTANCE;
    }

    public void start(String title, String id, int duration, int sizeBytes) {
        this.videoTitle = title;
        this.opusId = id;
        // Megabytes with two decimals, e.g. 5242880 bytes gives "5.00".
        this.videoSize = String.format("%.2f", (float) sizeBytes / 1048576f);
        this.videoDuration = duration;
        stallTimes.clear();
        markPlaying();
        // Closes any played interval left from the previous opus before playedTime is reset below.
        endBuffering();
        playedTime = 0;
    }

    public void onFirstFrame() {
        // Load time from start to the first frame counts as a stall once it reaches 2000 ms.
        recordStall();
        markBuffering();
    }

    public void finish(boolean cleanId) {
        if (!TextUtils.isEmpty(opusId)) {
            boolean hasStall = reportStalls();
            // Adds the open played interval without closing it, so playedTime includes time up to
            // now.
            accumulatePlayed();
            // Failure when stalls were counted and at most 500 ms was played; e.g. a 3000 ms load
            // then 300 ms played reports failure, while 600 ms played reports success.
            if (playedTime <= 500 && hasStall) {
                // 播放失败
                int playDuration;
                // Played time is capped at videoDuration only when a positive duration is known.
                if (videoDuration > 0) {
                    playDuration = Math.min(playedTime, videoDuration);
                } else {
                    playDuration = playedTime;
                }
                if (DebugLog.debug) {
                    DebugLog.infoTag("VideoTrace","卡顿导致播放失败,id:" + opusId + "duration:" + videoDuration + " playedTime:" + playDuration);
                }
                BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event14531)
                        .setSvar1Value(videoTitle).setSvar2Value("卡顿导致播放失败")
                        .setSvar4Value(videoSize)
                        .setSptType(Integer.toString(playDuration))
                        .setStatType(Integer.toString(videoDuration))
                        .setScidAlbumId(opusId));
            } else if (playedTime > 0) {
                int play;
                if (videoDuration > 0) {
                    play = Math.min(playedTime, videoDuration);
                } else {
                    play = playedTime;
                }
                if (DebugLog.debug) {
                    DebugLog.infoTag("VideoTrace","播放成功,id:" + opusId + " playedTime:" + play);
                }
                BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event14530)
                        .setSvar1Value(videoTitle)
                        .setSvar4Value(videoSize)
                        .setSptType(Integer.toString(play))
                        .setStatType(Integer.toString(videoDuration))
                        .setScidAlbumId(opusId));
            }
            // Clearing opusId turns later finish, reportError, pauseTiming and startTiming calls
            // into no-ops until start runs again.
            if (cleanId) {
                videoDuration = 0;
                videoTitle = "";
                opusId = null;
            }
        }
    }

    public void reportError(int what, int extra) {
        if (!TextUtils.isEmpty(opusId)) {
            // Stalls are reported first; the error event carries the codes as "what-extra", e.g.
            // what 5 and extra 2 give "5-2".
            reportStalls();
            accumulatePlayed();
            int play;
            if (videoDuration > 0) {
                play = Math.min(playedTime, videoDuration);
            } else {
                play = playedTime;
            }
            BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event14531)
                    .setSvar1Value(videoTitle).setSvar2Value(what + "-" + extra)
                    .setSvar4Value(videoSize)
                    .setSptType(Integer.toString(play))
                    .setStatType(Integer.toString(videoDuration))
                    .setScidAlbumId(opusId));
            if (DebugLog.debug) {
                DebugLog.infoTag("VideoTrace","播放失败,id:" + opusId + " what:" + what + " extra:" + extra + " playedTime:" +
                        play);
            }
        }
    }

    public void pauseTiming() {
        if (!TextUtils.isEmpty(opusId)) {
            endBuffering();
        }
    }

    public void startTiming() {
        if (!TextUtils.isEmpty(opusId)) {
            markBuffering();
        }
    }

    /**
     * Used by VideoPresenter on info code 0: closes the played interval and opens a stall
     * interval.
     */
    public void onBufferingEnd() {
        endBuffering();
        markPlaying();
    }

    /**
     * Used on info code 1: closes the stall interval, counting it if long enough; endBuffering
     * only adds time if a played interval is still open.
     */
    public void onPlaybackPause() {
        recordStall();
        endBuffering();
    }

    private void markPlaying() {
        playing = true;
        playStart = SystemClock.elapsedRealtime();
    }

    private void recordStall() {
        if (!playing) {
            return;
        }
        playing = false;
        long stallTime = SystemClock.elapsedRealtime() - playStart;
        if (stallTime >= stallThresholdMs) {
            stallTimes.add(stallTime);
        }
    }

    private void markBuffering() {
        buffering = true;
        bufferStart = SystemClock.elapsedRealtime();
    }

    private void endBuffering() {
        if (!buffering) {
            return;
        }
        buffering = false;
        // Like accumulatePlayed, adds the time since the last markBuffering only while a played
        // interval is open.
        playedTime += SystemClock.elapsedRealtime() - bufferStart;
    }

    private boolean reportStalls() {
        if (!TextUtils.isEmpty(opusId)) {
            // A stall still open at report time is counted too, without closing it.
            if (playing) {
                long stallTime = SystemClock.elapsedRealtime() - playStart;
                if (stallTime >= stallThresholdMs) {
                    stallTimes.add(stallTime);
                }
            }
            if (stallTimes.size() > 0) {
                List<Long> copy = new ArrayList<>();
                copy.addAll(stallTimes);
                // E.g. stalls of 2500 and 3100 ms give "2500-3100"; the count field carries the
                // number of stalls.
                String jackTime = "";
                for (int i = 0; i < copy.size(); i++) {
                    jackTime += copy.get(i) + (i + 1 == copy.size() ? "" : "-");
                }
                // 卡顿上报
                BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.event14532)
                        .setSvar1Value(videoTitle).setSvar2Value(jackTime)
                        .setSvar4Value(videoSize)
                        .setSptType(Integer.toString(stallTimes.size()))
                        .setStatType(Integer.toString(videoDuration))
                        .setScidAlbumId(opusId));
                if (DebugLog.debug) {
                    DebugLog.infoTag("VideoTrace","卡顿上报, id:" + opusId + " jackTime:" + jackTime + " jackTimes:" + stallTimes.size());
                }
                // Tells finish that stalls were reported, which with little played time marks a
                // failure.
                return true;
            }
        }
        return false;
    }

    private void accumulatePlayed() {
        if (buffering) {
            playedTime += SystemClock.elapsedRealtime() - bufferStart;
        }
    }

    /**
     * The holder class creates the instance once, on the first getInstance call.
     */
    private static class Holder {
        private static final PlayTracer INSTANCE = new PlayTracer();
    }
}
