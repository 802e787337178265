package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

/**
 * Static forwarder for analytics events. Until setCallback gets a non-null value, every event is
 * dropped without error.
 */
public class Analytics {

    private static AnalyticsCallback callback = null;

    public static void onResume(Context context) {
        if (callback != null) {
            callback.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (callback != null) {
            callback.onPause(context);
        }
    }

    public static void onPageStart(String page) {
        if (callback != null) {
            callback.onPageStart(page);
        }
    }

    public static void onPageEnd(String page) {
        if (callback != null) {
            callback.onPageEnd(page);
        }
    }

    /**
     * 设置回调
     */
    public static void setCallback(AnalyticsCallback newCallback) {
        // Replaces any earlier callback, so later events go only to the new one. Passing null
        // stops all forwarding.
        callback = newCallback;
    }

    public static void onError(Context context, String error){
        if(callback != null) {
            callback.onError(context, error);
        }
    }
}
