/*
 * Sends the ranking request for one college with a type value. When a user is logged in, it also
 * adds that user's id and token. RankModel builds one per refresh and parses the raw response
 * itself.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<高校榜单>
 */
public class SchoolTypeRequest extends HttpProtocol implements PagedProtocolRequest{

    public SchoolTypeRequest(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean requireCache, int page, int pagesize, ResponseCallback callback) {
    }

    public void requestSchoolByType(String college,int type,ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("school", college);
            // The type is sent as a string, so 1 becomes "1".
            params.put("type", Integer.toString(type));
            // Logged-out users get the same request without userid and token.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns off the base-URL flag, so the request goes to the URL read from config.
        setNeedBaseUrl(false);
        super.request(url,params,callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeRank;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
