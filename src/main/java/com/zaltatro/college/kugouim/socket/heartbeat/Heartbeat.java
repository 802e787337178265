package com.zaltatro.college.kugouim.socket.heartbeat;

/**
 * The state of the socket's ping/pong: when the current round started, how many pings went
 * unanswered, and whether the pong came.
 */
public class Heartbeat {

    public long startTime;
    public int retryCount;
    public boolean pongReceived;

    public Heartbeat(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "Heartbeat{startTime=" + startTime + ", retryCount=" + retryCount
                + ", pongReceived=" + pongReceived + '}';
    }
}
