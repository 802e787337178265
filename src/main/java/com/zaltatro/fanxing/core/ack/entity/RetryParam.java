package com.zaltatro.fanxing.core.ack.entity;

/**
 * One attempt of a request: the address it goes to, which attempt it is (0 the first), and when
 * it started and how long it took (elapsed-realtime milliseconds).
 */
public class RetryParam {
    public String url;
    public int retryTimes;
    public long startTime;
    public long costTime;

    public RetryParam(String url, int retryTimes) {
        this.url = url;
        this.retryTimes = retryTimes;
    }
}
