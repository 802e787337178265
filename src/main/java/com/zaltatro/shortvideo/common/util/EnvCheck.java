/*
 * In debug mode, logs the calling thread's name, tagged (main) when its Looper is the main Looper.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.Looper;

/**
 * 调试时记录耗时任务的运行环境（调用线程）
 */
public final class EnvCheck {

    private EnvCheck() {
    }

    public static void check() {
        if (DebugLog.isDebug()) {
            Thread thread = Thread.currentThread();
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            DebugLog.debug("EnvCheck", "thread=" + thread.getName() + (main ? " (main)" : ""));
        }
    }
}
