/*
 * Requests extended user info from the URL configured under FxConfigKeys.mfanxingGetExtUserInfo.
 * requestInfo hands the caller's JSON params and callback to HttpProtocol.request unchanged, with
 * null as the first argument.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class ExtUserInfoProtocol extends HttpProtocol {

    public ExtUserInfoProtocol(Context mContext) {
        super(mContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfanxingGetExtUserInfo;
    }

    public void requestInfo(org.json.JSONObject params, ResponseCallback callback) {
        request(null, params, callback);
    }
}
