/*
 * Throttles repeated taps by comparing the monotonic clock against the last accepted tap and
 * rejecting taps inside the window; two independent timestamps back the two checks.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public final class ClickUtils {

    private static final long FAST_CLICK_INTERVAL = 800;
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    /**
     * Zero means no tap has been accepted yet, so the first call is never rejected.
     */
    private static long lastClickTime;
    private static long lastDoubleClickTime;

    private ClickUtils() {
    }

    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_INTERVAL);
    }

    /**
     * 距上次点击不足interval毫秒时返回true；否则记下这次点击并返回false
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap leaves the timestamp alone, so the window runs from the last accepted
        // tap: with the default 800, a tap accepted at 1000 ms makes 1500 rejected and 1900 pass.
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DOUBLE_CLICK_INTERVAL);
    }

    /**
     * 距上次点击不足interval毫秒时返回true；否则记下这次点击并返回false
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastDoubleClickTime != 0 && now - lastDoubleClickTime < interval) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }
}
