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
 * 通过小纸条
 */
public class WishApplyQueryProtocol extends HttpProtocol {

    public WishApplyQueryProtocol(Context context) {
        super(context);
    }

    /**
     * Passes the scrip that applyUid sent to the wish.
     */
    public void queryApply(String mediaId, String mediaType, String applyUid, ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
            params.put("media_id", mediaId);
            params.put("media_type", mediaType);
            params.put("apply_userid", applyUid);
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
        return FxConfigKeys.shortvideoScripPass;
    }
}
