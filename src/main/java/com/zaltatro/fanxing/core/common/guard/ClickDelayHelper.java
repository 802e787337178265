/*
 * Debounces clicks app-wide with one shared timestamp. Each allow method compares
 * SystemClock.elapsedRealtime to the last accepted click and returns false inside its window of
 * 1000, 800, 500 or 2000 ms. The timestamp is recorded only when a click is accepted. Because all
 * four methods share it, any accepted click also starts the window for the others.
 */
package com.zaltatro.fanxing.core.common.guard;

import android.os.SystemClock;

import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.HashMap;

/**
 * 快速点击只响应一次;
 * 使用方法:
 * if(ClickDelayHelper.allowClick()) {
 *     //do click
 * }
 * 
 */
public class ClickDelayHelper {

    private static long lastClickTime = 0;
    private static HashMap<String,Long> lastClickTimes = new HashMap<String, Long>();
    
    public static boolean allowClick() {
        long current = SystemClock.elapsedRealtime();
        // Example: the last click was accepted at 10000 ms. A click at 10600 is rejected (600 <
        // 1000) and the timestamp stays 10000, so a click at 11000 is accepted.
        if ((current - lastClickTime) < 1000) {
            if (DebugLog.sDebug) {
                DebugLog.infoTag("ClickViewDelayHelper", "!!! consume click !!!");
            }
            return false;
        }
        lastClickTime = current;
        return true;
    }

    public static boolean allowShortClick() {
        long current = SystemClock.elapsedRealtime();
        // 1000 * 0.8 is a double, so the gap is compared against 800.0 ms.
        if ((current - lastClickTime) < 1000 * 0.8) {
            return false;
        } 
        lastClickTime = current;
        return true;
    }
    
    public static boolean allowQuickClick() {
        long current = SystemClock.elapsedRealtime();
        if ((current - lastClickTime) < 500) {
            return false;
        }
        lastClickTime = current;
        return true;
    }
    
    public static boolean allowSlowClick() {
        long current = SystemClock.elapsedRealtime();
        if ((current - lastClickTime) < 2000) {
            return false;
        } 
        lastClickTime = current;
        return true;
    }
    
}
