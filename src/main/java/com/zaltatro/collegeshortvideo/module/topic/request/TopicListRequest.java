/*
 * Fetches the video list for a topic from the URL configured under shortvideoTopicListVideo. It
 * sends user, device and paging parameters through HttpHelper. Before the normal response handling
 * runs, any "info" object in the reply is parsed as a TopicEntity and posted on the default
 * EventBus. The stored request handle lets cancel stop the network call as well as the base
 * protocol.
 */
package com.zaltatro.collegeshortvideo.module.topic.request;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class TopicListRequest extends HttpProtocol {
    /**
     * Set by requestTopicList and used only by cancel; a later request overwrites it, so only the
     * latest call can be cancelled this way.
     */
    private RequestHandle requestHandle;

    public TopicListRequest(Context context) {
        super(context);
    }

    public void requestTopicList(String topic_id,String schoolId,int type,int page,ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", 0);
        requestParams.put("version", SdkFacade.getVersionCode());
        requestParams.put("looker", UserSession.getUserId());//当前用户ID
        requestParams.put("token", UserSession.getToken());//用户token值
        requestParams.put("mid", getDeviceId());//移动设备唯一标识
        requestParams.put("topic_id", topic_id);//话题id
        requestParams.put("school", schoolId);//学校id
        // Clamps data_type to 1..2: for example 0 becomes 1 and 5 becomes 2.
        requestParams.put("data_type", Math.max(1, Math.min(type, 2)));//取值限定为1或2
        // Pages start at 1, so 0 or negative values are sent as 1.
        requestParams.put("page", Math.max(1, page));//页数
        String url = ConfigManager.getInstance().getString(getConfigKey());
        ProtocolResponseHandler fxHttpResponseHandler = new ProtocolResponseHandler(null,false,url,callback,this) {
            @Override
            public boolean interceptResponse(JSONObject rawJson) {
                // A missing or unparsable info object is ignored, and the exception is swallowed,
                // so normal response parsing still runs.
                try {
                    JSONObject infoJson = rawJson.optJSONObject("info");
                    if (infoJson != null) {
                        TopicEntity entity = new Gson().fromJson(infoJson.toString(), TopicEntity.class);
                        if (entity != null) {
                            EventBus.getDefault().post(entity);
                        }
                    }
                } catch (Exception ex) {
                }
                // Always delegates afterwards, so the callback receives the response whether or
                // not an entity was posted.
                return super.interceptResponse(rawJson);
            }
        };
        fxHttpResponseHandler.setUseStatusForParse(true);
        // Sent through HttpHelper instead of super.request so the returned handle can be kept for
        // cancel.
        requestHandle = HttpHelper.getParams(url,requestParams,fxHttpResponseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicListVideo;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void cancel() {
        // Cancels the base protocol first, then the stored handle, if a request was ever made.
        super.cancel();
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }
}
