/*
 * Loads one page of the recommended topic list by posting to the endpoint that ConfigManager holds
 * for this class's config key, using request method 2.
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

/**
 * 分页请求协议
 */
public class PageListProtocol extends HttpProtocol implements PagedProtocolRequest{
    public PageListProtocol(Context context) {
        super(context);
    }


    @Override
    public void request2(boolean needCache,int page, int pageSize, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(ConfigManager.getInstance().getString(getConfigKey()), params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoTopicListRecommendAll;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
