/*
 * Submits a media item for a school's daily check-in, sending the school id, session token, media
 * id and media type to the configured URL.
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
 * 学校签到接口
 */
public class SchoolSubmitProtocol extends HttpProtocol {

    public SchoolSubmitProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoSchoolDaily;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void submitMedia(String schoolId, String mediaId, int mediaType, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoSchoolDaily);
        JSONObject params = new JSONObject();
        try {
            params.put("school", schoolId);
            // The token is added whether or not a user is logged in.
            params.put("token", UserSession.getToken());
            // A null mediaId is sent as an empty string, so the media_id key is always present.
            params.put("media_id", mediaId == null ? "" : mediaId);
            params.put("media_type", mediaType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }

}
