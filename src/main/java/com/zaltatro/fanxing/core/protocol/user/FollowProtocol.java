/*
 * Sets or clears a follow. The userId, the follow flag and the session's kugouId and token are
 * sent through the base request with a null path, under the mfanxingFocusOptFollow config key.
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
 * Follows (isFollow 1) or unfollows (0) userId for the logged-in user.
 */
public class FollowProtocol extends HttpProtocol {

    public FollowProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfanxingFocusOptFollow;
    }

    public void setFollow(long userId, int isFollow, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            // The flag travels under the name "type" and is passed as given, so a value other than
            // 1 or 0 reaches the server unchanged.
            params.put("type", isFollow);
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(null, params, callback);
    }
}
