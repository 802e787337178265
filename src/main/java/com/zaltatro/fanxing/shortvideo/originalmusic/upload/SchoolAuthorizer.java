/*
 * Requests an upload authorization for a school image or audio bucket and keeps the outcome in an
 * AuthCallback for later reading. fileType picks both the bucket name and the endpoint: 1 means
 * "schoolimg" on the regular host, and anything else means "schoolaudio" on the large-upload host.
 * sendRequest forces asynchronous responses, URL-encodes the fields and issues the GET through a
 * ProtocolResponseHandler from the base class. AuthCallback records the authorization string, a
 * success flag and an error code, which callers read back through its getters.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAuthorizer extends HttpProtocol {

    private int fileType;/*1-图片 2-音频*/

    /**
     * Sent as the Host header of every request.
     */
    private String hostHeader;

    /**
     * This constructor passes asyncResponse as true.
     */
    public SchoolAuthorizer(Context context, int fileType) {
        this(context, true, fileType);
    }

    public SchoolAuthorizer(Context context, boolean asyncResponse, int fileType) {
        super(context, false, asyncResponse);
        this.fileType = fileType;
        hostHeader = fileType == 1 ? "" : "";
    }

    /**
     * 请求上传授权
     *
     * @param filename 文件名，为空时不传
     */
    public void requestAuthorization(String filename, final AuthCallback callback) {
        try {
            JSONObject jObj = new JSONObject();
            if (!TextUtils.isEmpty(filename)) {
                jObj.put("filename", filename);
            }
            // The bucket is derived from fileType, not passed in: fileType 1 gives "schoolimg",
            // and 2 gives "schoolaudio".
            jObj.put("bucket", fileType == 1 ? "schoolimg" : "schoolaudio");
            jObj.put("method", "POST");
            jObj.put("userid", UserSession.getUserId());
            jObj.put("token", UserSession.getToken());
            jObj.put("appid", 2899);

            sendRequest(jObj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(final JSONObject args, final AuthCallback callback) {
        // Asynchronous response is forced here whatever the constructor received.
        setAsyncResponse(true);
        // When args is null or the network check fails, nothing is sent.
        if (args != null && checkNetwork(callback, true)) {
            RequestParams params = new RequestParams();
            Iterator<String> iterator = args.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                params.put(name, URLEncoder.encode(args.optString(name)));
            }

            String url;
            if (fileType == 1) {
                url = "https://auth-upload.example/v2/authorization";
            } else {
                url = "https://auth-upload-large.example/v2/authorization";
            }

            // The same header array is handed to the response handler and to the request.
            Header[] headers = {new BasicHeader("Host", hostHeader)};
            ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, true, url, callback, this);
            responseHandler.setRequestHeaders(headers);
            responseHandler.setUseStatusForParse(true);
            HttpHelper.getWithHeaders(null, url, headers, params, responseHandler);
        }
    }

    public static class AuthCallback extends HttpProtocol.ResponseCallback {
        private String authorization;
        private boolean success;

        public AuthCallback() {
        }

        /**
         * Stays 200 until onFail stores a status.
         */
        public int errorCode = 200;

        @Override
        public void onSuccess(String json) {
            if (DebugLog.debug)
                DebugLog.debugTag("alex", "onSuccess: " + json);
            try {
                JSONObject jObj = new JSONObject(json);
                authorization = jObj.optString("authorization");
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNetworkError() {
            // Network errors are folded into onFail with the code 100000, so errorCode reads
            // 100000 afterwards.
            onFail(100000, "");
        }

        @Override
        public void onFail(Integer status, String error) {
            success = false;
            errorCode = status;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getAuthorization() {
            return authorization;
        }
    }
}
