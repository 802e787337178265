/*
 * Requests profile info for the author of a video. It sends the video id and the author's user id
 * as JSON, with a null URL, to the inherited request. getConfigKey returns
 * shortvideoMusicLeagueV3Info.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * 拉取视频个人信息
 */
public class VideoUserRequest extends HttpProtocol {

    public VideoUserRequest(Context context) {
        super(context);
    }

    /**
     * 拉取视频个人信息
     */
    public void requestVideoUser(String media_id,long user_id,ResponseCallback responseCallback) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoid", media_id);
            // The user id is sent as a string, and any exception while building parameters is
            // dropped silently.
            params.put("video_userid", String.valueOf(user_id));
        } catch (Exception e) {
        }
        super.request(null, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMusicLeagueV3Info;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
