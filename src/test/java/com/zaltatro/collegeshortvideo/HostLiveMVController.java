/*
 * Keeps the preview player's state in Java. _setPlaySource probes the duration and enters the
 * prepared state. startPlay and pausePlay then move between playing and paused, with the position
 * worked out from the uptime clock, and seekTo clamps and restarts. One end callback on a
 * main-looper handler fires when the time left runs out, and each change is reported through
 * MVController's static postEventFromNative with the real controller.
 */
package com.zaltatro.collegeshortvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.common.player.liveplayer.mvplayer.MVController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the media engine's player in liveplayer's MVController (native library
 * "liveplayer"), the effects page's preview: it plays its source on the phone's clock for the
 * duration that ffprobe reads from the file, and reports prepared, seek and completion as the
 * engine does. The effects themselves are the renderer's (GL), which this host lacks: none is drawn.
 */
@Implements(MVController.class)
public class HostLiveMVController {
    /**
     * The first three are event codes sent through post; the next four are the states
     * getPlayStatus returns.
     */
    private static final int PREPARED = 1, PLAYBACK_COMPLETE = 3, SEEK_COMPLETE = 4;
    private static final int STATUS_IDLE = 0, STATUS_PREPARED = 2, STATUS_PLAYING = 3, STATUS_PAUSE = 4;

    @RealObject
    private MVController controller;
    private final Handler events = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks(end) cancels exactly the completion that startPlay
     * scheduled.
     */
    private final Runnable end = this::playbackEnded;
    private int status = STATUS_IDLE;
    private long durationMs;
    private long positionMs;
    private long playSince;

    @Implementation
    protected void native_setup(Object controller, int unsupportedSampleRates) {
        ReflectionHelpers.setField(this.controller, "mNativeContext", 1L);
    }

    @Implementation
    protected void _setPlaySource(String path, long startMs) {
        // Drops a pending completion of an earlier source so it cannot fire for this one.
        events.removeCallbacks(end);
        durationMs = HostFFmpegCmd.durationMs(HostFFmpegCmd.probe(path));
        positionMs = startMs;
        status = STATUS_PREPARED;
        post(PREPARED);
    }

    @Implementation
    protected void startPlay() {
        if (status == STATUS_PREPARED || status == STATUS_PAUSE) {
            status = STATUS_PLAYING;
            playSince = SystemClock.uptimeMillis();
            // The end is due after the time left: duration 10000 and position 4000 give 6000 ms,
            // and max keeps it non-negative. A second call while playing does nothing, so no
            // second end is posted.
            events.postDelayed(end, Math.max(0, getPlayDurationMs() - positionMs));
        }
    }

    @Implementation
    protected void pausePlay() {
        if (status == STATUS_PLAYING) {
            // Read before the state changes, since getPlayPositionMs counts elapsed time only
            // while playing.
            positionMs = getPlayPositionMs();
            status = STATUS_PAUSE;
            events.removeCallbacks(end);
        }
    }

    @Implementation
    protected void seekTo(int position) {
        if (status != STATUS_IDLE) {
            boolean playing = status == STATUS_PLAYING;
            pausePlay();
            // Seeking to 12000 in a 10000 ms source lands at 10000, and the restart then posts the
            // end at once.
            positionMs = Math.max(0, Math.min(position, getPlayDurationMs()));
            if (playing) {
                startPlay();
            }
            post(SEEK_COMPLETE);
        }
    }

    @Implementation
    protected void _stopPlay() {
        events.removeCallbacks(end);
        status = STATUS_IDLE;
        positionMs = 0;
    }

    @Implementation
    protected void release() {
        _stopPlay();
    }

    @Implementation
    protected int getPlayStatus() {
        return status;
    }

    @Implementation
    protected long getPlayPositionMs() {
        // Stored position plus time since playSince, capped at the duration: 2000 plus 1500
        // elapsed gives 3500.
        return status == STATUS_PLAYING ? Math.min(positionMs + SystemClock.uptimeMillis() - playSince, getPlayDurationMs()) : positionMs;
    }

    @Implementation
    protected long getPlayDurationMs() {
        return durationMs;
    }

    private void playbackEnded() {
        positionMs = getPlayDurationMs();
        // Back to prepared at the end, so startPlay without a seek completes again at once.
        status = STATUS_PREPARED;
        post(PLAYBACK_COMPLETE);
    }

    private void post(int what) {
        ReflectionHelpers.callStaticMethod(MVController.class, "postEventFromNative",
                ClassParameter.from(Object.class, controller), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
    }
}
