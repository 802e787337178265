/*
 * Saves a recorded video by posting a JSON description of a RecordSession to a fixed endpoint,
 * with the user identity carried in the URL query. The body comes from the session's VideoBean.
 * The raw HTTP result is mapped onto the caller's ResponseCallback as a network error, a failure
 * with status and body, or a success with the raw response string.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存视频
 */
public class VideoSaveProtocol extends HttpProtocol {
    
    Context context;
    
    public VideoSaveProtocol(Context context, boolean isEnableCacheData, boolean isAsyncResponse) {
        super(context, isEnableCacheData, isAsyncResponse);
        this.context = context;
    }
    
    /**
     * The post is made through the async HTTP client, so the callback runs later from the text
     * response handler. A null callback means no outcome is delivered, only logged.
     */
    public final void saveVideo(RecordSession session, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("appid", 2899);
        params.put("version", SdkFacade.getVersionCode());
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken());
        params.put("mid", getDeviceId());
        params.put("video_hash", session.getVideoHash());

        String url = "https://media.example/v2/video/save";
        // Identity fields travel only in the query string; the body holds just the video JSON.
        String finalUrl = url + "?" + params.toString();

        HttpEntity entity = null;
        try {
            // The bean is serialized, reparsed and reserialized so that "at" can be set. put
            // replaces any existing "at" with an empty array.
            String jsonString = JsonUtil.toJson(PublishMultiShowSvEntity.VideoBean.from(session));

            JSONObject obj = new JSONObject(jsonString);
            obj.put("at", new JSONArray());
            jsonString = obj.toString();

            if (DebugLog.isDebug) {
                DebugLog.debugTag("UploadTask", "Setup publish : requestCurrentUser:" + jsonString);
            }
            entity = new StringEntity(jsonString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpHelper.postEntityDefault(context, finalUrl, entity, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                TraceLog.print("FxHttp", "FAIL " + responseBody + " code " + statusCode);
                // Status 0 means no HTTP response arrived, so it is reported as a network error
                // rather than onFail.
                if (statusCode == 0) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(statusCode, responseBody);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TraceLog.print("FxHttp", "success " + responseString + " code " + statusCode);
                // Only status 200 with a non-null callback goes on; any other 2xx code produces no
                // callback.
                if (statusCode == 200 && callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Success needs status 1 and non-empty data. For example,
                        // {"status":1,"data":{"id":5}} succeeds, but a missing status (optInt
                        // gives 0) or missing data (optString gives "") falls to onFail(200,
                        // body), as does unparseable JSON below.
                        if (jsonObject.optInt("status") == 1
                                && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                            callback.onSuccess(responseString);

                        } else {
                            callback.onFail(statusCode, responseString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(statusCode, responseString);
                    }
                }
            }
        });
    }
}
