/*
 * Turns component lifecycle state codes into CompInfo reports. obtain hands out a processor from a
 * static pool or builds a new one, and init gives it fresh per-window sample keys. handleState
 * sends each start code to a start method that records SystemClock.elapsedRealtime and, for the
 * count, touch and activity windows, registers a FrameSample with FrameMonitor under that window's
 * key. The matching stop code removes the sample, builds a CompInfo from the returned frame rate
 * and dropped-frame count, and clears the start time. The caller uses isIdle to drop the processor
 * once all windows are closed.
 */
package com.zaltatro.common.app.monitor.component;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.common.app.monitor.DebugChecks;
import com.zaltatro.common.app.monitor.frame.FrameMonitor;
import com.zaltatro.common.app.monitor.frame.FrameSample;
import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Times up to four independent windows of one component: init, count, touch and activity. Each one
 * reports a CompInfo to the listener, if one is set, when it stops.
 */
class CompInfoProcessor {

    /**
     * Static queue shared by every processor; obtain polls it before building a new instance.
     */
    private static final Queue<CompInfoProcessor> pool = new ArrayDeque<>();
    private ComponentMonitor.CompInfoListener listener;
    private String compKey;

    /**
     * A start time of 0 means the window is closed. elapsedRealtime readings are positive, so the
     * stop methods test for a value above 0 before reporting.
     */
    private long initStartTime = 0;
    private String initKey;

    private long countStartTime = 0;
    private String countKey;

    private long touchStartTime = 0;
    private String touchKey;

    private long activityStartTime = 0;
    private String activityKey;

    /**
     * Gates stopInitRecord together with initStartTime; init sets it back to false each time a
     * processor is handed out.
     */
    private boolean reported = false;

    private CompInfoProcessor(int state, String compKey, ComponentMonitor.CompInfoListener listener) {
        init(state, compKey, listener);
    }

    /**
     * All four keys come from one random UUID with suffixes 1 to 4. The windows' FrameMonitor
     * samples therefore never share a key, and a pooled processor that is reused gets keys unlike
     * those of its earlier use.
     */
    private void init(int state, String compKey, ComponentMonitor.CompInfoListener listener) {
        this.listener = listener;
        this.compKey = compKey;
        reported = false;
        String uuid = UUID.randomUUID().toString();
        initKey = uuid + "1";
        countKey = uuid + "2";
        touchKey = uuid + "3";
        activityKey = uuid + "4";
        //   init only for start init
        if (1 != state) {
            Log.e("perf_monitor", "CompInfoProcessor#init the state was not equals INIT_START");
        } else {
            startInitRecord();
        }
    }

    /**
     * Both the pooled path and the new path run init, so a reused processor gets the new key,
     * listener and UUID-based sample keys.
     */
    static CompInfoProcessor obtain(int state, String key, ComponentMonitor.CompInfoListener listener) {
        CompInfoProcessor compInfo = pool.poll();
        if (compInfo == null) {
            return new CompInfoProcessor(state, key, listener);
        }
        compInfo.init(state, key, listener);
        return compInfo;
    }

    /**
     * ComponentMonitor uses this value as its SparseArray key, so two components with equal
     * hashCodes share one processor.
     */
    static int keyOf(Object component) {
        return component.hashCode();
    }

    void handleState(
            int state,
            boolean isOpenPage,
            Pair<Object, List<FrameMetricsAggregator.MetricsRecord>> jankyAndMetrics
    ) {
        // Each stop code is its start code with the 0x40000000 bit set. For example, 1 becomes
        // 1073741825 (0x40000001) and 32 becomes 1073741856 (0x40000020).
        switch (state) {
            case 1: // init start
                startInitRecord();
                break;
            case 3: // count start
                startCountRecord();
                break;
            case 16: // touch start
                startTouchRecord();
                break;
            case 32: // activity start
                startActivityRecord();
                break;
            case 1073741825: // init stop
                stopInitRecord(jankyAndMetrics);
                break;
            case 1073741827: // count stop
                stopCountRecord(jankyAndMetrics);
                break;
            case 1073741840: // touch stop
                stopTouchRecord(jankyAndMetrics);
                break;
            case 1073741856: // activity stop
                stopActivityRecord(isOpenPage, jankyAndMetrics);
                break;
            // State 2 and its stop 1073741826 are accepted and do nothing here. Any other unlisted
            // code, such as 4, throws.
            case 2:
            case 1073741826:
                break;
            default:
                throw new IllegalArgumentException("not support now");
        }
    }

    /**
     * True while none of the four windows is running.
     */
    boolean isIdle() {
        return initStartTime == 0 && countStartTime == 0 && touchStartTime == 0 && activityStartTime == 0;
    }

    private void stopActivityRecord(boolean isOpenPage, Pair<Object, List<FrameMetricsAggregator.MetricsRecord>> jankyAndMetrics) {
        // A stop with no running activity window is a no-op and emits no report.
        if (activityStartTime > 0) {
            // Index 0 of the returned array is read as the frame rate and index 1 as the
            // dropped-frame count, as in the other sampled windows.
            int[] fpsInfo = FrameMonitor.getInstance().removeSample(activityKey);
            CompInfo compInfo = new CompInfo();
            compInfo.setCompKey(compKey);
            // Reported states differ from the input codes: init gives 1, count 2, touch 3,
            // activity 4.
            compInfo.setCompState(4);
            compInfo.setFps(fpsInfo[0]);
            compInfo.setDroppedFrame(fpsInfo[1]);
            compInfo.setTimestamp(System.currentTimeMillis());
            compInfo.setInterval(elapsedSince(activityStartTime));
            compInfo.setDeviceInfo("test");
            compInfo.setOpenPage(isOpenPage ? 1 : 0);

            if (listener != null) {
                listener.onCompInfo(compInfo);
            }
            // Clearing the start time after reporting lets the window start again and lets isIdle
            // become true.
            activityStartTime = 0;
        }
    }

