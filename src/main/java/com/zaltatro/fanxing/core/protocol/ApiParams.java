package com.zaltatro.fanxing.core.protocol;

import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The common parameters of the app's API (appid, version, platform, channel, mid, times) and the
 * signature over them. The sign is md5 of appKey, then every parameter as "key=value" in key order,
 * then the request body (if any), then appKey again.
 */
public class ApiParams {
    public static final int APP_ID = 2899;
    /**
     * Android.
     */
    public static final int PLATFORM = 1;

    public static int getAppVersion() {
        return SdkFacade.getVersionCode();
    }

    public static String getMid() {
        return SdkFacade.getDeviceId();
    }

    public static String getChannel() {
        return SdkFacade.getChannel();
    }

    public static int getPlatform() {
        return PLATFORM;
    }

    private static TreeMap<String, String> commonParams() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("appid", String.valueOf(APP_ID));
        map.put("version", String.valueOf(getAppVersion()));
        map.put("platform", String.valueOf(PLATFORM));
        map.put("channel", String.valueOf(getChannel()));
        map.put("mid", String.valueOf(getMid()));
        map.put("times", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    private static void putAll(TreeMap<String, String> map, JSONObject params) {
        if (params == null) {
            return;
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.opt(key);
            if (value != null && value != JSONObject.NULL) {
                map.put(key, String.valueOf(value));
            }
        }
    }

    static String sign(TreeMap<String, String> params, String body) {
        String appKey = SdkFacade.getAppKey();
        if (appKey == null) {
            appKey = "";
        }
        StringBuilder sb = new StringBuilder(appKey);
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (body != null) {
            sb.append(body);
        }
        sb.append(appKey);
        return Md5Util.md5(sb.toString());
    }

    private static RequestParams toParams(TreeMap<String, String> map) {
        RequestParams rp = new RequestParams();
        for (Map.Entry<String, String> e : map.entrySet()) {
            rp.put(e.getKey(), e.getValue());
        }
        return rp;
    }

    private static String toQuery(TreeMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * The given parameters with the common ones and the sign, as a form.
     */
    public static RequestParams buildRequestParams(JSONObject params) {
        TreeMap<String, String> map = commonParams();
        putAll(map, params);
        map.put("sign", sign(map, null));
        return toParams(map);
    }

    /**
     * As buildRequestParams, with the logged-in user's id and token.
     */
    public static RequestParams buildUserParams(JSONObject params) {
        TreeMap<String, String> map = commonParams();
        map.put("userid", String.valueOf(UserSession.getUserId()));
        String token = UserSession.getToken();
        map.put("token", token == null ? "" : token);
        putAll(map, params);
        map.put("sign", sign(map, null));
        return toParams(map);
    }

    /**
     * Version-2 form: the common parameters are signed together with the business parameters
     * sent as one JSON text in "data".
     */
    public static RequestParams toRequestParams(JSONObject params) {
        TreeMap<String, String> map = commonParams();
        String body = params == null ? "{}" : params.toString();
        map.put("sign", sign(map, body));
        RequestParams rp = toParams(map);
        rp.put("data", body);
        return rp;
    }

    /**
     * The given parameters with the common ones and the sign, as a query string.
     */
    public static String toSignedQuery(JSONObject params) {
        TreeMap<String, String> map = commonParams();
        putAll(map, params);
        map.put("sign", sign(map, null));
        return toQuery(map);
    }

    /**
     * Query string whose sign covers the body sent with it (null for none).
     */
    public static String toSignedQueryWithBody(JSONObject params, String body) {
        TreeMap<String, String> map = commonParams();
        putAll(map, params);
        map.put("sign", sign(map, body));
        return toQuery(map);
    }
}
