/*
 * A lazily created shared queue that holds Runnables while paused and runs them straight away
 * while resumed. It starts paused, so anything posted before the first resume waits.
 */
package com.zaltatro.collegeshortvideo.module.homepage.helper;

import java.util.ArrayList;
import java.util.List;

public class DeferredTaskQueue {
    private static DeferredTaskQueue instance;
    private List<Runnable> pendingTasks = new ArrayList<>();
    private boolean queuing = true;

    public static DeferredTaskQueue getInstance() {
        if (instance == null) {
            synchronized (DeferredTaskQueue.class) {
                if (instance == null) {
                    instance = new DeferredTaskQueue();
                }
            }
        }
        return instance;
    }

    public void resume() {
        queuing = false;
        // Runs the queued tasks in the order they were posted. queuing is checked on each turn, so
        // a task that calls pause stops the drain and leaves the rest queued.
        while (!queuing && !pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    public void pause() {
        queuing = true;
    }

    public void post(Runnable runnable) {
        if (queuing) {
            pendingTasks.add(runnable);
        } else {
            runnable.run();
        }
    }
}
