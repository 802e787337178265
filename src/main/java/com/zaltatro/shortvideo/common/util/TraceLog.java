/*
 * Routes the trace, log, debug and print calls to DebugLog.debug, using either the "TraceLog" tag
 * or the caller's tag. Info and error calls reach DebugLog only when DebugLog.isDebug() is true.
 */
package com.zaltatro.shortvideo.common.util;

/**
 * 调试跟踪日志，开关跟随 DebugLog
 */
public final class TraceLog {

    private static final String DEFAULT_TAG = "TraceLog";

    private TraceLog() {
    }

    public static void trace(String msg) {
        DebugLog.debug(DEFAULT_TAG, msg);
    }

    public static void trace(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void print(String msg) {
        DebugLog.debug(DEFAULT_TAG, msg);
    }

    public static void print(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (DebugLog.isDebug()) {
            // A null message is replaced with the empty string before it reaches DebugLog.info.
            DebugLog.info(tag, msg == null ? "" : msg);
        }
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        // Both error overloads and logError pass through this method, so this check covers all
        // three.
        if (DebugLog.isDebug()) {
            DebugLog.error(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
