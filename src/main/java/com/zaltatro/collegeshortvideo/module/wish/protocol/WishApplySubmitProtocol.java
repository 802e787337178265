package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送小纸条
 */
public class WishApplySubmitProtocol extends HttpProtocol {

    public WishApplySubmitProtocol(Context context) {
        super(context);
    }

    /**
     * Sends a scrip to the wish of targetUid.
     */
    public void submitApply(String targetUid, String mediaId, String mediaType, String content,
                            double latitude, double longitude, ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
            params.put("target_userid", targetUid);
            params.put("media_id", mediaId);
            params.put("media_type", mediaType);
            params.put("content", content);
            params.put("lat", latitude);
            params.put("lon", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
    }

    private JSONObject commonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", 2899);
        params.put("version", getVersion());
        params.put("mid", getDeviceId());
        if (UserSession.isLoggedIn()) {
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
        }
        return params;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoScripSave;
    }
}
