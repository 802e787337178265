/*
 * Reads the device's connection state through ConnectivityManager: whether a network is present,
 * whether it is Wi-Fi, its generation from the mobile subtype, its APN, and the device's IP
 * addresses from its network interfaces. Most queries about the active network go through
 * getActiveNetworkInfo. That method yields null for a null context or on any failure, and each
 * caller reads null as no network. getNetworkTypeCode renumbers getNetworkType's result, and
 * checkNetwork adds a toast on top of isNetworkAvailable.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of the device's network connection.
 */
public class NetworkUtils {
    /**
     * These are the values returned by getNetworkType. getNetworkTypeCode maps them to a different
     * numbering, so the two sets of values must not be mixed.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_UNKNOWN = 4;

    /**
     * Text of the toast that checkNetwork shows when no network is available.
     */
    private static final String NO_NETWORK_TIP = "当前没有网络,请检查网络设置";

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Uses the application context, so the lookup does not depend on the caller's screen.
            // Any exception here is logged and read as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connecting network counts as available here, unlike isWifi and getNetworkType, which
        // both require isConnected.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        return com.zaltatro.common.utils.NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isNetworkConected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows a toast when there is no network. True when there is one.
     */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // A null context has nothing to show a toast with, so it only yields false.
        if (context != null) {
            ToastUtils.makeText(context, NO_NETWORK_TIP);
        }
        return false;
    }

    public static boolean checkNetworkAndToast() {
        // Uses the application from SdkFacade, for callers that have no context of their own.
        return checkNetwork(SdkFacade.getApplication());
    }

    /**
     * TYPE_WIFI (0), TYPE_2G (1), TYPE_3G (2), TYPE_4G (3), TYPE_UNKNOWN (4) or TYPE_NONE (-1).
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is only connecting counts as TYPE_NONE here.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // A connection that is neither Wi-Fi nor mobile, such as ethernet or Bluetooth, gives
        // TYPE_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // Maps the radio subtype to a generation. Any subtype not listed, including
        // NETWORK_TYPE_UNKNOWN and newer ones such as NR, falls through to TYPE_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_UNKNOWN;
        }
    }

    public static int getNetworkTypeIndex(Context context) {
        return getNetworkType(context);
    }

    /**
     * Code used by the download engine: 1 4G, 2 Wi-Fi, 3 3G, 4 2G, 0 none or unknown.
     */
    public static int getNetworkTypeCode(Context context) {
        // For example, an LTE connection gives TYPE_4G (3) from getNetworkType, which this turns
        // into 1. TYPE_UNKNOWN (4) and TYPE_NONE (-1) both become 0.
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return 2;
            case TYPE_4G:
                return 1;
            case TYPE_3G:
                return 3;
            case TYPE_2G:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The APN of a mobile connection (e.g. "cmwap"), "" when there is none.
     */
    public static String getNetworkExtraInfo(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        String extra = info == null ? null : info.getExtraInfo();
        return extra == null ? "" : extra;
    }

    /**
     * A name of the current network that tells networks apart: "wifi", the APN of a mobile
     * connection, or null when there is no network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile connection with no APN falls back to the type name as NetworkInfo gives it, and
        // that name is not lowercased.
        String extra = info.getExtraInfo();
        return extra == null ? info.getTypeName() : extra.toLowerCase();
    }

    /**
     * The device's addresses (IPv4 only when ipv4Only), loopback left out.
     */
    public static List<String> getIpAddresses(boolean ipv4Only) {
        List<String> result = new ArrayList<String>();
        try {
            // Collections.list turns each Enumeration into a list. If getNetworkInterfaces returns
            // null, the exception that follows is caught, and whatever was collected so far is
            // returned, possibly an empty list.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv4Only && !(address instanceof Inet4Address)) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    // IPv6 link-local addresses carry a zone suffix after '%'; for example,
                    // "fe80::1%wlan0" becomes "fe80::1".
                    int zone = host.indexOf('%');
                    result.add(zone < 0 ? host : host.substring(0, zone));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The context is not used; addresses of both families, IPv4 and IPv6, are returned.
     */
    public static List<String> getIpAddresses(Context context) {
        return getIpAddresses(false);
    }

    /**
     * The first address of the device, "" when it has none.
     */
    public static String getIpAddress(boolean ipv4Only) {
        List<String> list = getIpAddresses(ipv4Only);
        // The order follows the interface enumeration, so which address comes first is not fixed
        // by this code.
        return list.isEmpty() ? "" : list.get(0);
    }
}
