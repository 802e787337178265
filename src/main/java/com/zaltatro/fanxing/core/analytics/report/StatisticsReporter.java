package com.zaltatro.fanxing.core.analytics.report;

import android.content.Context;

import com.zaltatro.fanxing.core.analytics.TaskExecutor;

/**
 * Makes sure the statistics lines still being built are stored before the process ends.
 */
public class StatisticsReporter {
    private static final long FLUSH_TIMEOUT_MILLIS = 1000;
    private static volatile StatisticsReporter instance;

    private StatisticsReporter() {
    }

    public static StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Waits (at most a second) for the pending statistics tasks; later ones are not taken.
     */
    public void flush() {
        TaskExecutor.getInstance().shutdownAndWait(FLUSH_TIMEOUT_MILLIS);
    }
}
