/*
 * Fetches the full college list from the configured endpoint with an empty parameter object and
 * hands the response to the caller's callback.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONObject;

/**
 *<高校列表>
 */
public class CollegeListRequest extends HttpProtocol implements PagedProtocolRequest{

    public CollegeListRequest(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean requireCache, int page, int pagesize, ResponseCallback callback) {
    }

    public void requestCollegeList(ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        // Turns off the base-URL flag, so the request goes to the URL read from config.
        setNeedBaseUrl(false);
        super.request(url, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeStarGetallschool;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
