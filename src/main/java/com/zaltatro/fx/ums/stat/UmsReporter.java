package com.zaltatro.fx.ums.stat;

/**
 * Statistics events of the screens (a push opened and the like), recorded like the report ones.
 */
public class UmsReporter {

    public static void reportEvent(String eventId, Object data) {
        com.zaltatro.fx.ums.report.UmsReporter.report(eventId, data);
    }
}
