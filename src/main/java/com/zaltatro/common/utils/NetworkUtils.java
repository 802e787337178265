/*
 * Reports the device's connectivity through Android system services. detectNetworkType is the
 * core: it classifies the active network as "unknown", "nonetwork", "wifi", "2G", "3G" or "4G".
 * getNetworkType, the two integer mappers, isNetworkAvailable and isWifi all build on that result.
 * isNetworkConnected instead reads the active network's connected flag, and checkNetworkAndToast
 * uses it with the application context to show a message. getIpAddresses prefers the Wi-Fi address
 * and otherwise scans the network interfaces for IPv4 addresses.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {

    /**
     * Returns the access point name of the connected mobile network, or an
     * empty string.
     */
    public static String getNetworkExtraInfo(Context context) {
        String netType = "";// 接入点名称
        // Any exception while querying leaves the result as an empty string.
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            if (connectMgr != null) {
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetInfo != null
                        && mobNetInfo.isConnected()) {
                    netType = mobNetInfo.getExtraInfo(); // 接入点名称
                }
            }
        } catch (Exception e) {
            netType = "";
        }

        return netType;
    }

    public static String getNetworkType(Context context) {
        return detectNetworkType(context);
    }

    public static int getNetworkTypeCode(Context context) {
        String netWorkType = getNetworkType(context);
        // The `==` compares references; it matches because detectNetworkType returns these same
        // string literals, which share one interned instance. Mapping: 4G→1, wifi→2, 3G→3, 2G→4,
        // and "unknown" or "nonetwork"→0.
        if (netWorkType == "wifi") {
            return 2;
        } else if (netWorkType == "2G") {
            return 4;
        } else if (netWorkType == "3G") {
            return 3;
        } else if (netWorkType == "4G") {
            return 1;
        }
        return 0;
    }

    /**
     * Ranks by speed: 2G→1, 3G→2, 4G→3, wifi→4, and no network or unknown→0.
     */
    public static int getNetworkTypeIndex(Context context) {
        String netWorkType = getNetworkType(context);
        if (netWorkType == "wifi") {
            return 4;
        } else if (netWorkType == "2G") {
            return 1;
        } else if (netWorkType == "3G") {
            return 2;
        } else if (netWorkType == "4G") {
            return 3;
        }
        return 0;
    }

    private static String detectNetworkType(Context context) {
        ConnectivityManager cm = null;
        try {
            if (context != null) {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null context, or a failed service lookup, leaves cm null and yields "unknown".
        if (cm == null) {
            return "unknown";
        }

        NetworkInfo netInfo = null;
        try {
            netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                return "nonetwork";
            }
        } catch (Exception | OutOfMemoryError e) {
            return "unknown";
        }

        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        } else {
            // Every other connection type, mobile included, is classified by the telephony
            // generation code.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int netType = tm.getNetworkType();
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // Any code not listed, such as NETWORK_TYPE_UNKNOWN, is reported as "3G" after an
                // optional debug log.
                default:
                    if (DebugLog.debug) {
                        DebugLog.debugTag("kugou", "getNetworkType returns a unknown value:"
                                + netType);
                    }
                    return "3G";
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // For the six possible results, none of which is a suffix of "unknown" or "nonetwork",
        // this is true for wifi, 2G, 3G and 4G. Each getNetworkType call queries the system again,
        // so there are two queries.
        if (!"unknown".endsWith(getNetworkType(context)) && !"nonetwork".endsWith(getNetworkType(context))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkConnected(final Context context) {
        boolean bConnect = false;
        // A null context gives false; a NullPointerException during the query, for example from a
        // null manager, is also treated as not connected.
        if (null != context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (null != netInfo) {
                    if (netInfo.isConnected())
                        bConnect = true;
                }
            } catch (NullPointerException ex) {
                if (DebugLog.debug) {
                    DebugLog.error(Log.getStackTraceString(ex));
                }
                bConnect = false;
            }
        }
        return bConnect;
    }

    /**
     * Returns true when there is no connection, after showing the toast, so callers should stop
     * when it returns true.
     */
    public static boolean checkNetworkAndToast() {
        if (!NetworkUtils.isNetworkConnected(FxApplication.appContext)) {
            ToastUtils.makeText(FxApplication.appContext,
                    FxApplication.appContext.getResources().getString(R.string.vw));
            return true;
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        return "wifi".equals(getNetworkType(context));
    }

    /**
     * 获取ipv4地址列表，优先返回wifi地址
     */
    public static List<String> getIpAddresses(Context context) {
        // A null context gives null rather than an empty list.
        if (context == null) {
            return null;
        }
        List<String> ipList = new ArrayList<String>();
        String wifiIP = getWifiIpAddress(context);
        if (!TextUtils.isEmpty(wifiIP) && !"0.0.0.0".equals(wifiIP)) {
            ipList.add(wifiIP);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    if (intf != null) {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                ipList.add(inetAddress.getHostAddress());
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }
        return ipList;
    }

    public static String getWifiIpAddress(Context context) {
        String ipStr = null;
        try {
            // Returns null unless the network type is "wifi". An Exception from getConnectionInfo
            // leaves wifiInfo null, and only Errors reach the outer catch.
            if (isWifi(context)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = null;
                    try {
                        wifiInfo = wifiManager.getConnectionInfo();
                    } catch (Exception ex) {
                        if (DebugLog.debug) {
                            DebugLog.error(ex.toString());
                        }
                    }
                    if (wifiInfo != null) {
                        ipStr = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
        return ipStr;
    }

}
