/*
 * Builds one network-quality sample and flattens it into the parameter map that is sent. create()
 * refuses a sample without a host, and toParams maps each field to a short key, turning null
 * strings into "".
 */
package com.zaltatro.fanxing.core.apm;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * One request's network-quality sample: which host, whether it answered, after how many retries
 * and how long, and why it failed.
 */
public class NetQualityData {
    public String host;
    /**
     * 1 the network answered, 0 not.
     */
    public int netSuccess;
    public int retryTimes;
    public int netType;
    /**
     * The address actually tried for this attempt; it may be null.
     */
    public String retryIp;
    /**
     * Seconds.
     */
    public long costTime;
    public int netErrorType;
    public String errorDescription;
    public String clientIp;
    public int appId;
    public int version;

    /**
     * Null when there is no host to tell about.
     */
    public static NetQualityData create(String host, int netSuccess, int retryTimes, int netType, String retryIp,
                                        long costTime, int netErrorType, String errorDescription, String clientIp,
                                        int appId, int version) {
        // Both null and "" give null, so callers must check the result before using it.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        NetQualityData data = new NetQualityData();
        data.host = host;
        data.netSuccess = netSuccess;
        data.retryTimes = retryTimes;
        data.netType = netType;
        data.retryIp = retryIp;
        data.costTime = costTime;
        data.netErrorType = netErrorType;
        data.errorDescription = errorDescription;
        data.clientIp = clientIp;
        data.appId = appId;
        data.version = version;
        return data;
    }

    /**
     * Every field appears in the map under its short key. retryIp, errorDescription and clientIp
     * become "" when null, so no value in the map is null.
     */
    public HashMap<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("host", host);
        params.put("succ", netSuccess);
        params.put("retry", retryTimes);
        params.put("nettype", netType);
        params.put("ip", retryIp == null ? "" : retryIp);
        // Sent as stored, so the caller must have converted the time to seconds.
        params.put("cost", costTime);
        params.put("errtype", netErrorType);
        params.put("errdesc", errorDescription == null ? "" : errorDescription);
        params.put("clientip", clientIp == null ? "" : clientIp);
        params.put("appid", appId);
        params.put("ver", version);
        return params;
    }
}
