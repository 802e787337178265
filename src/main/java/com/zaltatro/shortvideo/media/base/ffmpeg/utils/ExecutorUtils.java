/*
 * Caches one single-thread executor per name, so tasks submitted under the same name run one after
 * another on a daemon thread named "sv-" plus the name. The getter is synchronized, so callers
 * racing with a new name all get the same executor.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 按名字共享的后台单线程执行器：同名任务依次执行
 */
public final class ExecutorUtils {

    /**
     * A plain HashMap, used only inside the synchronized getter.
     */
    private static final Map<String, ExecutorService> executors = new HashMap<String, ExecutorService>();

    private ExecutorUtils() {
    }

    public static synchronized ExecutorService getBackgroundExecutor(final String name) {
        ExecutorService executor = executors.get(name);
        // A shut-down executor rejects new tasks, so it is replaced under the same name.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "sv-" + name);
                    // Daemon threads do not keep the JVM alive on their own.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            executors.put(name, executor);
        }
        return executor;
    }
}
