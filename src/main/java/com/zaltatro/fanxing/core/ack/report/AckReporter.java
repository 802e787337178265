/*
 * Singleton counter of per-host request outcomes, fed by AckHostManager.setAckHostAvailable.
 * report() turns the counts into one statistics event and clears them.
 */
package com.zaltatro.fanxing.core.ack.report;

import com.zaltatro.fanxing.core.statistics.StatisticsManager;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts, per host, the requests that went through and that failed, and sends the counts with the
 * statistics when asked (then starts counting anew).
 */
public class AckReporter {
    private static final int CONFIG_ID = 10030;
    private static final AckReporter INSTANCE = new AckReporter();

    /**
     * Per host: index 0 counts successes, index 1 failures.
     */
    private final Map<String, int[]> counts = new HashMap<String, int[]>();

    public static AckReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String host, boolean success) {
        if (host == null) {
            return;
        }
        int[] c = counts.get(host);
        if (c == null) {
            c = new int[2];
            counts.put(host, c);
        }
        c[success ? 0 : 1]++;
    }

    public void report() {
        HashMap<String, Object> params;
        // Counts are copied and cleared under the lock, while the send happens outside it. Records
        // that arrive later start the next batch.
        synchronized (this) {
            if (counts.isEmpty()) {
                return;
            }
            params = new HashMap<String, Object>();
            for (Map.Entry<String, int[]> e : counts.entrySet()) {
                // Each host maps to "successes|failures". For example, 3 successes and 1 failure
                // give "3|1".
                params.put(e.getKey(), e.getValue()[0] + "|" + e.getValue()[1]);
            }
            counts.clear();
        }
        StatisticsManager.getInstance().report(new CsccEntity(CONFIG_ID, null, params, true, 0), false);
    }
}
