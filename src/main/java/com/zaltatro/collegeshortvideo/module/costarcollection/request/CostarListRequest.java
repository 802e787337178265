/*
 * Builds the query for one page of costar videos on an audio and sends it as a GET to the address
 * that the config key resolves to. The userid and token are added only while a session is logged
 * in.
 */
package com.zaltatro.collegeshortvideo.module.costarcollection.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合演合集：a page of the costar videos made on one audio; data is the video array.
 */
public class CostarListRequest extends HttpProtocol {
    /**
     * Rows asked for per page. Callers also compare a page's size with it to tell whether more
     * pages follow.
     */
    public static final int PAGE_SIZE = 20;

    public CostarListRequest(Context context) {
        super(context);
    }

    public void requestPage(String audioId, int page, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        // A JSONException is only logged, and the request still goes out with the fields put so
        // far.
        try {
            params.put("appid", 2899);
            params.put("version", getVersion());
            params.put("mid", getDeviceId());
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
            }
            params.put("audio_id", audioId);
            params.put("page", page);
            params.put("pagesize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address is read from ConfigManager under getConfigKey, not fixed here.
        requestGet(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoWithCostar;
    }
}
