package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the wish and scrip requests: the common fields every one of them sends.
 */
abstract class BaseWishProtocol extends HttpProtocol {

    BaseWishProtocol(Context context) {
        super(context);
    }

    /**
     * The common fields and the given fields, each a name followed by its value.
     */
    protected JSONObject commonParams(Object... fields) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("appid", 2899);
            params.put("version", getVersion());
            params.put("mid", getDeviceId());
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            for (int i = 0; i < fields.length; i += 2) {
                params.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    protected String getUrl() {
        return ConfigManager.getInstance().getString(getConfigKey());
    }
}
