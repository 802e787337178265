/*
 * Asks for the identity-type list, sending the current session's kugou id as the only parameter
 * under the config key from getConfigKey.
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
 * The kinds of identity a user may verify with (the answer's data is their list).
 */
public class IdentityTypeProtocol extends HttpProtocol {

    public IdentityTypeProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfanxingMobileLiveGetUserIdentity;
    }

    public void getIdentityTypeList(ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only logged; the request still goes out with whatever parameters were
        // set, and null is passed as the first argument.
        request(null, params, callback);
    }
}
