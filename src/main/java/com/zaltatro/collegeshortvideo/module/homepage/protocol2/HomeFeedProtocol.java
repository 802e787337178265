/*
 * Requests the home feed from the URL held in config, with or without a page number.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * feed 流
 */
public class HomeFeedProtocol extends HttpProtocol {

    /**
     * Formed by appending the suffix ".cache" to AppConfig.rootPath.
     */
    public static final String cachePath = AppConfig.rootPath + ".cache";

    public HomeFeedProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoRec;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void loadFeed(ResponseCallback callback) {
        // Passing -1 makes loadFeedPage leave out the page parameter.
        loadFeedPage(-1, callback);
    }

    // page 为 -1 时不传分页参数
    public void loadFeedPage(int page, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoVideoRec);
        JSONObject params = new JSONObject();
        // For example, loadFeedPage(2, cb) sends {"page":2}, while loadFeed(cb) sends an empty
        // object.
        if (page != -1) {
            try {
                params.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.request(url, params, callback);
    }

}
