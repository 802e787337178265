/*
 * Fetches one page of recommended moments by sending only the page number to a configured
 * endpoint. It plugs into paged loading through PagedProtocolRequest.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMomentRequest extends HttpProtocol implements PagedProtocolRequest {

    public RecommendMomentRequest(Context context) {
        super(context);
    }

    public void requestPage(int page, ResponseCallback callback) {
        JSONObject args = new JSONObject();
        try {
            // The page number is passed through unchanged; this class does not decide whether
            // numbering starts at 0 or 1.
            args.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.request(ConfigManager.getInstance().getString(getConfigKey()), args, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoRecommendMomentList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void request2(boolean isRefresh, int page, int pageSize, ResponseCallback callback) {
        // isRefresh and pageSize are ignored; only page reaches the request.
        requestPage(page, callback);
    }
}
