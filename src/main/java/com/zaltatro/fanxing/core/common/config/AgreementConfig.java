/*
 * Returns the user-agreement page URL from app config. It falls back to a built-in address both
 * when the key gives that default and when the stored value is empty.
 */
package com.zaltatro.fanxing.core.common.config;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.AppConfigHelper;

/**
 * 服务器控制相关的协议
 */

public class AgreementConfig {
    private static final String USER_PROTOCOL_URL_KEY = "user_protocol_url";

    public static String getUserProtocolUrl() {
        String url = AppConfigHelper.getString(USER_PROTOCOL_URL_KEY, "https://h5.vendor.example/1822/about/html/service.html");
        if (TextUtils.isEmpty(url)) {
            return "https://h5.vendor.example/1822/about/html/service.html";
        }
        return url;
    }
}
