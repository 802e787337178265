package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.ServiceConfig;

/**
 * Follows one ack service: keeps the latest config the ack server gave for it, until reset() drops
 * it (after a failed ack fetch).
 */
public abstract class ServiceConfigTracker implements AckManager.ServiceCallback {
    private final int serviceId;

    private volatile ServiceConfig config;
    private boolean started;

    protected ServiceConfigTracker(int serviceId) {
        this.serviceId = serviceId;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            AckManager.getInstance().addServiceCallback(serviceId, this);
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
