/*
 * Logs the caller's stack trace at debug level by attaching an unthrown Throwable, only in debug
 * mode.
 */
package com.zaltatro.shortvideo.common.util;

import android.util.Log;

/**
 * 调试时打印调用栈
 */
public final class DebugTrace {

    private static final String TAG = "DebugTrace";

    private DebugTrace() {
    }

    public static void log() {
        if (DebugLog.isDebug()) {
            Log.d(TAG, "call trace", new Throwable());
        }
    }
}
