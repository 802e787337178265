/*
 * Builds and sends the request for one topic's head. requestDetail puts the topic id and the
 * current user's id and token into a JSON object and passes it to the inherited request call,
 * which uses the config key that getConfigKey returns.
 */
package com.zaltatro.collegeshortvideo.module.topiccollection.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the head of one topic (config key shortvideo.topic.detail).
 */
public class TopicDetailRequest extends HttpProtocol {

    public TopicDetailRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicDetail;
    }

    /**
     * Sends the topic id with the signed-in user's id and token.
     */
    public void requestDetail(String topicId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        // If any put throws, the exception is only printed and the request is still sent with the
        // fields already put.
        try {
            params.put("topic_id", topicId);
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(null, params, callback);
    }
}
