package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's home page info (profile, counts, labels), as shown on the "me" and guest pages.
 */
public class UserInfoProtocol extends HttpProtocol {

    public UserInfoProtocol(Context context) {
        super(context);
        // The address comes whole from the config.
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoUserHome;
    }

    /**
     * viewerType: 1 the user views the own page, 0 another user's; kugouId: whose page;
     * infoType: how much to send (1 the whole page, 2 the profile only).
     */
    public void fetchUserInfo(int viewerType, long kugouId, int infoType, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("viewer_type", viewerType);
            params.put("kugouId", kugouId);
            params.put("type", infoType);
            if (UserSession.isLoggedIn()) {
                params.put("viewer", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(null, params, callback);
    }
}
