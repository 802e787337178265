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
 * 某个用户发给心愿的小纸条
 */
public class WishApplyNearbyProtocol extends HttpProtocol {

    public WishApplyNearbyProtocol(Context context) {
        super(context);
    }

    /**
     * The scrip one user sent to a wish.
     */
    public void queryApplyNearby(double latitude, double longitude, String mediaId, String mediaType,
                                 String targetUid, ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
            params.put("lat", latitude);
            params.put("lon", longitude);
            params.put("media_id", mediaId);
            params.put("media_type", mediaType);
            params.put("apply_userid", targetUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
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
        return FxConfigKeys.shortvideoWishScripSimple;
    }
}
