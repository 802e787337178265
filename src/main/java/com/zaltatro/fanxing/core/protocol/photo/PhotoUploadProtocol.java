/*
 * Sends picture bytes to the picture cloud as a raw octet-stream POST, either the whole picture
 * (uploadImage) or one chunk at an offset (uploadChunk). Both build a query-string URL and hand it
 * to send, which checks the network, runs the POST on sCacheExecutor and parses the JSON answer.
 * Every outcome, including no network, reaches the callback through a post to sUiHandler, and a
 * null callback is skipped in every case.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Uploads a picture to the picture cloud, whole or in chunks. The answer
 * {"status":1,"data":{"filename":..,"offset":..}} gives its data to onSuccess; callbacks run on
 * the main thread.
 */
public class PhotoUploadProtocol extends AppHandlers {

    public interface Callback {
        void onSuccess(JSONObject response);

        void onError(int error, String errorMessage);

        void onUnavailable();
    }

    /**
     * The same callback under the name the profile code uses.
     */
    public interface PhotoUploadCallback extends Callback {
    }

    private final Context context;

    public PhotoUploadProtocol(Context context) {
        // Keeps the application context rather than the one passed, so a passed Activity is not
        // held by this object; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * type: the picture's use (e.g. "fxuserlogo"); extend: its file extension.
     */
    public void uploadImage(String type, String extend, byte[] data, Callback callback) {
        // The values go into the query as given, without URL encoding. For example, type
        // "fxuserlogo" and extend "jpg" give base?type=fxuserlogo&extendName=jpg&mid=<device mid>.
        String url = AppConfig.getPictureCloudUploadUrl() + "?type=" + type + "&extendName=" + extend
                + "&mid=" + ApiParams.getMid();
        send(url, data, callback);
    }

    /**
     * Sends data (length bytes) to go at offset of a picture of total bytes; md5 is that of the
     * whole picture.
     */
    public void uploadChunk(String type, String extend, int total, int length, int offset, byte[] data,
                            String md5, Callback callback) {
        // For a picture of 250000 bytes sent in 100000-byte chunks, the calls carry offset 0,
        // 100000 and 200000 with length 100000, 100000 and 50000, and each call has the same total
        // and md5.
        String url = AppConfig.getPictureCloudChunkUploadUrl() + "?type=" + type + "&extendName=" + extend
                + "&total=" + total + "&length=" + length + "&offset=" + offset + "&md5=" + md5
                + "&mid=" + ApiParams.getMid();
        send(url, data, callback);
    }

    private void send(final String url, final byte[] data, final Callback callback) {
        // Without a network nothing is sent and only onUnavailable is posted, so the caller does
        // not also get onError.
        if (!SdkFacade.isNetworkAvailable()) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUnavailable();
                    }
                });
            }
            return;
        }
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null data array is sent as an empty body.
                HttpHelper.postEntityWithType(context, url, new ByteArrayEntity(data == null ? new byte[0] : data),
                        "application/octet-stream", new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    JSONObject response = new JSONObject(responseString);
                                    // Only status 1 counts as success. A missing data object is
                                    // replaced by an empty one, so onSuccess never receives null.
                                    if (response.optInt("status") == 1) {
                                        JSONObject result = response.optJSONObject("data");
                                        deliverSuccess(callback, result == null ? new JSONObject() : result);
                                    } else {
                                        String msg = response.optString("error");
                                        // For example, {"status":0,"errcode":20} has no error
                                        // text, so onError gets 20 and the fixed upload-failed
                                        // message; a missing errcode gives -1.
                                        deliverError(callback, response.optInt("errcode", -1),
                                                TextUtils.isEmpty(msg) ? "上传图片失败" : msg);
                                    }
                                } catch (Exception e) {
                                    // An answer that is not JSON, or any other parse failure, ends
                                    // here with code -1.
                                    deliverError(callback, -1, "上传图片失败");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Transport and HTTP failures pass the HTTP status code, with the
                                // same fixed message.
                                deliverError(callback, statusCode, "上传图片失败");
                            }
                        });
            }
        });
    }

    /**
     * These static helpers are shared by all outcomes. They post to sUiHandler, so the callback
     * runs on that handler's thread rather than on the executor or the response thread.
     */
    private static void deliverSuccess(final Callback callback, final JSONObject result) {
        if (callback != null) {
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void deliverError(final Callback callback, final int code, final String message) {
        if (callback != null) {
            sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, message);
                }
            });
        }
    }
}
