/*
 * Requests details for one activity. It builds a JSON parameter set and hands it, with a URL read
 * from configuration, to the inherited HttpProtocol request.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：活动详情
 */
public class ActivityDetailRequest extends HttpProtocol {

    public ActivityDetailRequest(Context context) {
        super(context);
    }

    /**
     * 获取活动详情
     */
    public void requestActivityDetail(String activity_id,ResponseCallback responseCallback) {
    	// The URL is looked up with this class's own getConfigKey, so changing that key changes
    	// the endpoint.
    	String defultUrl = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            // User id and token are sent only for a logged-in session; anonymous calls still carry
            // app id, version and device id.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            params.put("mid", getDeviceId());
            params.put("activity_id",activity_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(defultUrl, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoPkSchoolList;
    }

    @Override
    public int requestMethod() {
        // Returns the same method code as the other JSON-parameter requests in this package; the
        // two query-string posts return 4.
        return 2;
    }
}
