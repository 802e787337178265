/*
 * Sits between HttpHelper and AckHttpClient and watches successful responses for a Verify header
 * whose value is true, with both compared ignoring case. Such a response is not passed on.
 * Instead, VerifyCodeHelper starts a verification for the stored request URL, and if that
 * verification fails, the caller's own handler gets onFailure with a VerifyCodeException. Other
 * successes and all failures go to the superclass callbacks, and onFinish is passed on only after
 * one of those.
 */
package com.zaltatro.fanxing.core.common.http;

import android.util.Log;

import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper;
import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper.VerifyCodeResultListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

/**
 * 验证码处理
 */
public class VerifyCodeHttpClient implements HttpExecutor {

    private HttpExecutor delegate;
    private boolean verifyRequired;
    private RequestPackage request;
    /**
     * The caller's unwrapped handler, which showVerifyCode calls directly.
     */
    private AsyncHttpResponseHandler responseHandler;

    public VerifyCodeHttpClient() {
        // Each instance owns its own AckHttpClient, since that class also keeps per-request state
        // in fields.
        this.delegate = new AckHttpClient();
    }

    @Override
    public RequestHandle get(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        saveRequest(request, responseHandler);
        return delegate.get(request, new VerifyResponseHandler(
                responseHandler));
    }

    @Override
    public RequestHandle post(RequestPackage request,
                              AsyncHttpResponseHandler responseHandler) {
        verifyRequired = true;
        saveRequest(request, responseHandler);
        return delegate.post(request, new VerifyResponseHandler(
                responseHandler));
    }

    @Override
    public RequestHandle delete(RequestPackage request, AsyncHttpResponseHandler responseHandler) {
        saveRequest(request, responseHandler);
        return delegate.delete(request, new VerifyResponseHandler(
                responseHandler));
    }

    private void saveRequest(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
    }

    /**
     * 普通请求处理
     */
    private class VerifyResponseHandler extends ForwardingResponseHandler {

        private boolean finished;

        public VerifyResponseHandler(AsyncHttpResponseHandler originResponse) {
            super(originResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Null headers count as no request for verification.
            boolean needCheckVerifyCode = false;
            if (headers != null) {
                for (Header header : headers) {
                    if ("Verify".equalsIgnoreCase(header.getName()) && "true".equalsIgnoreCase(header.getValue())) {

                        needCheckVerifyCode = true;
                        break;
                    }
                }
            }
            if (needCheckVerifyCode) {
                Log.d("VerifyCodeTest", "needCheckVerifyCode  return true");
                // finished stays false, so this handler's onFinish is not passed on for a response
                // that was sent to verification.
                showVerifyCode(statusCode, headers);
            } else {
                finished = true;
                super.onSuccess(statusCode, headers, responseBody);
            }
        }

        /**
         * 失败
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Failures are never checked for the Verify header.
            finished = true;
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onFinish() {
            if (finished) {
                super.onFinish();
            }
        }


    }

    private void showVerifyCode(final int statusCode, final Header[] headers) {
        // Uses request.url, which AckHttpClient may have set to a retry mode's URL, since both
        // layers share the same RequestPackage.
        VerifyCodeHelper.getInstance().startVerifyCode(request.url, new VerifyCodeResultListener() {
            @Override
            public void onVerifyFail(int step, int errorCode) {
                // Status 200 and the original headers are passed as given, so the caller sees a
                // failure whose error is a VerifyCodeException.
                responseHandler.onFailure(200, headers, "".getBytes(), new VerifyCodeException());
            }
        });
    }
}
