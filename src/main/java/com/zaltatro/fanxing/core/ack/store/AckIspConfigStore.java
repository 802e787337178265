/*
 * Per-network store in private SharedPreferences, keyed by network name. It holds the ISP and area
 * from the ack server, and the last request as JSON. AckRequestConfig reads the ISP and area back
 * when built or switched to a network.
 */
package com.zaltatro.fanxing.core.ack.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.core.ack.entity.AckRequestConfig;
import com.zaltatro.shortvideo.common.base.SdkFacade;

/**
 * Keeps, per network, the ISP and area the ack server gave and the last request made.
 */
public class AckIspConfigStore {
    private static final String PREFS = "ack_isp_config";

    /**
     * Null when no Context is available yet; reads then give 0 and writes are dropped.
     */
    private static SharedPreferences prefs() {
        Context context = SdkFacade.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveIspArea(String networkName, int isp, int area) {
        SharedPreferences p = prefs();
        if (p != null) {
            // Keys are "isp_" or "area_" plus the network name. apply() writes in the background.
            p.edit().putInt("isp_" + networkName, isp).putInt("area_" + networkName, area).apply();
        }
    }

    public static int getIsp(String networkName) {
        SharedPreferences p = prefs();
        return p == null ? 0 : p.getInt("isp_" + networkName, 0);
    }

    public static int getArea(String networkName) {
        SharedPreferences p = prefs();
        return p == null ? 0 : p.getInt("area_" + networkName, 0);
    }

    public static void saveRequestConfig(AckRequestConfig config) {
        SharedPreferences p = prefs();
        if (p != null && config != null) {
            // Stored under "request_" plus the network name.
            p.edit().putString("request_" + config.getNetworkName(), config.toJson()).apply();
        }
    }
}
