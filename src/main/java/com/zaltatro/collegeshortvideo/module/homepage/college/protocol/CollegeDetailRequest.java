/*
 * Sends the brand-detail request for one college. The endpoint URL comes from the config entry
 * named by getConfigKey, and the college name is the only parameter. BrandModel builds one per
 * refresh and passes a typed callback.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<高校品牌详情>
 */
public class CollegeDetailRequest extends HttpProtocol implements PagedProtocolRequest{
    public CollegeDetailRequest(Context apphost) {
        super(apphost);
    }

    @Override
    public void request2(boolean requireCache, int page, int pagesize, ResponseCallback callback) {
    }

    public void requestCollege(String college, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("school", college);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns off the base-URL flag before sending to the configured URL.
        setNeedBaseUrl(false);
        super.request(url, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeBrand;
    }

    @Override
    public int requestMethod() {
        // The same fixed method code is returned by all four request classes here.
        return 2;
    }
}
