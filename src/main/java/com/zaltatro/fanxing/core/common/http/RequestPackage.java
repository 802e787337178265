package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * One request as it passes down the HttpExecutor chain. Mutable: AckHttpClient rewrites url before
 * and between attempts.
 */
public class RequestPackage {
    public Context context;
    public String url;
    public Header[] headers;
    public RequestParams params;
    public HttpEntity entity;
    public String contentType;
}
