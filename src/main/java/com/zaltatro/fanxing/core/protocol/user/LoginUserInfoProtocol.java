/*
 * Requests the logged-in user's info from the URL configured under
 * FxConfigKeys.mfanxingGetLoginUserInfo. requestInfo passes the caller's JSON params and callback
 * straight to HttpProtocol.request, with null as the first argument.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class LoginUserInfoProtocol extends HttpProtocol {

    public LoginUserInfoProtocol(Context mContext) {
        super(mContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfanxingGetLoginUserInfo;
    }

    public void requestInfo(org.json.JSONObject params, ResponseCallback callback) {
        request(null, params, callback);
    }
}
