/*
 * Requests a third-party token for a user. requestThirdToken reads key, p, publickey, time and
 * clientver from the given JSON string. It builds the request entity through
 * buildThirdPartyEntity, passing the RSA public key, and posts it as application/json from
 * sCacheExecutor. ThirdTokenHandler turns the response into callback calls on the UI thread
 * through AppHandlers.sUiHandler: onSuccess with third_token and userid, or onError with a
 * message, a code and getLastError().
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方请求登录信息请求
 * @ClassName: ThirdTokenProtocol 
 */
public class ThirdTokenProtocol extends SignedProtocol {

    /**
     * Kept so sendRequest can give HttpHelper a Context when the task runs on the executor.
     */
    private Context context;

    public ThirdTokenProtocol(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取第三方的token
     */
    public void requestThirdToken(final long kugouId, final String json, final String kugouAppId,
                                  final ThirdTokenCallback callback) {
        // Each field is read with a getter that throws when the field is missing or has the wrong
        // type. One bad field sends the whole call to the catch below, and no request is made.
        try {
            JSONObject jo = new JSONObject(json);
            String key = jo.getString("key");
            String p = jo.getString("p");
            String rsaPublicKey = jo.getString("publickey");
            long clentTime = jo.getLong("time");
            String clentVer = jo.getString("clientver");
            HttpEntity entity = buildParams(kugouId, key, p, rsaPublicKey,
                    clentVer, clentTime, kugouAppId);
            String url = "https://token.user.acme.example/v1/get_third_token";
            sendRequest(url, entity, new ThirdTokenHandler(callback));
        } catch (JSONException e) {
            // 解析错误，返回出错信息
            e.printStackTrace();
            // Parse errors are also posted to the UI thread, with status -1 and the fixed error
            // code "E5", so callers receive every error on one thread.
            sUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError("Acme json解析错误", -1, "E5");
                    }
                }
            });
        }
    }

    private HttpEntity buildParams(long kugouId, String key, String p,
                                   String rsaPublicKey, String clentVer, long clentTime,
                                   String kugouAppId) {

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userid", kugouId);
        paramsMap.put("key", key);
        paramsMap.put("p", p);
        paramsMap.put("clienttime", clentTime);
        paramsMap.put("clientver", clentVer);
        paramsMap.put("appid", kugouAppId);

        // The RSA public key goes to buildThirdPartyEntity beside the map, not as one of the
        // request fields.
        return buildThirdPartyEntity(thirdPartyType, paramsMap, rsaPublicKey);
    }

    private void sendRequest(final String url, final HttpEntity entity,
                             final ThirdTokenHandler callback) {

        // The post runs from sCacheExecutor, so requestThirdToken only parses JSON on the caller's
        // thread and does not wait on the network.
        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpHelper.postEntityWithType(context, url, entity, "application/json",
                        callback);
            }
        });
    }

    static class ThirdTokenHandler extends SignedProtocol.ResponseHandler {

        private ThirdTokenCallback callback;

        public ThirdTokenHandler(ThirdTokenCallback callback) {
            this.callback = callback;
        }

        /**
         * Receives the response's data object. Both third_token and userid must be present;
         * otherwise the JSONException path reports an error through onError.
         */
        @Override
        protected void onData(JSONObject data) {
            try {
                final String token = data.getString("third_token");
                final long kugouId = data.getLong("userid");

                if (callback != null) {
                    AppHandlers.sUiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess(token, kugouId);
                        }
                    });
                }
            } catch (JSONException e) {
                if (callback != null) {
                    // The exception message becomes the error text, and the null code turns into
                    // -1 in onError.
                    onError(null, e.getMessage());
                }
            }
        }

        @Override
        protected void onError(final Integer errorCode, final String errorMessage) {
            AppHandlers.sUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        // A null code maps to -1 and a null message to an empty string, so onError
                        // never receives null for those two. getLastError() is read on the UI
                        // thread when the post runs.
                        int code = errorCode == null ? -1 : errorCode;
                        String msg = errorMessage == null ? "" : errorMessage;
                        callback.onError(msg, code, getLastError());
                    }
                }
            });
        }
    }

    /**
     * UI-thread callback for the token request; status is -1 for parse errors and missing codes.
     */
    public interface ThirdTokenCallback {

        void onSuccess(String token, long kugouId);

        void onError(String err, int status, String error);
    }
}
