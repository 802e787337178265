/*
 * Base for one attempt in a retry chain. It stamps the attempt's start time and remembers the mode
 * tried before. On success or failure it reports the host's result and a network-quality sample;
 * subclasses supply the host key and those two reports.
 */
package com.zaltatro.fanxing.core.ack.report;

import com.zaltatro.fanxing.core.ack.entity.RetryParam;

import java.net.URI;

/**
 * Keeps the attempt and the previous mode; a reported outcome is passed on as the host's result
 * and as a network-quality sample.
 */
public abstract class BaseRetryMode implements AckRetryMode {
    private final RetryParam param;
    private final AckRetryMode lastMode;

    protected BaseRetryMode(RetryParam param, AckRetryMode lastMode) {
        this.param = param;
        this.lastMode = lastMode;
        if (param != null) {
            // Stamped at construction. AckRetryManager builds a request's whole chain at once, so
            // every mode in it gets the same moment.
            param.startTime = android.os.SystemClock.elapsedRealtime();
        }
    }

    public RetryParam getRetryParam() {
        return param;
    }

    @Override
    public RetryParam getRecord() {
        return param;
    }

    @Override
    public AckRetryMode getPrevious() {
        return lastMode;
    }

    @Override
    public void reportSuccess() {
        // Reports against the host of this attempt's own URL, which may be null if that URL cannot
        // be parsed.
        reportRequestResult(getHostKey(), getHost(), true);
        reportNetQuality(null);
    }

    @Override
    public void reportFailure(Exception e) {
        reportRequestResult(getHostKey(), getHost(), false);
        reportNetQuality(e);
    }

    private String getHost() {
        if (param == null || param.url == null) {
            return null;
        }
        try {
            return new URI(param.url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
