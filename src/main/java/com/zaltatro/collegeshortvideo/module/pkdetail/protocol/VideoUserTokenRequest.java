/*
 * Sends a vote for a video with the current user's id and token plus the video id and its author's
 * id. These go as JSON, with a null URL, to the inherited request, and getConfigKey returns
 * shortvideoMusicLeagueV3Vote.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * 短视频PK投票
 */
public class VideoUserTokenRequest extends HttpProtocol {

    public VideoUserTokenRequest(Context context) {
        super(context);
    }

    /**
     * PK
     */
    public void requestVideoUserToken(String media_id,long user_id,ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            // User id and token are added without checking login state, unlike the other requests
            // here; exceptions while building parameters are dropped silently.
            params.put("userid", String.valueOf(UserSession.getUserId()));
            params.put("token", UserSession.getToken());
            params.put("videoid", media_id);
            params.put("video_userid", String.valueOf(user_id));
        } catch (Exception e) {
        }
        super.request(null, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMusicLeagueV3Vote;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
