/*
 * Receiver that Analytics forwards lifecycle, page start/end and error events to, alongside its
 * analytics service.
 */
package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

/**
 * 分析回调
 */
public interface AnalyticsCallback {

    public void onResume(Context context);
    public void onPause(Context context);
    public void onPageStart(String page);
    public void onPageEnd(String page);
    public void onError(Context context, String error);
}
