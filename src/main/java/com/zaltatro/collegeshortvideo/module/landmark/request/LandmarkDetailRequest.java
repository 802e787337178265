/*
 * Requests the details of one landmark. A JSON body holding only the landmark id is sent through
 * HttpProtocol.request to the URL that ConfigManager stores under the landmark-detail key, and the
 * caller's ResponseCallback receives the outcome.
 */
package com.zaltatro.collegeshortvideo.module.landmark.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LandmarkDetailRequest extends HttpProtocol {

    public LandmarkDetailRequest(Context context) {
        super(context);
    }

    public void requestLandmark(int landmark_id, final ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());

        JSONObject json = new JSONObject();
        try {
            json.put("landmark_id", landmark_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.request(url, json, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeLandmarkDetail;
    }

    @Override
    public int requestMethod() {
        // Returns 2, the same code as LandmarkPageRequest.
        return 2;
    }

}
