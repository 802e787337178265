/*
 * Fetches information for one PK activity by id. It sends app, version, optional session and
 * device parameters as JSON to a fixed endpoint through the inherited request.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频PK单个活动信息
 */
public class ActivityInfoRequest extends HttpProtocol {

    public ActivityInfoRequest(Context context) {
        super(context);
    }

    /**
     * PK单个活动信息
     */
    public void requestActivityInfo(int activity_id, ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            params.put("mid", getDeviceId());
            // activity_id is sent as a number here, while the detail request sends it as a string.
            params.put("activity_id", activity_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is a literal rather than a configured value.
        super.request("https://video.service.example/v1/activity/info", params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Supplies the shortvideoPkDetail key to the inherited protocol code.
        return FxConfigKeys.shortvideoPkDetail;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
