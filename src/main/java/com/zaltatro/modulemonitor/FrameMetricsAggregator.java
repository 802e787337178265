/*
 * Records per-frame timings for windows on Android 7 (API 24) and later. add registers a
 * frame-metrics listener on a window and starts an empty list for it, and the listener appends one
 * MetricsRecord per reported frame. remove unregisters the listener and hands back that list. All
 * listeners deliver on one background HandlerThread shared by every window, so the two maps are
 * guarded by the instance lock, which both the synchronized methods and the callback take. Below
 * API 24, add does nothing and remove returns an empty list.
 */
package com.zaltatro.modulemonitor;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.FrameMetrics;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the frame timings of windows (Android 7 and later): add starts recording a window,
 * remove stops and hands back what was recorded. A frame over 16 ms (one vsync at 60 Hz) is janky.
 */
public class FrameMetricsAggregator {

    /**
     * One frame at 60 Hz is 1/60 s, rounded up to whole nanoseconds. A 17 ms frame (17,000,000 ns)
     * counts as janky; a 16.6 ms frame does not.
     */
    public static final long JANK_NANOS = 16_666_667L;

    /**
     * One drawn frame: its total time and the parts of it, in nanoseconds.
     */
    public static class MetricsRecord {
        public long totalDuration;
        public long inputDuration;
        public long animationDuration;
        public long layoutMeasureDuration;
        public long drawDuration;

        public boolean isJanky() {
            // The test is strictly greater, so a frame of exactly JANK_NANOS is not janky.
            return totalDuration > JANK_NANOS;
        }
    }

    /**
     * Holds one list per recorded window. add and remove put and take a window here and in
     * listeners together, so both maps hold the same windows.
     */
    private final Map<Window, List<MetricsRecord>> records = new HashMap<>();
    private final Map<Window, Object> listeners = new HashMap<>();
    /**
     * Created by the first add that passes the checks, then reused for every later window.
     */
    private Handler handler;

    public synchronized void add(Window window) {
        // A window that is already recorded is left alone, so a second add neither resets its list
        // nor registers a second listener.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N || listeners.containsKey(window)) {
            return;
        }
        if (handler == null) {
            HandlerThread thread = new HandlerThread("FrameMetricsAggregator");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        // The list is stored before the listener is registered, so the first frame reported
        // already finds it.
        records.put(window, new ArrayList<MetricsRecord>());
        listeners.put(window, register(window));
    }

    /**
     * Stops recording the window; the frames recorded, or an empty list.
     */
    public synchronized List<MetricsRecord> remove(Window window) {
        Object listener = listeners.remove(window);
        if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregister(window, listener);
        }
        List<MetricsRecord> list = records.remove(window);
        // A window that was never added, or was already removed, yields a new empty list rather
        // than null.
        return list == null ? new ArrayList<MetricsRecord>() : list;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Object register(final Window window) {
        Window.OnFrameMetricsAvailableListener listener = new Window.OnFrameMetricsAvailableListener() {
            @Override
            public void onFrameMetricsAvailable(Window w, FrameMetrics metrics, int dropCount) {
                // The record is filled before the lock is taken, so the lock is held only for the
                // list lookup and append.
                MetricsRecord record = new MetricsRecord();
                record.totalDuration = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
                record.inputDuration = metrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION);
                record.animationDuration = metrics.getMetric(FrameMetrics.ANIMATION_DURATION);
                record.layoutMeasureDuration = metrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION);
                record.drawDuration = metrics.getMetric(FrameMetrics.DRAW_DURATION);
                synchronized (FrameMetricsAggregator.this) {
                    // A null list means the window was removed after this frame was reported, and
                    // the frame is dropped.
                    List<MetricsRecord> list = records.get(window);
                    if (list != null) {
                        list.add(record);
                    }
                }
            }
        };
        window.addOnFrameMetricsAvailableListener(listener, handler);
        return listener;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void unregister(Window window, Object listener) {
        try {
            window.removeOnFrameMetricsAvailableListener((Window.OnFrameMetricsAvailableListener) listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
