/*
 * Sends the given kugou id and the session token under the config key fxMiclinkGetAuthenStatus,
 * passing null as the first argument of request.
 */
package com.zaltatro.fanxing.core.protocol.live;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Before going live: asks how far the user's verification is, which decides what may start.
 */
public class PresetBeginProtocol extends HttpProtocol {

    public PresetBeginProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.fxMiclinkGetAuthenStatus;
    }

    public void presetBegin(long kugouId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            // A null value given to org.json's put removes the key, so with no session token the
            // request goes out without a token parameter.
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(null, params, callback);
    }
}
