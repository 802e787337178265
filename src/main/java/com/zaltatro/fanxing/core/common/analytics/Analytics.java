package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

/**
 * Static forwarder for analytics events, to the service given to init and the callback given to
 * setCallback. Until one is set, events are dropped without error.
 */
public class Analytics {

    private static AnalyticsCallback callback = null;
    private static Statistics statistics = null;

    /**
     * Sets the analytics service that receives the events from now on.
     */
    public static void init(Statistics service) {
        statistics = service;
    }

    public static void onResume(Context context) {
        if (callback != null) {
            callback.onResume(context);
        }
        if (statistics != null) {
            statistics.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (callback != null) {
            callback.onPause(context);
        }
        if (statistics != null) {
            statistics.onPause(context);
        }
    }

    public static void onPageStart(String page) {
        if (callback != null) {
            callback.onPageStart(page);
        }
        if (statistics != null) {
            statistics.onPageStart(page);
        }
    }

    public static void onPageEnd(String page) {
        if (callback != null) {
            callback.onPageEnd(page);
        }
        if (statistics != null) {
            statistics.onPageEnd(page);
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
        if (statistics != null) {
            statistics.reportError(context, error);
        }
    }
}
