package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.ServiceConfig;

/**
 * Follows the ack service 10001 (the app's own servers): keeps the latest config the ack server gave for it, until
 * reset() drops it (after a failed ack fetch).
 */
public class AppStackTracker implements AckManager.ServiceCallback {
    public static final int SERVICE_ID = 10001;
    private static final AppStackTracker INSTANCE = new AppStackTracker();

    private volatile ServiceConfig config;
    private boolean started;

    public static AppStackTracker getInstance() {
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
