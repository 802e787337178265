package com.zaltatro.fanxing.core.ack.report;

import com.zaltatro.fanxing.core.ack.entity.RetryParam;

/**
 * One way of sending a request (one host of its list). The modes of a request form a chain: each
 * knows the one tried before it.
 */
public interface AckRetryMode {

    /**
     * The attempt made in this mode (the address it goes to); its cost time is filled in by the
     * sender.
     */
    RetryParam getRecord();

    AckRetryMode getPrevious();

    void reportSuccess();

    void reportFailure(Exception e);

    int reportRequestResult(String hostKey, String host, boolean isSuccess);

    void setHostKey(String hostKey);

    String getHostKey();

    void reportNetQuality(Exception e);
}
