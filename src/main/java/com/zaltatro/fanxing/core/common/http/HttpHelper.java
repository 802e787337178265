/*
 * Static entry points that pack a URL, headers, params, entity and content type into a
 * RequestPackage and send it with GET, POST or DELETE. Each call builds a new
 * VerifyCodeHttpClient, which in turn builds a new AckHttpClient over the shared
 * DefaultHttpExecutor. Because of this, the per-request state those clients keep in fields is
 * never shared between calls. Overloads differ only in which arguments they pass as null. The
 * returned RequestHandle is the one DefaultHttpExecutor gets from its client on the first send.
 */
package com.zaltatro.fanxing.core.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 验证码请求
 */
public final class HttpHelper {

    /**
     * Every overload goes through the same verify-code, ack-retry and send chain.
     */
    public static RequestHandle getWithHeaders(Context context, String url, Header[] headers,
                                       RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return sendGet(context, url, headers, params, responseHandler);
    }

    public static RequestHandle getContextParams(Context context, String url, RequestParams params,
                                       AsyncHttpResponseHandler responseHandler) {
        // No headers; the context is kept for the request.
        return sendGet(context, url, null, params, responseHandler);
    }

    public static RequestHandle getParams(String url, RequestParams params,
                                       AsyncHttpResponseHandler responseHandler) {
        // No context or headers; only the URL and params are sent.
        return sendGet(null, url, null, params, responseHandler);
    }

    public static RequestHandle getUrl(String url, AsyncHttpResponseHandler responseHandler) {
        // Plain GET of the URL with no context, headers or params.
        return sendGet(null, url, null, null, responseHandler);
    }

    /**
     * Same as getUrl(url, responseHandler).
     */
    public static RequestHandle getUrlOnly(String url, AsyncHttpResponseHandler responseHandler) {
        return sendGet(null, url, null, null, responseHandler);
    }

    public static RequestHandle postHeaders(Context context, String url, Header[] headers,
                                        RequestParams params, String contentType, AsyncHttpResponseHandler responseHandler) {
        // Params body with the caller's content type; entity stays null, so the params overload is
        // used.
        return sendPost(context, url, headers, params, null, contentType, responseHandler);
    }

    public static RequestHandle postContextParams(Context context, String url, RequestParams params,
                                        AsyncHttpResponseHandler responseHandler) {
        // Params body with no headers and a null content type.
        return sendPost(context, url, null, params, null, null, responseHandler);
    }

    public static RequestHandle postRequest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Context-free POST of params with no headers or content type.
        return sendPost(null, url, null, params, null, null, responseHandler);
    }

    /**
     * Same as postRequest(url, params, responseHandler).
     */
    public static RequestHandle postParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return sendPost(null, url, null, params, null, null, responseHandler);
    }

    public static RequestHandle postWithHeaders(Context context, String url, Header[] headers, RequestParams params,
                                        AsyncHttpResponseHandler responseHandler) {
        // Like postHeaders but with a null content type.
        return sendPost(context, url, headers, params, null, null, responseHandler);
    }

    public static RequestHandle postEntityWithType(Context context, String url, HttpEntity entity, String contentType,
                                        AsyncHttpResponseHandler responseHandler) {
        // Entity body; params stay null, and the non-null entity makes DefaultHttpExecutor use its
        // entity post overload.
        return sendPost(context, url, null, null, entity, contentType, responseHandler);
    }

    public static RequestHandle deleteEntity(Context context, String url, HttpEntity entity,
                                          AsyncHttpResponseHandler responseHandler) {
        // DELETE with a context and an entity; headers, params and content type are null.
        return sendDelete(context, url, null, null, entity, null, responseHandler);
    }

    public static RequestHandle postEntityDefault(Context context, String url, HttpEntity entity,
                                        AsyncHttpResponseHandler responseHandler) {
        // Entity POST with a null content type.
        return sendPost(context, url, null, null, entity, null, responseHandler);
    }

    public static RequestHandle postEntity(Context context, String url, HttpEntity entity, String contentType,
                                     AsyncHttpResponseHandler responseHandler) {
        // Same call as postEntityWithType.
        return sendPost(context, url, null, null, entity, contentType, responseHandler);
    }

    public static RequestHandle postHeadersEntity(Context context, String url, Header[] headers, HttpEntity entity,
                                        String contentType, AsyncHttpResponseHandler responseHandler) {
        // Entity POST that also sends the caller's headers.
        return sendPost(context, url, headers, null, entity, contentType, responseHandler);
    }

    private static RequestHandle sendGet(Context context, String url, Header[] headers,
                                         RequestParams params, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        // GET packages carry no entity or content type.
        RequestPackage request = buildRequest(context, url, headers, params, null, null);
        // A fresh client per call, because VerifyCodeHttpClient keeps this request and handler in
        // fields.
        requestHandle = new VerifyCodeHttpClient().get(request, responseHandler);
        return requestHandle;
    }

    private static RequestHandle sendPost(Context context, String url, Header[] headers, RequestParams params,
                                          HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        RequestPackage request = buildRequest(context, url, headers, params, entity, contentType);
        // The POST path sets isPost in AckHttpClient, which turns on its handling of timed-out
        // POSTs to blocked paths.
        requestHandle = new VerifyCodeHttpClient().post(request, responseHandler);
        return requestHandle;
    }

    private static RequestHandle sendDelete(Context context, String url, Header[] headers, RequestParams params,
                                            HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        RequestPackage request = buildRequest(context, url, headers, params, entity, contentType);
        // AckHttpClient sets isDelete on this path, so any retry is also sent as a DELETE.
        requestHandle = new VerifyCodeHttpClient().delete(request, responseHandler);
        return requestHandle;
    }


    /**
     * Copies every argument into a new RequestPackage as given, nulls included; AckHttpClient may
     * later overwrite url with a retry mode's URL.
     */
    private static RequestPackage buildRequest(Context context, String url, Header[] headers,
                                               RequestParams params, HttpEntity entity, String contentType) {
        RequestPackage request = new RequestPackage();
        request.context = context;
        request.url = url;
        request.headers = headers;
        request.params = params;
        request.contentType = contentType;
        request.entity = entity;
        return request;
    }

}
