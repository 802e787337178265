/*
 * Measures frame rate through Choreographer on the main thread. Each frame, doFrame advances a
 * rolling window that reports fps to a listener about once per interval, and it also advances
 * every registered FrameSample. Callers bracket a span by registering a sample with addSample and
 * reading it back with removeSample. After the first callback is posted, doFrame keeps itself
 * registered by reposting on every frame.
 */
package com.zaltatro.common.app.monitor.frame;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.zaltatro.common.app.monitor.DebugChecks;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FrameMonitor implements Choreographer.FrameCallback {

    private Choreographer choreographer;

    private long lastFrameTime = 0;
    private int frameCount = 0;
    private int intervalMillis = 1000;

    private FrameListener listener;
    /**
     * A plain HashMap that doFrame iterates on the main thread, so addSample and removeSample
     * belong on that thread too.
     */
    private Map<String, FrameSample> samples = new HashMap<>();

    FrameMonitor() {
        // Choreographer.getInstance returns the choreographer of the calling thread's looper,
        // which is why construction must run on the main thread.
        DebugChecks.checkMainThread();
        this.choreographer = Choreographer.getInstance();
    }

    private static class FrameMonitorHolder {
        final static FrameMonitor INSTANCE = new FrameMonitor();
    }

    public static FrameMonitor getInstance() {
        return FrameMonitorHolder.INSTANCE;
    }

    /**
     * add a frame sample
     *
     * @param key         unique
     * @param sampleItem
     */
    public void addSample(String key, FrameSample sampleItem) {
        if (key == null || sampleItem == null) {
            throw new NullPointerException("key or sampleItem cannot be null object");
        }
        // A duplicate key replaces the earlier sample, and the earlier one is not recycled.
        samples.put(key, sampleItem);
    }

    /**
     * remove a frame sample
     *
     * @param key unique
     * @return fps and dropped frames
     */
    public int[] removeSample(String key) {
        FrameSample sampleItem = samples.remove(key);
        int[] fd;
        // An unknown key yields the neutral result of 60 fps with 0 dropped frames.
        if (sampleItem == null) {
            fd = new int[]{60, 0};
        } else {
            int fps = sampleItem.getFps();
            int drop = sampleItem.getDroppedFrames();
            // Values are read before recycle because recycle zeroes them and returns the object to
            // the pool; callers must not touch the sample afterwards.
            sampleItem.recycle();
            fd = new int[]{fps, drop};
        }
        return fd;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        long timeMillis = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        long cur = System.currentTimeMillis();
        // The first frame only sets the baseline time; counting starts on the next frame.
        if (lastFrameTime > 0) {
            long duration = timeMillis - lastFrameTime;
            frameCount++;
            // For example, 62 frames over 1016 ms give 62000/1016 = 61, which calculateFps caps at
            // 60; the window then restarts from this frame.
            if (duration > intervalMillis) {
                if (listener != null) {
                    listener.onSample(FrameSample.calculateFps(frameCount, duration), frameCount);
                }
                lastFrameTime = timeMillis;
                frameCount = 0;
            }
        } else {
            lastFrameTime = timeMillis;
        }

        Collection<FrameSample> items = samples.values();
        for (FrameSample item : items) {
            // countFrame runs before onRendered, so the frame that sets a sample's startTime is
            // counted as well.
            item.countFrame();
            item.onRendered(timeMillis);
        }

        // Reposting keeps the callback alive; without it, monitoring stops after one frame.
        choreographer.postFrameCallback(this);
    }

    public interface FrameListener {
        void onSample(int fps, int frameCount);
    }
}
