/*
 * Requests one page of a landmark's video list. A JSON body with the landmark id and page number
 * is sent through HttpProtocol.request to the URL configured under the video-list key. It follows
 * the same flow as LandmarkDetailRequest but adds the page field and uses a different config key.
 */
package com.zaltatro.collegeshortvideo.module.landmark.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkPageRequest extends HttpProtocol {

    public LandmarkPageRequest(Context context) {
        super(context);
    }

    /**
     * The page number is passed on as given, with no range check here. A JSONException while
     * building the body is only logged, and the request is still sent.
     */
    public void requestLandmarkPage(int landmark_id, int page, final ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());

        JSONObject json = new JSONObject();
        try {
            json.put("landmark_id", landmark_id);
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.request(url, json, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeLandmarkVideoList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

}
