/*
 * Sends a request for a user's moments tied to one media item, picking the endpoint by whether the
 * list is the host's own. requestList records that choice in a field before calling request,
 * because getConfigKey reads the field to look up the URL.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.request;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取瞬间列表
 */

public class MomentListProtocol extends HttpProtocol {
    private boolean hostMoment;

    public MomentListProtocol() {
        super(FxApplication.appContext);
    }

    /**
     * @param hostMoment  决定请求所用的接口地址
     * @param mediaId     媒体 id
     * @param mediaType   媒体类型
     * @param userId      用户 id
     * @param callback    响应回调
     */
    public void requestList(boolean hostMoment, String mediaId, int mediaType, long userId, ResponseCallback callback) {
        // Must be set first, because the URL lookup below goes through getConfigKey, which reads
        // this field. Calls running at the same time on one instance would share it.
        this.hostMoment = hostMoment;
        JSONObject args = new JSONObject();
        try {
            args.put("token", UserSession.getToken());
            // The user id is sent as a string, while media_type stays a number.
            args.put("userid", Long.toString(userId));
            args.put("media_id", mediaId);
            args.put("media_type", mediaType);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever args were
            // added.
            e.printStackTrace();
        }

        super.request(ConfigManager.getInstance().getString(getConfigKey()), args, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return hostMoment ? FxConfigKeys.shortvideoMomentPrivateV2 : FxConfigKeys.shortvideoMomentPublicV2;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
