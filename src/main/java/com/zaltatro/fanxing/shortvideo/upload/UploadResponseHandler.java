/*
 * Records the outcome of an upload request in public fields, so callers read success, status code
 * and body from the handler after a response arrives.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.protocol.RetryResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 文件上传回调
 */
public class UploadResponseHandler extends RetryResponseHandler {
    /**
     * Stays -1 until a success or failure callback sets it.
     */
    public int statusCode = -1;
    public String responseString = null;
    public boolean success = false;

    public UploadResponseHandler() {
        // Passes null retry modes to the base handler.
        super(null);
    }

    public UploadResponseHandler(List<AckRetryMode> ackRetryModes) {
        super(ackRetryModes);
    }

    @Override
    protected void onFailureData(int statusCode, Header[] headers, String responseString, Throwable error) {
        success = false;
        this.statusCode = statusCode;
        this.responseString = responseString;
    }

    @Override
    protected void onSuccessData(int statusCode, Header[] headers, String responseString) {
        success = true;
        this.statusCode = statusCode;
        this.responseString = responseString;
    }
}
