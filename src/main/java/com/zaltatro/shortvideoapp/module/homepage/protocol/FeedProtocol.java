/*
 * Fetches the short-video list from the endpoint that ConfigManager holds under this class's
 * config key, and uses request method 2 for every call. request2 serves paged loading through
 * PagedProtocolRequest, and loadBySchool asks for one page filtered by a school name. Both build a
 * JSON body and pass it, with the caller's callback, to HttpProtocol.request.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedProtocol extends HttpProtocol implements PagedProtocolRequest{

    public FeedProtocol(Context context) {
        super(context);
    }


    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoPkList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void request2(boolean needCache, int page, int pageSize, HttpProtocol.ResponseCallback callback) {
        String configValue = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("redirect_status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(configValue, params, callback);
    }

    public void loadBySchool(int page, String schoolName, HttpProtocol.ResponseCallback callback){
        String configValue = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            // schoolName is sent as given. With org.json, putting a null value removes the key, so
            // a null school sends only the page.
            params.put("school", schoolName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(configValue, params, callback);
    }

}
