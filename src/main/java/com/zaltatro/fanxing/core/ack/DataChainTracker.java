package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.ServiceConfig;

/**
 * Follows the ack service 10002 (the data-reporting chain): keeps the latest config the ack server gave for it, until
 * reset() drops it (after a failed ack fetch).
 */
public class DataChainTracker implements AckManager.ServiceCallback {
    public static final int SERVICE_ID = 10002;
    private static final DataChainTracker INSTANCE = new DataChainTracker();

    private volatile ServiceConfig config;
    private boolean started;

    public static DataChainTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            AckManager.getInstance().addServiceCallback(SERVICE_ID, this);
        }
    }

    public void reset() {
        config = null;
    }

    public ServiceConfig getConfig() {
        return config;
    }

    @Override
    public void onServiceData(ServiceConfig entity) {
        config = entity;
    }
}
