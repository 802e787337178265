/*
 * Fetches an image verification code. It checks connectivity, builds the query parameters, then
 * runs the HTTP request from sCacheExecutor and posts each result to the callback through
 * sUiHandler. Success needs an HTTP 200 response with status 1 and a data object holding either a
 * Base64 image that decodes or a non-empty url. A request failure, malformed JSON or a 200
 * response without those ends in onError, which carries the codeType that was requested. A non-200
 * code that reaches onSuccess, or a null callback, produces no callback call at all.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图形验证码
 */

public class ImgVerifyCodeProtocol extends AppHandlers {

    /**
     * All results arrive on the UI thread except onNetworkUnavailable, which fetchImgVerifyCode
     * calls directly on the calling thread before any request is built.
     */
    public interface ImgVerifyCodeCallback {

        void onSuccess(ImgVerifyCode data);

        /**
         * Receives the same codeType that was passed to fetchImgVerifyCode, so one callback can
         * tell apart requests for several code types.
         */
        void onError(int codeType);

        void onNetworkUnavailable();
    }

    public void fetchImgVerifyCode(final String type, final int codeType,
                                   final ImgVerifyCodeCallback callback) {
        if (!SdkFacade.isNetworkAvailable()) {
            if (callback != null) {
                callback.onNetworkUnavailable();
            }
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("appid", "YOUR_APP_ID");
        // clienttime is the current epoch time in milliseconds, taken on the calling thread.
        params.put("clienttime", System.currentTimeMillis());
        params.put("clientver", SdkFacade.getVersionCode());
        params.put("codetype", codeType);
        // Only codeType 3 adds client_type; every other code type sends no client_type field.
        if (codeType == 3) {
            params.put("client_type", 4);
        }
        // The request starts from sCacheExecutor, so fetchImgVerifyCode returns without waiting on
        // the network.
        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {

                String url = "http://verifycode.service.acme.example/v2/get_img_code_ex";
                HttpHelper.getContextParams(null, url, params, new TextHttpResponseHandler() {

                    // Request failure is reported as onError with the requested codeType, posted
                    // to the UI thread.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (callback != null) {
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(codeType);
                                }

                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The JSON is parsed only when a callback exists and the status code is
                        // 200; otherwise this handler returns without calling anything.
                        if (callback != null && statusCode == 200) {
                            try {
                                JSONObject jobj = new JSONObject(responseString);
                                int status = jobj.optInt("status");
                                // A status other than 1, or a missing data object, falls through
                                // to the onError post at the end of this method.
                                if (status == 1) {
                                    JSONObject data = jobj.optJSONObject("data");
                                    if (data != null) {
                                        String key = data.optString("verifykey");
                                        String base64Image = data.optString("verifycode");
                                        String imgUrl = data.optString("url");
                                        Bitmap image = null;
                                        // The Base64 text is decoded and turned into a Bitmap;
                                        // decodeStream returns null for bytes that are not an
                                        // image, which leaves image null.
                                        if (!TextUtils.isEmpty(base64Image)) {
                                            byte[] bytes = Base64.decode(base64Image,
                                                    Base64.DEFAULT);
                                            if (bytes != null && bytes.length > 0) {
                                                InputStream is = new ByteArrayInputStream(bytes);
                                                image = BitmapFactory.decodeStream(is);
                                            }
                                        }

                                        // Either a decoded image or a non-empty url is enough. For
                                        // example, an empty verifycode with url set still
                                        // succeeds, with a null Bitmap. The return stops the
                                        // trailing onError from also firing.
                                        if (image != null || !TextUtils.isEmpty(imgUrl)) {
                                            final ImgVerifyCode imgCode = new ImgVerifyCode(key,
                                                    image, imgUrl);
                                            sUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess(imgCode);
                                                }
                                            });

                                            return;
                                        }

                                        // Reached when data was present but yielded neither an
                                        // image nor a url.
                                        sUiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(codeType);
                                            }
                                        });
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is logged, then reported as onError by the post
                                // below.
                                e.printStackTrace();
                            }

                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(codeType);
                                }

                            });
                        }
                    }
                });
            }
        });
    }
}
