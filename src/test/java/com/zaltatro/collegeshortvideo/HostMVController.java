/*
 * Tracks the accompaniment player and the recorder separately on the uptime clock. Play positions
 * come from playSince, which is -1 when stopped, and record positions come from recordSince scaled
 * by the speed's TIMELINE factor. All timed work goes to one main-looper handler, and several
 * methods clear it entirely: the accompaniment's end, the song end during recording, and the
 * half-second rewrite of the segment. Engine events go back through MVController's static
 * postEventFromNative with the object that native_setup stored.
 */
package com.zaltatro.collegeshortvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the media engine's recorder (native library "session"): MVController's native
 * methods. A recording runs on the phone's clock; the accompaniment's position moves with it at the
 * chosen speed, and its end completes the recording as the engine's player does. Stopping writes the
 * segment with the served ffmpeg, and the segment file grows every half second while the recording
 * runs, as the engine's muxer writes it: the picture is ffmpeg's moving test pattern in the recording's
 * size and frame rate (the camera's frames reach the engine as GL textures, which this host's GL
 * stand-in does not draw), the sound is the accompaniment from its start position, or silence for
 * the microphone (Robolectric's microphone records silence). checkFormat probes a file with ffprobe.
 */
@Implements(MVController.class)
public class HostMVController {

    /** The final video's length for each recorded second, by speed (SPEED_NORMAL ... SPEED_QUARTER). */
    private static final double[] TIMELINE = {1, 0.25, 0.5, 2, 4};

    /**
     * Period of muxSoFar, which rewrites the whole segment so far each time rather than appending.
     */
    private static final long MUX_INTERVAL_MS = 500;

    private final Handler events = new Handler(Looper.getMainLooper());
    private final Runnable songEnd = this::playbackEnded;
    private Object weakThis;
    private int speed;
    private String playPath;
    private long playStartMs;
    private long playPositionMs;
    /**
     * Uptime when the accompaniment began playing, or -1 while it is not playing; position and
     * status both test it.
     */
    private long playSince = -1;
    /**
     * Parameters of the recording under way, or null when none is; the position getter and the
     * periodic writer check it.
     */
    private VideoRecordParam recording;
    private long recordSince;
    private long recordPositionMs;

    @Implementation
    protected void native_setup(Object weakThis) {
        this.weakThis = weakThis;
    }

    @Implementation
    protected void _setPlaySource(String path, long startMs) {
        playPath = path;
        playStartMs = startMs;
        playPositionMs = startMs;
        playSince = -1;
        post(MVController.MEDIA_PREPARED, 0, 0);
    }

    @Implementation
    protected void _startPlay() {
        // A second start while playing is ignored, so only one end is scheduled.
        if (playPath != null && playSince < 0) {
            playSince = SystemClock.uptimeMillis();
            long left = durationMs(playPath) - playPositionMs;
            // A fresh method reference each time, so removeCallbacks(songEnd) does not reach it;
            // only clearing the whole handler does.
            events.postDelayed(this::playbackEnded, Math.max(0, left));
        }
    }

    @Implementation
    protected void _pausePlay() {
        playPositionMs = _getPlayPositionMs();
        playSince = -1;
        // Clears every pending callback on the handler: the play end, and also the recording's
        // song end and periodic write.
        events.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected void _seekTo(int msec) {
        // Read before pausing, since _pausePlay sets playSince to -1.
        boolean playing = playSince >= 0;
        _pausePlay();
        // Not clamped, so a seek past the end makes _startPlay post the end with no delay.
        playPositionMs = msec;
        post(MVController.MEDIA_SEEK_COMPLETE, 0, 0);
        if (playing) {
            _startPlay();
        }
    }

    @Implementation
    protected void _stopPlay() {
        _pausePlay();
        // Rewinds to the start position given with the source, not to zero.
        playPositionMs = playStartMs;
    }

    @Implementation
    protected void _startRecord(VideoRecordParam param) {
        recording = param;
        recordSince = SystemClock.uptimeMillis();
        recordPositionMs = param.startMs;
        // Prepare is posted before start, so the listener receives them in that order.
        post(MVController.MEDIA_PREPARE_RECORD, 0, 0);
        post(MVController.MEDIA_START_RECORD, 0, 0);
        scheduleSongEnd();
        events.postDelayed(this::muxSoFar, MUX_INTERVAL_MS);
    }

    /** The accompaniment's end, at the speed in force, for the recording under way. */
    private void scheduleSongEnd() {
        // Removing first means a speed change replaces the pending end instead of adding a second
        // one.
        events.removeCallbacks(songEnd);
        if (recording != null && !TextUtils.isEmpty(recording.accompany)) {
            long left = durationMs(recording.accompany) - _getRecordPositionMs();
            // Timeline time left becomes wall time by dividing by the speed factor: 8000 ms left
            // at factor 2 ends after 4000 ms, and at 0.25 after 32000 ms.
            events.postDelayed(songEnd, Math.max(0, (long) (left / TIMELINE[speed])));
        }
    }

    private void muxSoFar() {
        if (recording != null) {
            // The length is on the recording's timeline: 3 s of wall time at factor 0.5 gives 1500
            // ms.
            writeSegment(recording, _getRecordPositionMs() - recording.startMs);
            events.postDelayed(this::muxSoFar, MUX_INTERVAL_MS);
        }
    }

    @Implementation
    protected void _pauseRecord() {
        // A pause writes the segment on the calling thread before returning.
        _stopRecord(true);
    }

    @Implementation
    protected void _stopRecord(boolean sync) {
        if (recording == null) {
            return;
        }
        // Captured before recording is cleared, because afterwards _getRecordPositionMs answers
        // this stored value instead of the clock.
        recordPositionMs = _getRecordPositionMs();
        final VideoRecordParam param = recording;
        final long lengthMs = recordPositionMs - param.startMs;
        recording = null;
        // Stops the periodic writer and any pending song end, so no late event follows the stop.
        events.removeCallbacksAndMessages(null);
        Runnable write = () -> writeSegment(param, lengthMs);
        if (sync) {
            write.run();
        } else {
            // An asynchronous stop writes on its own thread, so the file may still be incomplete
            // when this returns.
            new Thread(write, "recorder").start();
        }
    }

    @Implementation
    protected void _releaseRecordVideo() {
    }

    @Implementation
    protected void _setPlaySpeed(int speed) {
        // Any index outside TIMELINE falls back to 0, the normal speed; 7 becomes 0.
        this.speed = speed >= 0 && speed < TIMELINE.length ? speed : 0;
        // The wall time to the song's end depends on the speed, so it is worked out again.
        scheduleSongEnd();
    }

    @Implementation
    protected void _setHeadsetMode(int mode) {
    }

    @Implementation
    protected void _isAccompanyRecMode(boolean accompany) {
    }

    @Implementation
    protected void _release() {
        // Drops the recording without writing its segment.
        recording = null;
        _pausePlay();
    }

    @Implementation
    protected long _getPlayPositionMs() {
        return playSince < 0 ? playPositionMs : playPositionMs + SystemClock.uptimeMillis() - playSince;
    }

    @Implementation
    protected long _getRecordPositionMs() {
        if (recording == null) {
            return recordPositionMs;
        }
        // Start plus elapsed uptime times the current factor: start 1000 with 2000 ms elapsed at
        // 0.25 gives 1500.
        return recording.startMs + (long) ((SystemClock.uptimeMillis() - recordSince) * TIMELINE[speed]);
    }

    @Implementation
    protected long _getPlayDurationMs() {
        return playPath == null ? 0 : durationMs(playPath);
    }

    @Implementation
    protected int _getPlayStatus() {
        return playSince >= 0 ? 3 : 0;
    }

    @Implementation
    protected int _getRecordStatus() {
        return recording != null ? 2 : 0;
    }

    @Implementation
    protected int _getVideoWidth() {
        return recording != null ? recording.videoWidth : 0;
    }

    @Implementation
    protected int _getVideoHeight() {
        return recording != null ? recording.videoHeight : 0;
    }

    @Implementation
    protected void _renderFrame(int textureId, float[] matrix, long timestampNs) {
    }

    @Implementation
    protected static int _checkFormat(String path) {
        JSONObject probe = HostFFmpegCmd.probe(path);
        // Checks run in order: failed probe, then no video stream, then no audio stream.
        if (probe == null) {
            return MVController.CHECK_FAILED;
        }
        if (HostFFmpegCmd.stream(probe, "video") == null) {
            return MVController.CHECK_NO_VIDEO;
        }
        return HostFFmpegCmd.stream(probe, "audio") == null ? MVController.CHECK_NO_AUDIO : MVController.CHECK_OK;
    }

    private void playbackEnded() {
        // Clears only the play state and reports completion; a running recording is not stopped
        // here.
        playSince = -1;
        post(MVController.MEDIA_PLAYBACK_COMPLETE, 0, 0);
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(MVController.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    private static long durationMs(String path) {
        return HostFFmpegCmd.durationMs(HostFFmpegCmd.probe(path));
    }

    private static void writeSegment(VideoRecordParam param, long lengthMs) {
        // Nothing is written for a zero or negative length, or without a destination.
        if (lengthMs <= 0 || param.destPath == null) {
            return;
        }
        // Locale.US keeps the decimal point a dot: 2500 ms becomes 2.500.
        String seconds = String.format(Locale.US, "%.3f", lengthMs / 1000.0);
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", String.format(Locale.US,
                "testsrc2=size=%dx%d:rate=%d", param.videoWidth, param.videoHeight, param.v_fps)));
        // The song is used only if it names an existing file; otherwise silence is the second
        // input, so -map 1:a finds audio either way.
        boolean music = !TextUtils.isEmpty(param.accompany) && new File(param.accompany).isFile();
        if (music) {
            // -ss before -i starts the song at the recording's start position.
            args.addAll(Arrays.asList("-ss", String.format(Locale.US, "%.3f", param.startMs / 1000.0), "-i", param.accompany));
        } else {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo"));
        }
        // apad pads the audio with silence, so a song shorter than the length still lasts until -t
        // cuts both streams. -g is at least 1 even when gopSize is 0 or negative.
        args.addAll(Arrays.asList("-map", "0:v", "-map", "1:a", "-af", "apad", "-t", seconds, "-c:v", "libx264",
                "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-g", String.valueOf(Math.max(1, param.gopSize)),
                "-c:a", "aac", "-ar", "44100", "-ac", "2", "-f", "mp4", param.destPath));
        HostFFmpegCmd.ffmpeg(args.toArray(new String[0]));
    }
}
