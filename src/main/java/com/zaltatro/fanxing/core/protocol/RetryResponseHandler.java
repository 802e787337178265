/*
 * Text HTTP response handler that walks an ordered list of AckRetryMode entries, each carrying a
 * URL and a timing record. On failure it records the elapsed time and reports failure for the mode
 * just tried, then hands the next mode's URL to a retry hook. The hook is chosen by whether
 * params, an entity or neither are set. onFailureData runs only when no next mode remains, or when
 * a timeout hits a blocked path with retry enabled. On success it reports on the current mode and
 * calls onSuccessData, and onComplete runs on finish only after one of those final outcomes.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * http异步请求重试处理器
 * 
 */
public abstract class RetryResponseHandler extends TextHttpResponseHandler {

    /**
     * Index of the mode in use, advanced on each failure before the next attempt.
     */
    private int retryIndex = 0;
    /**
     * Whichever of these two is non-null picks the retry hook, and params take precedence over the
     * entity.
     */
    private RequestParams requestParams;
    private HttpEntity requestEntity;
    private List<AckRetryMode> retryModes;
    /**
     * Marks that a final callback has run, so an onFinish that follows a failure handed to a retry
     * does not call onComplete.
     */
    private boolean finished;

    public RetryResponseHandler(List<AckRetryMode> modes) {
    	super();
        retryModes = modes;
    }
    
    /**
     * Subclasses override this to enable the blocked-path check on socket timeouts; it is off by
     * default.
     */
    protected boolean isRetryEnabled() {
		return false;
	}

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (retryModes == null || retryModes.isEmpty()) {
            onFailureData(statusCode, headers, responseString, throwable);
            finished = true;
        } else {
            int size = retryModes.size();
            // Pre-increments: with three modes, the first failure moves to index 1 and retries
            // with mode 1; a failure at index 2 gives index 3, no next mode, and the last mode is
            // the one reported.
            AckRetryMode nextMode = (++retryIndex < size) ? retryModes.get(retryIndex) : null;
            // When a next mode exists, the failed mode is found through its previous link.
            AckRetryMode preMode = (nextMode != null) ? nextMode.getPrevious() : retryModes.get(size - 1);
            Exception exception = (Exception)throwable;
            if (preMode != null) {
                preMode.getRecord().costTime = SystemClock.elapsedRealtime() - preMode.getRecord().startTime;
                preMode.reportFailure(exception);
                // A timeout on a path that ConfigHelper reports as blocked cancels the retry, so
                // onFailureData is called immediately.
                if (isRetryEnabled() && (exception instanceof SocketTimeoutException)) {
                	try {
                		URI uri = new URI(preMode.getRecord().url);
                		if(ConfigHelper.isBlockedRequest(uri.getPath())) {
                			nextMode = null;
                		}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
                }
            }
            if (nextMode != null) {
                // 再次尝试请求
                if (requestParams != null) {
                    retryWithParams(nextMode.getRecord().url, requestParams);
                } else if (requestEntity != null) {
                    retryWithEntity(nextMode.getRecord().url, requestEntity);
                } else {
                	retry(nextMode.getRecord().url);
                }
            } else {
                // 没有可用于重试的域名，结束流程
                onFailureData(statusCode, headers, responseString, throwable);
                finished = true;
            }
        }
    }

    protected void retry(String url) {}

    protected void retryWithParams(String url, RequestParams params) {

    }

    protected void retryWithEntity(String url, HttpEntity entity) {

    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        // retryIndex still points at the mode that just succeeded, because it advances only on
        // failure.
        AckRetryMode successMode = (retryModes != null && !retryModes.isEmpty()) ? retryModes.get(retryIndex) : null;
        if (successMode != null) {
            successMode.getRecord().costTime = SystemClock.elapsedRealtime() - successMode.getRecord().startTime;
            successMode.reportSuccess();
        }
        onSuccessData(statusCode, headers, responseString);
        finished = true;

    }

    @Override
    public final void onFinish() {
        // Ensures onComplete runs once per logical request and not after intermediate attempts.
        if (finished) {
            onComplete();
        }
    }

    protected void onComplete() {
    }

    protected abstract void onSuccessData(int statusCode, Header[] headers, String responseString);

    protected abstract void onFailureData(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
