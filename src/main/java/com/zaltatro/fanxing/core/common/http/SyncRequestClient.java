package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.SyncHttpClient;

/**
 * Client used off the main thread: the request runs on the calling thread, and its callbacks run
 * there before the call returns.
 */
public class SyncRequestClient extends SyncHttpClient {
    private static final int TIMEOUT = 20 * 1000;

    public SyncRequestClient() {
        super();
        setTimeout(TIMEOUT);
    }
}
