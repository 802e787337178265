/*
 * Declares the get, delete and post calls that each layer implements, so VerifyCodeHttpClient,
 * AckHttpClient and DefaultHttpExecutor can wrap one another.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

public interface HttpExecutor {

    public RequestHandle get(RequestPackage request, AsyncHttpResponseHandler responseHandler);

    public RequestHandle delete(RequestPackage request, AsyncHttpResponseHandler responseHandler);

    public RequestHandle post(RequestPackage request, AsyncHttpResponseHandler responseHandler);
}
