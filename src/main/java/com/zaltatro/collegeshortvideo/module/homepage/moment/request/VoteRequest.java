/*
 * Sends a vote for one work with no request body. The caller's identity, the device id and the
 * work's details go into a query string appended to the configured vote URL.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

public class VoteRequest extends HttpProtocol {

    public VoteRequest(Context context) {
        super(context);
    }

    /**
     * @param mediaId   作品 id
     * @param mediaType 作品类型
     * @param creatorId 作品的创作者userid
     * @param index     该item的位置编号
     * @param callback  HTTP请求的回调
     */
    public void requestVote(String mediaId, int mediaType, int creatorId, int index, ResponseCallback callback) {
        RequestParams params = new RequestParams();

        // These identity fields come from app constants and the current session, not from the
        // caller.
        params.put("appid", ApiParams.APP_ID);
        params.put("version", SdkFacade.getVersionCode());
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken());
        params.put("mid", getDeviceId());

        params.put("media_id", mediaId);
        params.put("media_type", mediaType);
        params.put("media_userid", creatorId);
        // index is the item's position as passed in by the caller, and it is sent unchanged.
        params.put("index", index);

        // 参数拼接到完整地址的查询字符串中
        setNeedBaseUrl(false);
        // Passes null as args, so every parameter travels in the URL built from
        // RequestParams.toString().
        super.request(ConfigManager.getInstance().getString(getConfigKey()) + "?" + params.toString(),
                null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishVote;
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
