/*
 * Lazily creates one shared executor backed by a cached thread pool, which starts threads on
 * demand and reuses idle ones, and wraps each accepted task in a TrackedRunnable.
 */
package com.zaltatro.shortvideo.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static volatile TaskExecutor instance = null;

    private ExecutorService executor = null;

    private TaskExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The synchronized second null check makes concurrent first calls create only one instance;
     * volatile publishes it to other threads.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
    }

    public void execute(Runnable task) {
        if (task != null && !executor.isShutdown()) {
            executor.execute(new TrackedRunnable(task));
        }
    }
}
