/*
 * Requests a school's latest topic list. The request is built the same way as the hot-topic
 * request, with school and page in a JSON body, but it targets the URL stored under the
 * shortvideoTopicListRecommend config key.
 */
package com.zaltatro.collegeshortvideo.module.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLatestTopicRequest extends HttpProtocol {

    public SchoolLatestTopicRequest(Context context) {
        super(context);
    }

    /**
     * Sends even if adding a field throws, because the JSONException is only printed.
     */
    public void requestTopics(String schoolId,int page,ResponseCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("school",schoolId);
            object.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(ConfigManager.getInstance().getString(getConfigKey()),object,callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicListRecommend;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
