/*
 * Fetches topic items with a GET request on the relative path "/topic/items", under the
 * shortvideoTopicItems config key. It can optionally filter by audio id.
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class TopicItemsProtocol extends HttpProtocol {
    public TopicItemsProtocol(Context context) {
        super(context);
    }
    
    public void loadItems(boolean isFirstRequest, int audioId, ResponseCallback callback) {
        // Params stay null unless audioId is positive. With audioId 0 or -1, for example,
        // requestGet receives null instead of a JSON object.
        JSONObject params = null;
        if (audioId > 0) {
            params = new JSONObject();
            try {
                params.putOpt("audioId", audioId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag passed is the negation of isFirstRequest, so a first request passes false and
        // any later one passes true.
        super.requestGet(!isFirstRequest, "/topic/items", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicItems;
    }
}
