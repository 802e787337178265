package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack service 10001 (the app's own servers).
 */
public class AppStackTracker extends ServiceConfigTracker {
    public static final int SERVICE_ID = 10001;
    private static final AppStackTracker INSTANCE = new AppStackTracker();

    private AppStackTracker() {
        super(SERVICE_ID);
    }

    public static AppStackTracker getInstance() {
        return INSTANCE;
    }
}
