package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Client used on the main thread: callbacks come back on the main looper.
 */
public class AsyncRequestClient extends AsyncHttpClient {
    private static final int TIMEOUT = 20 * 1000;

    public AsyncRequestClient() {
        super();
        setTimeout(TIMEOUT);
    }
}
