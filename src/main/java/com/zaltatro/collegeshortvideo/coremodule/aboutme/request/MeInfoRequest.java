/*
 * Requests the account balance for the current session. It sends the token and user id as JSON
 * through the base request path, which is keyed by shortvideoAccountBalance.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class MeInfoRequest extends HttpProtocol {

    public MeInfoRequest(Context context) {
        super(context, true, false);
    }

    public void requestMeInfo(ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // Any exception from these puts is swallowed, and the request still goes out with whatever
        // fields were set.
        try {
            jsonObject.put("token",  UserSession.getToken());
            jsonObject.put("userid",  UserSession.getUserId());
        } catch (Exception e) {

        }
        // When no network is available, the overload with a leading true is used instead. Both
        // paths send the same JSON and callback.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            super.request(null, jsonObject, callback);
        } else {
            super.request(true, null, jsonObject, callback);
        }
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoAccountBalance;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
