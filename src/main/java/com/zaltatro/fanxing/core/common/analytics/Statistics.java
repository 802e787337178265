package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

/**
 * An analytics service that Analytics forwards screen and error events to.
 */
public interface Statistics {

    void onResume(Context context);

    void onPause(Context context);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void reportError(Context context, String errorInfo);
}
