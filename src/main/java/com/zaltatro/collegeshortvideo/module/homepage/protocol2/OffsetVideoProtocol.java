/*
 * Requests recommended videos starting at a given offset from the URL in config, and adds the
 * session token when a user is logged in.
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
 * 内容推荐
 */
public class OffsetVideoProtocol extends HttpProtocol {

    public OffsetVideoProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoFocus;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    /**
     * Paging here uses an item offset, not a page number.
     */
    public void loadByOffset(int offset, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoVideoFocus);
        JSONObject params = new JSONObject();
        try {
            // A logged-out request for offset 20 sends only {"offset":20}, while a logged-in
            // request also carries token.
            if (UserSession.isLoggedIn())
                params.put("token", UserSession.getToken());
            params.put("offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }

}
