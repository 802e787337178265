package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack service 10003 (the switches that turn features off).
 */
public class KillSwitchTracker extends ServiceConfigTracker {
    public static final int SERVICE_ID = 10003;
    private static final KillSwitchTracker INSTANCE = new KillSwitchTracker();

    private KillSwitchTracker() {
        super(SERVICE_ID);
    }

    public static KillSwitchTracker getInstance() {
        return INSTANCE;
    }
}
