/*
 * Requests recommended users for page 1 at the URL stored in config under shortvideoRecommendUser.
 * User id and token are added only for logged-in sessions, so logged-out users still send a
 * request. MixRecUserPresenter and SimpleRecUserPresenter both call fetch.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProtocol extends HttpProtocol implements PagedProtocolRequest {

    public RecommendProtocol(Context context) {
        super(context);
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void request2(boolean refresh, int page, int pageSize, ResponseCallback callback) {

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoRecommendUser;
    }

    public void fetch(ResponseCallback callback){
        // Looks up the full URL in config under this class's own key.
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            // Logged-out users send only the page field.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
            // The page value is always "1"; fetch never asks for any other page.
            params.put("page", String.valueOf("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);

        super.request(url, params, callback);
    }
}
