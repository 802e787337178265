/*
 * Requests a page of follow videos for a source video from a fixed address. It sends the page, the
 * video id set through setVideoId and, for logged-in users, the session token.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟拍列表
 */
public class VideoFollowListProtocol extends HttpProtocol implements PagedProtocolRequest {

    /**
     * Must be set before request2. If it is left unset it stays null, and JSONObject.put then
     * drops the video_id key.
     */
    private String videoId;

    public VideoFollowListProtocol(Context context) {
        super(context);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoFollowList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void request2(boolean refresh, int page, int pageSize, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("video_id", videoId);
            if (UserSession.isLoggedIn())
                params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("https://feed.shortvideo.example/v1/follow/video/list", params, callback);
    }

}
