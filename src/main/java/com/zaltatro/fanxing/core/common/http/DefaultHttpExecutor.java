/*
 * Runs a request with an AsyncHttpClient when called on the main thread and with a SyncHttpClient
 * on any other thread. The choice is made again on each call by comparing Looper.myLooper() with
 * the main looper. One shared instance holds both clients and is created lazily through a holder
 * class on the first getInstance call. For POST, a non-null request.entity selects the entity
 * overload; otherwise request.params is sent.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.SyncHttpClient;

/**
 * 请求发送
 */
public class DefaultHttpExecutor implements HttpExecutor {

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which Java class initialization does once
         * and thread-safely.
         */
        private static DefaultHttpExecutor INSTANCE = new DefaultHttpExecutor();
    }

    public static DefaultHttpExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AsyncHttpClient asyncClient;
    private SyncHttpClient syncClient;

    private DefaultHttpExecutor() {
        super();
        this.asyncClient = new AsyncRequestClient();
        this.syncClient = new SyncRequestClient();
    }

    @Override
    public RequestHandle get(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the handler is taken out of synchronous mode before the async
            // send.
            responseHandler.setUseSynchronousMode(false);
            requestHandle = asyncClient.get(request.context, request.url, request.headers,
                    request.params, responseHandler);
        } else {
            // Off the main thread the sync client runs the request on the calling thread.
            requestHandle = syncClient.get(request.context, request.url, request.headers,
                    request.params, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle delete(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            responseHandler.setUseSynchronousMode(false);
            requestHandle = asyncClient.delete(request.context, request.url, request.headers,
                    request.params, responseHandler);
        } else {
            requestHandle = syncClient.delete(request.context, request.url, request.headers,
                    request.params, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle post(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            responseHandler.setUseSynchronousMode(false);
            // A non-null entity takes precedence over params; contentType is passed in both
            // overloads.
            requestHandle = (request.entity == null ? asyncClient.post(request.context,
                    request.url, request.headers, request.params, request.contentType, responseHandler)
                    : asyncClient.post(request.context, request.url, request.headers,
                    request.entity, request.contentType, responseHandler));
        } else {
            requestHandle = (request.entity == null ? syncClient.post(request.context,
                    request.url, request.headers, request.params, request.contentType, responseHandler)
                    : syncClient.post(request.context, request.url, request.headers,
                    request.entity, request.contentType, responseHandler));
        }
        return requestHandle;
    }

}
