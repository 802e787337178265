/*
 * Requests a school's hot topic list by posting a JSON body with the school id and page to the URL
 * configured under the shortvideoTopicList key.
 */
package com.zaltatro.collegeshortvideo.module.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHotTopicRequest extends HttpProtocol {

    public SchoolHotTopicRequest(Context context) {
        super(context);
    }

    /**
     * A JSONException is only printed, so the request is still sent with whatever fields were
     * added before the failure.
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
        return FxConfigKeys.shortvideoTopicList;
    }

    @Override
    public int requestMethod() {
        // The same method code is used by the other topic requests in this package.
        return 2;
    }
}
