/*
 * Posts one video's id as a JSON body to the short-video co-star endpoint and passes the reply to
 * the caller's callback through the inherited POST support; getConfigKey names the config entry
 * this request is tied to.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.costar;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CostarRequest extends HttpProtocol {


    public CostarRequest(Context context) {
        super(context);
    }

    public void requestCostar(String video_id, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The address below is already absolute, so the base URL is not prepended.
        setNeedBaseUrl(false);
        String url = "http://api.example/mfx-shortvideo/video/get-costar";
        super.requestPost(url, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoGetCostar;
    }
}
