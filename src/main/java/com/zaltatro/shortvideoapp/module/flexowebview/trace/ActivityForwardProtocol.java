/*
 * Sends one report to the address stored in the config under shortvideoReportActivityForward,
 * carrying the forward type and the invitation code, plus the user id and token when a user is
 * logged in; the HTTP work and the callback are left to HttpProtocol.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.trace;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that an activity page was forwarded with an invitation code (the page tells the type).
 */
public class ActivityForwardProtocol extends HttpProtocol {

    public ActivityForwardProtocol(Context context) {
        super(context);
    }

    public void request(int type, String invitedCode, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("invited_code", invitedCode);
            // Logged-out users are still reported, only without userid and token.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoReportActivityForward;
    }
}
