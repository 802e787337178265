/*
 * Requests one page of the topic list by GET from a fixed absolute URL, sending the page number as
 * "page".
 */
package com.zaltatro.fanxing.shortvideo.topic.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListProtocol extends HttpProtocol {

    public TopicListProtocol(Context context) {
        super(context);
    }

    public void loadPage(int page, int pageSize, ResponseCallback callback) {
        // Set before requestGet so it is already false when the absolute URL is used, and it stays
        // false on this instance afterwards.
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("http://api.shortvideo.example/mfx-shortvideo/topic/list/page", params, callback);
    }
}
