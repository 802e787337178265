/*
 * Requests a page of recommendations of the given size from a fixed address, identifying the
 * viewer as pid using an id taken from the session.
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
 * 推荐频道
 */
public class RecommendVideoProtocol extends HttpProtocol
        implements PagedProtocolRequest {

    public RecommendVideoProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoUserRecommend;
    }

    @Override
    public void request2(boolean refresh, int page, int pageSize, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", pageSize);
            params.put("pid", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The base URL is switched off before the post because the address passed in is already
        // complete.
        setNeedBaseUrl(false);
        super.requestPost("http://api.shortvideo.example/mfx-shortvideo/user/recommend",
                params, callback);
    }
}
