/*
 * Requests a page of recommended videos. It identifies the caller by device id and, when signed
 * in, by the user's id too, and loads that are not refreshes may be served from cache.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频推荐
 *
 */
public class RecommendVideoProtocol extends HttpProtocol implements PagedProtocolRequest {
    public RecommendVideoProtocol(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean isRefresh, int p, int pageSize, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // page and size come straight from the paged caller.
            jsonObject.put("page", p);
            jsonObject.put("size", pageSize);
            jsonObject.put("device", getDeviceId());
            // Signed-out users send no kugouId, so only the device id identifies them.
            if (UserSession.isLoggedIn()) {
                jsonObject.put("kugouId", UserSession.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // !isRefresh becomes fromCache, so a load with isRefresh false may use cache and a refresh
        // asks for none.
        super.requestGet(!isRefresh, "http://portal.example/mfx-shortvideo/video/recommend", jsonObject, callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoRecommend;
    }

}
