/*
 * Reads device identifiers and app metadata, swallowing lookup failures so callers always get a
 * value. getImei prefers the telephony device id, falls back to the Wi-Fi MAC address and never
 * returns null; getDeviceId passes that string through DeviceIdUtil.
 */
package com.zaltatro.college.kugouim.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        return DeviceIdUtil.toDeviceId(imei);
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, such as a missing permission or service, leaves imei empty so
            // the Wi-Fi fallback runs.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            // when imei is empty, use wlan mac address instead
            try {
                WifiManager wifiManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    imei = wifiInfo.getMacAddress();
                }
                if (imei == null) {
                    imei = "";
                }
            } catch (Exception e) {
            }
        }
        // Covers the case where getDeviceId returned null and the fallback threw before its own
        // null check.
        if (imei == null) {
            imei = "";
        }
        return imei;
    }


    public static int getAppVersionCode(Context context) {
        // Returns 1 when the package lookup fails.
        int code = 1;
        try {
            // 获取packagemanager的实例
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            code = info.versionCode;
        } catch (Exception e) {
        }
        return code;
    }


    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        // Turns a null or empty model into an empty string.
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }

}
