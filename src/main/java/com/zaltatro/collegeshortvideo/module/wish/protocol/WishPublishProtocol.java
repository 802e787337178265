package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;

import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布心愿
 */
public class WishPublishProtocol extends HttpProtocol {

    public WishPublishProtocol(Context context) {
        super(context);
    }

    /**
     * Publishes a wish for the video just uploaded, whose id is mediaId.
     */
    public void publish(WishEntity wish, String mediaId, String mediaType, ResponseCallback callback) {
        JSONObject params = null;
        try {
            params = commonParams();
            params.put("media_id", mediaId);
            params.put("media_type", mediaType);
            params.put("label_id", wish.label_id);
            params.put("label_type", wish.label_type);
            params.put("title", wish.wish_title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
    }

    private JSONObject commonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", 2899);
        params.put("version", getVersion());
        params.put("mid", getDeviceId());
        if (UserSession.isLoggedIn()) {
            params.put("userid", UserSession.getUserId());
            params.put("token", UserSession.getToken());
        }
        return params;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishSave;
    }
}
