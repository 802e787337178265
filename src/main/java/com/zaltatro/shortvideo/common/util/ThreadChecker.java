/*
 * In debug mode (when DebugLog.isDebug() is true), reports any call made off the main thread by
 * logging an error with the thread's name and a stack trace.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.Looper;

/**
 * 线程检查：只能在主线程调用的方法在调试时检查调用线程，不在主线程时打出调用栈
 */
public final class ThreadChecker {

    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, which never equals the main Looper,
        // so such threads count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void checkMainThread() {
        if (DebugLog.isDebug() && !isMainThread()) {
            android.util.Log.e("ThreadChecker", "must be called on the main thread, but was "
                    + Thread.currentThread().getName(), new Throwable());
        }
    }
}
