package com.zaltatro.collegeshortvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.zaltatro.common.player.duanku.VideoPlayerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video engine's native side (VideoPlayerNative, in the beauty, session and liveplayer
 * libraries that a phone loads from the APK), which this host lacks. The host's loader takes those
 * libraries as loaded (robolectric.properties instruments their loader's package, whose
 * loadLibrary calls Robolectric passes over), and this plays in their place, with no picture: it
 * opens the address it is given, reads the video's size and duration from the file with
 * metadata-extractor, plays as the clock moves and reports through the callbacks that the code
 * sets, as the engine does: prepared, first frame, seek, completion, and a connect error for an
 * address that doesn't answer. Its threads end with the app, as the engine's do with a phone's
 * process: the host lets the openings on their way finish before it clears the main thread's queue
 * (HostFxApplication.onTerminate), so that no report reaches the next test's app.
 */
@Implements(VideoPlayerNative.class)
public class HostVideoEngine {
    private static final int PREPARED = 1, COMPLETE = 3, SEEK_COMPLETE = 4, ERROR = 5, FIRST_FRAME = 10;
    private static final int CONNECT_FAILED = 3, STREAM_INFO_ERROR = 11;
    private static final int STOPPED = 0, OPENING = 1, READY = 2, PLAYING = 3, PAUSED = 4;
    private static final Set<Thread> OPENINGS = ConcurrentHashMap.newKeySet();

    @RealObject
    private VideoPlayerNative player;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable end = this::complete;
    private volatile int status = STOPPED;
    private volatile int opened;
    private int width, height;
    private long duration, position, startedAt;
    private boolean rendered;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup() {
        player.mNativeContext = 1;
    }

    /** PlayController's PlayerParam (path, startMs) or VideoPlayer's PlayParams (a, b). */
    @Implementation
    protected void _setDataSource(Object params) {
        boolean own = ReflectionHelpers.hasField(params.getClass(), "path");
        String address = ReflectionHelpers.getField(params, own ? "path" : "a");
        long start = ReflectionHelpers.getField(params, own ? "startMs" : "b");
        clock.removeCallbacks(end);
        status = OPENING;
        int open = ++opened;
        Thread opening = new Thread(() -> {
            try {
                open(address, start, open);
            } finally {
                OPENINGS.remove(Thread.currentThread());
            }
        }, "video-engine");
        OPENINGS.add(opening);
        opening.start();
    }

    /** Waits for the openings on their way: their reports go to the main thread's queue, which the host clears. */
    static void finishOpenings() throws InterruptedException {
        for (Thread opening : new ArrayList<Thread>(OPENINGS)) {
            opening.join(10000);
        }
    }

    private void open(String address, long start, int open) {
        Metadata metadata;
        try (InputStream in = address.contains("://") ? new URL(address).openStream() : new FileInputStream(new File(address))) {
            metadata = ImageMetadataReader.readMetadata(in);
        } catch (java.io.IOException e) {
            post(open, ERROR, CONNECT_FAILED, 0);
            return;
        } catch (Exception e) {
            post(open, ERROR, STREAM_INFO_ERROR, 0);
            return;
        }
        Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
        Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
        if (movie == null || video == null || !movie.containsTag(Mp4Directory.TAG_DURATION)) {
            post(open, ERROR, STREAM_INFO_ERROR, 0);
            return;
        }
        synchronized (this) {
            duration = movie.getLongObject(Mp4Directory.TAG_DURATION) * 1000 / movie.getLongObject(Mp4Directory.TAG_TIME_SCALE);
            width = video.getInteger(Mp4VideoDirectory.TAG_WIDTH);
            height = video.getInteger(Mp4VideoDirectory.TAG_HEIGHT);
            position = Math.min(start, duration);
            rendered = false;
        }
        if (open == opened) {
            status = READY;
            post(open, PREPARED, width, height);
        }
    }

    /** Into the code's callback, as the engine posts from its threads: an opening replaced since is dropped. */
    private void post(int open, int what, int arg1, int arg2) {
        if (open == opened) {
            if (what == ERROR) {
                status = STOPPED;
            }
            ReflectionHelpers.callStaticMethod(VideoPlayerNative.class, "postEventFromNative",
                    ClassParameter.from(Object.class, player), ClassParameter.from(int.class, what),
                    ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2));
        }
    }

    @Implementation
    protected synchronized void startPlay() {
        if (status == READY || status == PAUSED) {
            status = PLAYING;
            startedAt = SystemClock.uptimeMillis();
            clock.postDelayed(end, duration - position);
            if (!rendered) {
                rendered = true;
                post(opened, FIRST_FRAME, 0, 0);
            }
        }
    }

    @Implementation
    protected synchronized void pausePlay() {
        if (status == PLAYING) {
            position = getPlayPositionMs();
            status = PAUSED;
            clock.removeCallbacks(end);
        }
    }

    @Implementation
    protected synchronized void seekTo(int offset) {
        if (status >= READY) {
            position = Math.max(0, Math.min(offset, duration));
            if (status == PLAYING) {
                startedAt = SystemClock.uptimeMillis();
                clock.removeCallbacks(end);
                clock.postDelayed(end, duration - position);
            }
            post(opened, SEEK_COMPLETE, 0, 0);
        }
    }

    private synchronized void complete() {
        if (status == PLAYING) {
            position = duration;
            status = STOPPED;
            post(opened, COMPLETE, 0, 0);
        }
    }

    @Implementation
    protected synchronized long getPlayPositionMs() {
        return status == PLAYING ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    protected synchronized long getPlayDurationMs() {
        return duration;
    }

    @Implementation
    protected synchronized int getVideoWidth() {
        return width;
    }

    @Implementation
    protected synchronized int getVideoHeight() {
        return height;
    }

    @Implementation
    protected int getPlayStatus() {
        return status;
    }

    @Implementation
    protected synchronized void _stopPlay() {
        clock.removeCallbacks(end);
        opened++;
        status = STOPPED;
        position = 0;
    }

    @Implementation
    protected void release() {
        _stopPlay();
        player.mNativeContext = 0;
    }

    @Implementation
    protected void setVolume(float volume) {
    }

    @Implementation
    protected boolean initNewRender(Surface surface, int screenWidth, int screenHeight) {
        return surface != null;
    }

    @Implementation
    protected void releaseNewRender() {
    }
}
