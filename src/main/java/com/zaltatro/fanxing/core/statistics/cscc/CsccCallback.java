package com.zaltatro.fanxing.core.statistics.cscc;

/**
 * Told what became of a statistics record (sent, stored, dropped).
 */
public interface CsccCallback {
    void onInfo(String info);
}
