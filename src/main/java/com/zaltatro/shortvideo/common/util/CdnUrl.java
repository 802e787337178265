/*
 * Turns a relative resource path into a full CDN address, returning an empty string for empty
 * input and absolute http, https and file URLs unchanged.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 根据资源路径转换成CDN地址
 */

public class CdnUrl {
    private static String bssPath = "/bss/mfx";
    private static String v2Path = "/v2/";
    private static volatile String mfxHost = "http://assets.cdn.example";
    private static String p3Host = "http://images.cdn.example";
    private static String s3Host = "http://static.cdn.example";

    public static void setMfxHost(String host) {
        if (!TextUtils.isEmpty(host)) mfxHost = host;
    }

    public static String resolveUrlWithContext(Context context, String url) {
        return resolveUrl(url);
    }

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)){
            return "";
        }
        if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("file://")) {
            return url;
        }

        String host;
        // Markers are checked in this order, so a path holding both goes to mfxHost; e.g.
        // /v2/a.jpg becomes p3Host followed by /v2/a.jpg.
        if (url.contains(bssPath)) {
            host = mfxHost;
        } else if (url.contains(v2Path)) {
            host = p3Host;
        } else {
            host = s3Host;
        }

        // Exactly one slash ends up between host and path, whether the host ends in one or the
        // path starts with one.
        if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        if (!url.startsWith("/")) url = "/" + url;

        return host + url;
    }

}
