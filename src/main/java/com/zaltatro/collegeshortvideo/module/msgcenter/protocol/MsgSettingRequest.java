/*
 * Sends a single request with no paging. loadSetting reads the endpoint URL from ConfigManager
 * under the key returned by getConfigKey and passes it with JSON session parameters to
 * HttpProtocol.request.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSettingRequest extends HttpProtocol {
    public MsgSettingRequest(Context context) {
        super(context);
    }

    public void loadSetting(ResponseCallback responseCallback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        // For a logged-out user the parameter object stays empty and the request is still sent; a
        // JSONException is printed and does not stop the request either.
        try {
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoGusetNewInfo;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
