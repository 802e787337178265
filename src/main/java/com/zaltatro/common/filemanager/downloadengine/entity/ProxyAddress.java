/*
 * An HTTP proxy host and port. isEmpty reports an address that can't be used: a null or empty
 * host, or a port of zero or below.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

import android.text.TextUtils;

/**
 * An HTTP proxy: host and port.
 */
public class ProxyAddress {

    private final String host;
    private final int port;

    public ProxyAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(host) || port <= 0;
    }
}
