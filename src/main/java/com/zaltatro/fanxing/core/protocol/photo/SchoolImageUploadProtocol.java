/*
 * Posts picture bytes to a fixed upload address, naming the file, the extension and the target
 * bucket in the query string. The authorization goes both as a header and, when non-empty, as a
 * query parameter. In the response handler, status 1 hands the data object to onSuccess and any
 * other status calls onError. Unlike the picture-cloud uploader, callbacks are called directly
 * rather than posted, and onUnavailable comes synchronously from inside upload.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Uploads a picture to the school picture store with a given authorization. The store answers as
 * it does the video's pictures (ImgUploadResponse): {"status":1,"data":{"x-bss-bucket":..,
 * "x-bss-filename":..}}; the data is handed to onSuccess as a JSON object.
 * Callbacks run on the thread that sent the request.
 */
public class SchoolImageUploadProtocol extends AppHandlers {
    private static final String URL = "http://upload.example/upload";

    public interface SchoolUploadCallback {
        void onSuccess(JSONObject result);

        void onError(int errorCode, String errorMessage);

        void onUnavailable();
    }

    private final Context context;
    /**
     * Read at each upload call, so it must be set before upload. It defaults to false, which
     * selects the public bucket.
     */
    private boolean uploadPrivate;

    public SchoolImageUploadProtocol(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * A private picture goes to the private bucket, readable only with a signed address.
     */
    public void setUploadPrivate(boolean uploadPrivate) {
        this.uploadPrivate = uploadPrivate;
    }

    public void upload(String authorization, String fileName, String extend, byte[] data,
                       final SchoolUploadCallback callback) {
        // Checked before any parameter is built; when it fails, no request is made.
        if (!SdkFacade.isNetworkAvailable()) {
            if (callback != null) {
                callback.onUnavailable();
            }
            return;
        }
        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        params.put("extendname", extend);
        // For example, after setUploadPrivate(true) the query carries bucket=schoolimgprivate;
        // otherwise it carries bucket=schoolimg.
        params.put("bucket", uploadPrivate ? "schoolimgprivate" : "schoolimg");
        if (!TextUtils.isEmpty(authorization)) {
            params.put("authorization", authorization);
        }
        // The header is always sent, with an empty value when authorization is null. The query
        // copy above is dropped for both null and empty.
        Header[] headers = new Header[]{new BasicHeader("Authorization", authorization == null ? "" : authorization)};
        // The query string is appended to the address as RequestParams renders it. The body is the
        // raw bytes, or empty for null data.
        HttpHelper.postHeadersEntity(context, URL + "?" + params.toString(), headers,
                new ByteArrayEntity(data == null ? new byte[0] : data), null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] responseHeaders, byte[] body) {
                        JSONObject result = new JSONObject();
                        boolean failed = false;
                        try {
                            JSONObject json = new JSONObject(new String(body, "UTF-8"));
                            // failed is set only from a parsed answer. A body that does not parse
                            // leaves it false, so the caller gets onSuccess with an empty object.
                            failed = json.optInt("status") != 1;
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                result = data;
                            }
                        } catch (Exception notJson) {
                            // no data: the caller finds no file name
                        }
                        if (callback != null) {
                            if (failed) {
                                // The code passed here is the HTTP status, not a code from the
                                // answer; for example, {"status":0} over HTTP 200 gives
                                // onError(200, "上传失败").
                                callback.onError(statusCode, "上传失败");
                            } else {
                                callback.onSuccess(result);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        if (callback != null) {
                            // Transport and HTTP errors pass the HTTP status code with the same
                            // fixed text.
                            callback.onError(statusCode, "上传失败");
                        }
                    }
                });
    }
}
