/*
 * Requests a page of the video channel from the configured URL, identifying the viewer with userid
 * and token only when a user is logged in.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频频道
 */
public class VideoPageProtocol extends HttpProtocol {

    public VideoPageProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoRecMaster;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void loadPage(int page, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoRecMaster);
        JSONObject params = new JSONObject();
        try {
            // A logged-out call for page 3 sends {"page":3}. A logged-in call also carries userid,
            // taken from the session, and the session token.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }

}
