/*
 * Searches topics by keyword with a POST request under the shortvideoTopicSearch config key. It
 * adds an audio id only when that id is positive.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class TopicSearchProtocol extends HttpProtocol {
    public TopicSearchProtocol(Context context) {
        super(context);
    }

    public void searchTopics(String keywords, int audioId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // A null keywords value is skipped by putOpt, so the request is then sent without
            // "kw".
            params.putOpt("kw", keywords);
            // Only positive ids are sent. For example, 0 leaves "audioId" out entirely rather than
            // sending 0.
            if (audioId > 0) {
                params.putOpt("audioId", audioId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes false and a null path, unlike TopicItemsProtocol, which gives a path string, so
        // only params carry the search terms.
        super.requestPost(false, null, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicSearch;
    }

}
