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
 * 小纸条列表
 */
public class WishNearbyListProtocol extends HttpProtocol {

    public WishNearbyListProtocol(Context context) {
        super(context);
    }

    /**
     * One page of the scrips sent to a wish, nearest first.
     */
    public void fetchNearby(double latitude, double longitude, int page, String mediaId, String mediaType,
                            ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
            params.put("lat", latitude);
            params.put("lon", longitude);
            params.put("page", page);
            params.put("pagesize", 20);
            params.put("media_id", mediaId);
            params.put("media_type", mediaType);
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
        return FxConfigKeys.shortvideoWishScrip;
    }
}
