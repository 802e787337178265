package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页拉取视频最新信息，data 为视频数组
 */
public class VideoPlayInfoApi extends HttpProtocol {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.play.info");

    public VideoPlayInfoApi(Context context) {
        super(context);
    }

    public void getPlayInfo(String videoId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            params.put("mid", getDeviceId());
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            params.put("video_ids", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
