/*
 * Wraps an AsyncHttpResponseHandler and passes each of the seven callbacks it overrides (start,
 * progress, success, failure, retry, cancel, finish) straight to it, with the same arguments. A
 * subclass overrides one callback and calls super to forward it afterwards, or leaves super out to
 * swallow it. With a null origin, every callback does nothing.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Hands every callback on to the wrapped handler. Subclasses override a callback to act before
 * (or instead of) passing it on.
 */
public class ForwardingResponseHandler extends AsyncHttpResponseHandler {

    /**
     * May be null; every forwarding method checks it before calling.
     */
    private final AsyncHttpResponseHandler origin;

    public ForwardingResponseHandler(AsyncHttpResponseHandler origin) {
        super();
        this.origin = origin;
        if (origin != null) {
            // Copies the origin's charset, so the wrapper reports the same charset as the handler
            // it stands in for.
            setCharset(origin.getCharset());
        }
    }

    @Override
    public void onStart() {
        if (origin != null) {
            origin.onStart();
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (origin != null) {
            origin.onProgress(bytesWritten, totalSize);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (origin != null) {
            origin.onSuccess(statusCode, headers, responseBody);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (origin != null) {
            origin.onFailure(statusCode, headers, responseBody, error);
        }
    }

    @Override
    public void onRetry(int retryNo) {
        if (origin != null) {
            origin.onRetry(retryNo);
        }
    }

    @Override
    public void onCancel() {
        if (origin != null) {
            origin.onCancel();
        }
    }

    @Override
    public void onFinish() {
        if (origin != null) {
            origin.onFinish();
        }
    }
}
