/*
 * Singleton tracker for ack service 10002. Its inherited start() registers it with AckManager
 * once, and it then holds the latest config for that service until reset().
 */
package com.zaltatro.fanxing.core.ack;

/**
 * Follows the ack service 10002 (the data-reporting chain).
 */
public class DataChainTracker extends ServiceConfigTracker {
    public static final int SERVICE_ID = 10002;
    private static final DataChainTracker INSTANCE = new DataChainTracker();

    private DataChainTracker() {
        super(SERVICE_ID);
    }

    public static DataChainTracker getInstance() {
        return INSTANCE;
    }
}
