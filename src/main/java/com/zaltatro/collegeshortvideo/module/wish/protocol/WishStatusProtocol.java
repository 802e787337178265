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
 * 许愿标签列表
 */
public class WishStatusProtocol extends HttpProtocol {

    public WishStatusProtocol(Context context) {
        super(context);
    }

    /**
     * The wish label list; every label is an object of the result array.
     */
    public void queryStatus(ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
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
        return FxConfigKeys.shortvideoWishTypeV2;
    }
}
