/*
 * Builds the follow-check parameters, namely the target userId with the session's kugouId and
 * token. It calls request with a null path; the only endpoint this class names is the config key
 * it returns from getConfigKey.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the logged-in user follows userId; the answer's data is {"isFollow":1|0}.
 */
public class AttentionCheckProtocol extends HttpProtocol {

    public AttentionCheckProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfanxingFocusIsFollow;
    }

    public void checkAttention(long userId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No path is given here, unlike the photo requests, which each pass one; the key from
        // getConfigKey is the only endpoint named.
        request(null, params, callback);
    }
}
