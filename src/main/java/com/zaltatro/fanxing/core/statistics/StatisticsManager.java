package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

/**
 * Hands statistics records to the reporter.
 */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * sendNow asks for the record to go out at once rather than with the next batch. False when
     * the record is missing or switched off.
     */
    public boolean report(CsccEntity entity, boolean sendNow) {
        if (entity == null || !entity.isEnabled()) {
            return false;
        }
        CsccReporter.report(entity, sendNow);
        return true;
    }
}
