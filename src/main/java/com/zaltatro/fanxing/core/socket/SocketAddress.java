package com.zaltatro.fanxing.core.socket;

/**
 * A chat server to connect to: host, port and how long to wait for the connection (ms, 0 the
 * default).
 */
public class SocketAddress {
    public final String host;
    public final int port;
    public int connTimeout;

    public SocketAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
