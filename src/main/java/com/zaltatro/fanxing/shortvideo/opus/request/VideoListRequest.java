/*
 * Fetches a user's video list with a GET carrying JSON parameters to a full absolute URL rather
 * than a configured one. That is why getConfigKey returns null and the base URL prefix is switched
 * off. A propertyType of 0 asks for the signed-in user's private list and sends the token and the
 * user's own id. A value of 1 asks for another user's public list, sending the viewer as looker
 * and kugouId as userid.
 */
package com.zaltatro.fanxing.shortvideo.opus.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListRequest extends HttpProtocol {

    public VideoListRequest(Context context) {
        super(context);
    }


    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public void requestVideoList(final int propertyType, final long kugouId, final String offset, final ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", SdkFacade.getVersionCode());
            params.put("mid", getDeviceId());

            // The offset string is sent under the video_id key.
            params.put("video_id", offset);

            String url = "";
            if(propertyType == 0) {
                params.put("token", UserSession.getToken());
                params.put("userid", UserSession.getUserId());
                url = "https://video-api.example/v1/user/video/list/private";
            } else if(propertyType == 1) {
                params.put("looker", UserSession.getUserId());
                params.put("userid", kugouId);
                url = "https://video-api.example/v1/user/video/list/public";
            }

            // This must be set before requestGet so the absolute URL is used as it stands.
            setNeedBaseUrl(false);
            requestGet(url, params, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
