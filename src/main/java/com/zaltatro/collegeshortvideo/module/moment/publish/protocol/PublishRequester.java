/*
 * Sends a PublishRequest to a publish endpoint as a JSON body and reports the outcome through a
 * ResponseCallback. Identity values (app id, version, user id, token and device id) go in the
 * query string. The body is the request serialized by JsonUtil, trimmed of fields the target
 * endpoint does not take. A reply counts as success only when the HTTP code is 200 and its JSON
 * has status 1 and a non-empty data value.
 */
package com.zaltatro.collegeshortvideo.module.moment.publish.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.moment.publish.entity.PublishRequest;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PublishRequester extends HttpProtocol {

    public PublishRequester(Context context) {
        super(context);
    }

    public final void postRequest(String url, PublishRequest r, ResponseCallback callback) {
        RequestParams params = new RequestParams();

        params.put("appid", "YOUR_APP_ID");
        params.put("version", SdkFacade.getVersionCode());
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken());
        params.put("mid", getDeviceId());//mid， 区分是哪一台机器
        // RequestParams renders the params as key=value pairs joined by &, appended after the "?".
        String postUrl = url + "?" + params.toString();

        HttpEntity entity = null;
        try {
            String requestDataString = JsonUtil.toJson(r);  //将请求对象转为json字符串

            // Round-tripping through JSONObject lets fields be removed by name before the body is
            // written.
            JSONObject jsonObject = new JSONObject(requestDataString);  //转为json对象

            // 按接口去掉不需要的字段
            if (postUrl.startsWith("https://moments.example/v1/expression/save")) {
                // The expression endpoint drops the choice, label, reward and daily fields.
                jsonObject.remove("choice");
                jsonObject.remove("label_id");
                jsonObject.remove("reward");
                jsonObject.remove("daily_type");
                jsonObject.remove("daily_content");
            } else if (postUrl.startsWith("https://moments.example/v2/daily/save")) {
                // The daily endpoint drops the fields for the expression text and its target user.
                jsonObject.remove("expression_content");
                jsonObject.remove("expressed_nickname");
                jsonObject.remove("expressed_userid");
            }

            requestDataString = jsonObject.toString();
            // The body is sent as UTF-8 text.
            entity = new StringEntity(requestDataString, "UTF-8");

        } catch (Exception ex) {
            // A serialization error is reported as code 0 with an empty message.
            callback.onFail(0, "");
            if (DebugLog.debug) {
                ex.printStackTrace();
            }
        }

        HttpHelper.postEntityDefault(mContext, postUrl, entity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TraceLog.trace("FxHttp", "FAIL " + responseString + " code " + statusCode);
                // Code 0 means no HTTP response arrived, so it is reported as a network error
                // rather than a server failure.
                if (statusCode == 0) {
                    if (callback != null)
                        callback.onNetworkError();
                } else {
                    if (callback != null)
                        callback.onFail(statusCode, responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                TraceLog.trace("FxHttp", "success " + responseString + " code " + statusCode);
                // A success call with any code other than 200, or with a null callback, reports
                // nothing to the callback.
                if (statusCode == 200 && callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // For example, {"status":1,"data":{...}} passes, while status 0, a missing
                        // data key or "data":"" goes to onFail with code 200 and the raw body.
                        if (jsonObject.optInt("status") == 1 && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                            callback.onSuccess(responseString);
                        } else {
                            callback.onFail(statusCode, responseString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON is reported as a failure too.
                        callback.onFail(statusCode, responseString);
                    }
                }
            }
        });
    }


}
