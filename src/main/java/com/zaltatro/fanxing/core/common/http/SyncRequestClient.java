package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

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

    /**
     * Requests of several threads go on at once: each has a context of its own over the client's
     * (its cookies), as the connection that a request keeps in its context is its own.
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                        String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    }
}
