/*
 * Sends a GET request for the audios of one topic to a fixed absolute URL, with topic_id as the
 * only parameter. The result is delivered to the caller's ResponseCallback.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class TopicAudiosProtocol extends HttpProtocol {
    private static final String URL = "http://api.shortvideo.example/mfx-shortvideo/topic/audios";

    public TopicAudiosProtocol(Context context) {
        super(context);
    }

    public void loadAudios(String topicId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // putOpt adds nothing when topicId is null, so the request then carries no topic_id at
            // all.
            params.putOpt("topic_id", topicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This flag is set on the instance itself before the request, so it also stays false for
        // any later call on the same object.
        setNeedBaseUrl(false);
        super.requestGet(URL, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
