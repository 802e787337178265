/*
 * Sends the landmark request for one college, with the school name as the only parameter and the
 * endpoint read from config. LandMarkModel builds one per refresh and passes a typed list
 * callback.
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
 *<高校地标>
 */
public class SchoolRequest extends HttpProtocol implements PagedProtocolRequest{

    public SchoolRequest(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean requireCache, int page, int pagesize, ResponseCallback callback) {
    }

    public void requestSchool(String school, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("school", school);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns off the base-URL flag, so the request goes to the URL read from config.
        setNeedBaseUrl(false);
        super.request(url,params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoCollegeLandmark;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
