/*
 * Fetches remote configuration with one GET to a fixed absolute URL, taking the query string from
 * the inherited request params.
 */
package com.zaltatro.fanxing.core.protocol.config;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.BaseSongProtocol;

/**
 * 请求配置
 */

public class ConfigProtocol extends BaseSongProtocol {

    public ConfigProtocol(Context context) {
        super(context);
    }

    public void fetchConfig(HttpProtocol.ResponseCallback callback) {
        initRequestParams(false);
        setNeedBaseUrl(false);
        setUseStatusForParse(true);
        String url = "https://app-api.example/v1/get/config";
        // The query string comes from requestParams after initRequestParams has run, so that call
        // must come first.
        url += "?" + requestParams.toString();
        super.requestGet(false, url, null, callback);
    }
}
