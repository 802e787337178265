/*
 * Sends a request through DefaultHttpExecutor and, when AckRetryManager returns retry modes for
 * its URL, re-sends it to each mode's URL in turn after failures. saveRequest stores the request,
 * the caller's handler and the retry list in fields, so one instance serves one request, and get,
 * post or delete must run before any callback arrives. Each send wraps the caller's handler in an
 * AckResponseHandler. That handler records the attempt's cost on the current mode and, on failure,
 * either advances retryIndex and calls retry() or passes the failure to its superclass. Only the
 * handler that delivers the final result passes onFinish on.
 */
package com.zaltatro.fanxing.core.common.http;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.report.AckRetryManager;
import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;

/**
 * 网络请求发送和重试
 */
public class AckHttpClient implements HttpExecutor {

    private HttpExecutor delegate;
    /**
     * Retry modes for the request's URL, in attempt order; null or empty means a failure goes
     * straight to the superclass with no retry.
     */
    private List<AckRetryMode> retryModes;

    /**
     * Index into retryModes of the attempt now in flight; it starts at the first mode, whose URL
     * resolveRetryUrl puts into the request.
     */
    private int retryIndex = 0;

    private boolean isPost;
    private boolean isDelete;
    private RequestPackage request;
    private AsyncHttpResponseHandler responseHandler;

    public AckHttpClient() {
        this.delegate = DefaultHttpExecutor.getInstance();
    }

    @Override
    public RequestHandle get(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        saveRequest(request, responseHandler);
        return delegate.get(request, new AckResponseHandler(responseHandler));
    }

    @Override
    public RequestHandle delete(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        // Marks the verb so retry() re-sends failures with delegate.delete.
        isDelete = true;
        saveRequest(request, responseHandler);
        return delegate.delete(request, new AckResponseHandler(responseHandler));
    }

    @Override
    public RequestHandle post(RequestPackage request,
                              AsyncHttpResponseHandler responseHandler) {
        // isPost is set only here. retry() uses it and isDelete to pick the verb, so retries of get
        // are re-sent with delegate.get.
        isPost = true;
        saveRequest(request, responseHandler);
        return delegate.post(request, new AckResponseHandler(responseHandler));
    }

    private void saveRequest(RequestPackage request,
                             AsyncHttpResponseHandler responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
        resolveRetryUrl(request);

    }

    private void resolveRetryUrl(RequestPackage request) {
        // Looked up with the caller's URL before it is rewritten; the request is then pointed at
        // the first mode's record URL. For example, with three modes the first send goes to mode
        // 0's URL.
        retryModes = AckRetryManager.getInstance().getRetryModes(request.url);
        if (retryModes != null && !retryModes.isEmpty()) {
            AckRetryMode retryMode = retryModes.get(0);
            request.url = retryMode.getRecord().url;
        }
    }

    /**
     * Re-sends the stored request, whose url onFailure has already set to the next mode's URL,
     * with a fresh AckResponseHandler around the caller's handler.
     */
    private void retry() {
        FxLogger.d("VerifyCodeTest", "AckHttpClient doRetry Thread:" + Thread.currentThread().getName());
        if (isPost) {
            delegate.post(request, new AckResponseHandler(responseHandler));
        } else if (isDelete) {
            delegate.delete(request, new AckResponseHandler(responseHandler));
        } else {
            delegate.get(request, new AckResponseHandler(responseHandler));
        }
    }

    /**
     * 普通请求处理
     */
    private class AckResponseHandler extends ForwardingResponseHandler {

        /**
         * Set once this handler delivers a final success or failure; a handler whose failure led
         * to retry() leaves it false.
         */
        private boolean finished;

        public AckResponseHandler(AsyncHttpResponseHandler originResponse) {
            super(originResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // The mode at retryIndex is the one whose URL just answered; its record gets the time
            // elapsed since its startTime before the success is reported.
            AckRetryMode retryMode = null;
            if (retryModes != null && !retryModes.isEmpty()) {
                retryMode = retryModes.get(retryIndex);
            }
            if (retryMode != null) {
                retryMode.getRecord().costTime = SystemClock.elapsedRealtime() - retryMode.getRecord().startTime;
                retryMode.reportSuccess();
            }
            finished = true;
            super.onSuccess(statusCode, headers, responseBody);
        }

        /**
         * 失败
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Errors that are not Exceptions, and requests with no retry modes, skip the retry
            // logic and fail directly.
            if (retryModes != null && !retryModes.isEmpty()
                    && (error instanceof Exception)) {
                FxLogger.d("VerifyCodeTest", "AckHttpClient sendFailureMessage process ack logic, current url: " + request.url);
                int count = retryModes.size();// 总数
                // Worked example with three modes: from retryIndex 0, ++retryIndex gives 1 and
                // mode 1 is next; from retryIndex 2 it becomes 3, which is not below 3, so there
                // is no next mode.
                AckRetryMode retryMode = ++retryIndex < count ? retryModes
                        .get(retryIndex) : null;//下一次重试请求
                // The mode that just failed is the next mode's previous one, or the last mode when
                // none is left, such as mode 2 of three.
                AckRetryMode retryModeHead = null;
                if (retryMode != null) {
                    retryModeHead = retryMode.getPrevious();
                } else {
                    retryModeHead = retryModes.get(count - 1);
                }
                final Exception cause = (Exception) error;
                if (retryModeHead != null) {
                    retryModeHead.getRecord().costTime = SystemClock.elapsedRealtime() - retryModeHead.getRecord().startTime;
                    retryModeHead.reportFailure(cause);
                    //POST 超时时，按路径判断是否放弃重试
                    if ( isPost && (cause instanceof SocketTimeoutException) )
                    {
                        try {
                            // A POST that timed out is not retried when ConfigHelper blocks the
                            // failed URL's path; an unparsable URL only prints the trace, and the
                            // retry goes ahead.
                            URI uri = new URI( retryModeHead.getRecord().url );
                            if ( ConfigHelper.isBlockedRequest(uri.getPath()) )
                            {
                                retryMode = null;
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (retryMode != null) {
                    FxLogger.d("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode not null, will do retry");
                    // Points the shared request at the next mode's URL before retry() sends it.
                    request.url = retryMode.getRecord().url;
                    retry();
                } else {
                    FxLogger.d("VerifyCodeTest", "AckHttpClient sendFailureMessage retryMode is null, do fail");
                    super.onFailure(statusCode, headers, responseBody, error);
                    finished = true;
                }
            } else {
                super.onFailure(statusCode, headers, responseBody, error);
                finished = true;
            }
        }

        @Override
        public void onFinish() {
            // Finish is held back unless this handler delivered the final result, so an attempt
            // that was retried does not pass its onFinish on.
            if (finished) {
                super.onFinish();
            }
        }
    }


}
