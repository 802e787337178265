/*
 * Requests one page of the latest videos and sends only the page number.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新视频
 *
 */
public class LatestVideoProtocol extends HttpProtocol implements PagedProtocolRequest {
    public LatestVideoProtocol(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean isRefresh, int p, int pageSize, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // The three-argument requestGet passes no cache flag, unlike the daily and recommend
        // requests.
        super.requestGet("http://portal.example/mfx-shortvideo/video/latest", jsonObject, callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoLatest;
    }
}
