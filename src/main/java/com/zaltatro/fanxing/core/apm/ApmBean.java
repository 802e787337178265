/*
 * Times one tracked operation: total duration, view-load time and request time, each measured from
 * a recorded start, with -2 meaning "not set". Callers call start first, then optionally
 * startRequest/endRequest and endLoadViews, and finally end. Each end method computes its elapsed
 * value and, when autoSendStatic is true, tries to send. A send waits until every measurement the
 * wait flags require is set, then hands the bean to ApmStatisticsManager.sendBean. With
 * autoSendStatic false, checkAndSendStatic is the manual send path.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.HashMap;

public abstract class ApmBean {

    public int type = -2; // 统计类型
    public long durationMs = -2;// 耗时
    public long loadViewsTime = -2;// 加载视图的时间
    public long requestTime = -2; // 请求的耗时
    public int state = 1; // 1表示成功，0 表示失败
    public boolean waitForRequest = false; // 是否需要等待请求结束才能发送
    public boolean waitForLoadViews = false;// 是否需要等待视图加载结束才能发送
    public boolean autoSendStatic = true;// 结束时是否自动发送
    /**
     * sendBean draws a per-bean sample when this is >= 0, so the default -1 falls back to the
     * manager's process-wide pick.
     */
    public float pickupPercent = -1; // 非负数时按此比例抽样，否则使用全局的抽样结果

    /**
     * While this is -2, end, endLoadViews and startRequest all log an error and record nothing.
     */
    private long mStartTime = -2;
    private long mStartRequestTime = -2;
    public HashMap<String, String> externalParams; // 外部添加的参数

    /**
     * Clears measurements, state, params and timestamps but keeps type, the wait flags,
     * autoSendStatic and pickupPercent, so a reused bean keeps its send rules.
     */
    public void reset() {
        durationMs = -2;
        loadViewsTime = -2;
        requestTime = -2;
        state = 1;
        externalParams = null;
        mStartTime = -2;
        mStartRequestTime = -2;
    }

    public void start(long currentTime) {
        FxLogger.info("vz-ApmBean", type + " onStart currentTime" + currentTime);
        mStartTime = currentTime;
    }

    public void end(long currentTime) {
        FxLogger.info("vz-ApmBean", type + " onEnd currentTime" + currentTime);
        if (mStartTime != -2) {
            // Example: start(1000) then end(1350) gives durationMs 350.
            durationMs = currentTime - mStartTime;
        } else {
            FxLogger.error("vz-ApmBean", type + " onEnd failed because startime " + mStartTime + " which:" + getDescription());
            return;
        }

        if (autoSendStatic) {
            trySend(true);
        }
    }

    public void endLoadViews(long currentTime) {
        FxLogger.info("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime);
        if (mStartTime != -2) {
            // Measured from the operation start, not from the request start.
            loadViewsTime = currentTime - mStartTime;
        } else {
            FxLogger.error("vz-ApmBean", type + " onEndLoadViews failed because startime " + mStartTime);
            return;
        }
        if (autoSendStatic) {
            trySend(true);
        }
    }

    public void startRequest(long currentTime) {
        FxLogger.info("vz-ApmBean", type + " onStartRequest currentTime" + currentTime);
        if (mStartTime != -2) {
            // A request can only start after start, so endRequest fails if start was never called.
            mStartRequestTime = currentTime;
        } else {
            FxLogger.error("vz-ApmBean", type + " onStartRequest failed because startime " + mStartTime);
        }
    }

    public void endRequest(long currentTime) {
        FxLogger.info("vz-ApmBean", type + " onEndRequest currentTime" + currentTime);
        if (mStartRequestTime != -2) {
            requestTime = currentTime - mStartRequestTime;
        } else {
            FxLogger.error("vz-ApmBean", type + " onEndRequest failed because mStartRequestTime " + mStartRequestTime);
            return;
        }
        if (autoSendStatic) {
            trySend(true);
        }
    }

    /**
     * Each end call retries sending, so whichever required measurement arrives last triggers the
     * send. durationMs is not a condition, so a bean can be sent before end and report no
     * datetime.
     */
    private boolean trySend(boolean needCallback) {
        boolean sended = false;
        if (waitForRequest && requestTime == -2) {
            return sended;
        }
        if (waitForLoadViews && loadViewsTime == -2) {
            return sended;
        }
        // sendBean also removes this bean from the manager's map, so a later start builds a fresh
        // one.
        ApmStatisticsManager.sendBean(this);
        sended = true;
        return sended;
    }

    public boolean checkAndSendStatic() {
        boolean sended = false;
        // Only valid for beans that do not send themselves; an auto-sending bean just logs here
        // and returns false.
        if (autoSendStatic) {
            FxLogger.error("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
        } else {
            if (mStartTime != -2) {
                // Duration is taken against elapsedRealtime, so start must have been given a
                // timestamp from the same clock for the difference to make sense.
                long now = SystemClock.elapsedRealtime();
                durationMs = now - mStartTime;
            }
            sended = trySend(true);
        }
        return sended;
    }

    public boolean isStarted() {
        return mStartTime != -2;
    }

    public boolean isRequestStarted() {
        return mStartRequestTime != -2;
    }

    protected abstract String getDescription();

    @Override
    public String toString() {
        return "type:" + type + " [" + durationMs + "," + requestTime + "," + loadViewsTime
                + "] state " + state + ", mExternalParams " + externalParams + ";\t "
                + mStartTime + ", " + mStartRequestTime + ", mPickupPercent" + pickupPercent;
    }

    /**
     * Only -2 counts as unset; any other value, including other negatives, is treated as a real
     * measurement.
     */
    public static boolean isTimeSet(long value) {
        return value != -2;
    }
}
