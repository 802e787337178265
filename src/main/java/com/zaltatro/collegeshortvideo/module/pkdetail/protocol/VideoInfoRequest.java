/*
 * Fetches details of one PK video by id. It sends app, version, optional session and device
 * parameters as JSON to a fixed endpoint through the inherited request.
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
 * 短视频PK单个视频详细信息
 */
public class VideoInfoRequest extends HttpProtocol {

    public VideoInfoRequest(Context context) {
        super(context);
    }

    /**
     * PK单个视频详细信息
     */
    public void requestVideoInfo(String video_id, ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            // Session fields are added only when logged in, so anonymous calls omit userid and
            // token.
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            params.put("mid", getDeviceId());
            params.put("video_id", video_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is a literal; getConfigKey below supplies shortvideoPkVideoInfo to the
        // inherited code.
        super.request("https://video.service.example/v1/activity/video/info", params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoPkVideoInfo;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
