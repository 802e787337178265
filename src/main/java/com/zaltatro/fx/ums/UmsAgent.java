package com.zaltatro.fx.ums;

import android.content.Context;

/**
 * Setup of the usage statistics: the install channel, how often reports are sent (ms), the
 * strategy filter, the debug mode (1: log what is reported) and the SIM's IMSI; init starts it
 * with the app's context.
 */
public class UmsAgent {

    private static Context context;
    private static String channel;
    private static long updateInterval;
    private static boolean strategyFilter;
    private static String imsi;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setChannel(String channelId) {
        channel = channelId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setUpdateInterval(long intervalMs) {
        updateInterval = intervalMs;
    }

    public static long getUpdateInterval() {
        return updateInterval;
    }

    public static void enableStrategyFilter(Context ctx) {
        strategyFilter = true;
    }

    public static boolean isStrategyFilterEnabled() {
        return strategyFilter;
    }

    public static void setDebugMode(Context ctx, int mode) {
        UmsConfig.debug = mode == 1;
    }

    public static void setImsi(Context ctx, String value) {
        imsi = value;
    }

    public static String getImsi() {
        return imsi;
    }
}