    private void startActivityRecord() {
        // A repeated activity start while the window is running is ignored, so the first start
        // time and sample are kept. Count start behaves the same way.
        if (activityStartTime == 0) {
            activityStartTime = SystemClock.elapsedRealtime();
            FrameMonitor.getInstance().addSample(activityKey, FrameSample.obtain());
        }
    }

    private void stopTouchRecord(Pair<Object, List<FrameMetricsAggregator.MetricsRecord>> jankyAndMetrics) {
        if (touchStartTime > 0) {
            int[] fpsInfo = FrameMonitor.getInstance().removeSample(touchKey);
            //  touch 的时候，fps 可能为 0，则无法计算 drop_rate
            if (fpsInfo[0] == 0) {
                // The start time is still cleared, so the window closes without a report and
                // isIdle can become true.
                touchStartTime = 0;
                return;
            }
            CompInfo compInfo = new CompInfo();
            compInfo.setCompKey(compKey);
            compInfo.setCompState(3);
            compInfo.setFps(fpsInfo[0]);
            compInfo.setTimestamp(System.currentTimeMillis());
            compInfo.setDroppedFrame(fpsInfo[1]);
            compInfo.setDeviceInfo("test");
            compInfo.setInterval(elapsedSince(touchStartTime));
            compInfo.setOpenPage(0);
            if (listener != null) {
                listener.onCompInfo(compInfo);
            }
            touchStartTime = 0;
        }
    }

    private void startTouchRecord() {
        // Unlike count and activity, a repeated touch start is flagged through DebugChecks and
        // then restarts the timing. A new sample is added under the same touchKey.
        if (touchStartTime != 0) {
            DebugChecks.failWhenEnabled("touchRecord has been init");
            touchStartTime = 0;
        }
        touchStartTime = SystemClock.elapsedRealtime();
        FrameMonitor.getInstance().addSample(touchKey, FrameSample.obtain());
    }

    private void stopCountRecord(Pair<Object, List<FrameMetricsAggregator.MetricsRecord>> jankyAndMetrics) {
        if (countStartTime > 0) {
            int[] fpsInfo = FrameMonitor.getInstance().removeSample(countKey);

            int interval = elapsedSince(countStartTime);
            int fps = fpsInfo[0];
            int droppedFrame = fpsInfo[1];
            // intervals over 10s are capped and the dropped frames normalised by the interval
            if (interval > 10000) {
                // For example, 50 dropped frames over 25000 ms gives 50 / 25000 * 10000 = 20 with
                // an interval of 10000. The cast truncates, so 7 dropped over 15000 ms gives 4.67,
                // reported as 4.
                droppedFrame = (int) (droppedFrame / (float) interval * 10000);
                interval = 10000;
            }

            CompInfo compInfo = new CompInfo();
            compInfo.setCompKey(compKey);
            compInfo.setCompState(2);
            compInfo.setFps(fps);
            compInfo.setDroppedFrame(droppedFrame);
            compInfo.setDeviceInfo("test");
            compInfo.setTimestamp(System.currentTimeMillis());
            compInfo.setInterval(interval);
            compInfo.setOpenPage(0);
            if (listener != null) {
                listener.onCompInfo(compInfo);
            }
            countStartTime = 0;
        }
    }

    private void startCountRecord() {
        if (countStartTime == 0) {
            countStartTime = SystemClock.elapsedRealtime();
            FrameMonitor.getInstance().addSample(countKey, FrameSample.obtain());
        }
    }

    private void stopInitRecord(Pair<Object, List<FrameMetricsAggregator.MetricsRecord>> jankyAndMetrics) {
        // No frame sample is taken for the init window, so its report always carries a fixed frame
        // rate of 60 and 0 dropped frames.
        if (!reported && initStartTime > 0) {
            CompInfo compInfo = new CompInfo();
            compInfo.setCompKey(compKey);
            compInfo.setCompState(1);
            compInfo.setFps(60);
            compInfo.setTimestamp(System.currentTimeMillis());
            compInfo.setDroppedFrame(0);
            compInfo.setDeviceInfo("test");
            compInfo.setInterval(elapsedSince(initStartTime));
            compInfo.setOpenPage(0);
            if (listener != null) {
                listener.onCompInfo(compInfo);
            }
            initStartTime = 0;
        }
    }

    private void startInitRecord() {
        // A repeated init start is flagged and then restarts timing from now, discarding the
        // earlier start.
        if (initStartTime != 0) {
            initStartTime = 0;
            DebugChecks.failWhenEnabled("initRecord has been init");
        }
        initStartTime = SystemClock.elapsedRealtime();
    }

    private int elapsedSince(long start) {
        // Milliseconds of elapsed realtime, narrowed to int for the CompInfo interval field.
        return (int) (SystemClock.elapsedRealtime() - start);
    }
}
