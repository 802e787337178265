/*
 * Gathers device identifiers and builds a JSON summary of the device. The telephony and serial
 * lookups catch their own failures and return null, while getDeviceId falls back from IMEI to
 * ANDROID_ID and always returns a non-null string.
 */
package com.zaltatro.shortvideo.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 设备标识与设备信息
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * IMEI；没有电话权限或取不到时用 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException without the phone permission, is treated as
            // no IMEI so the fallback runs.
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        // The fallback can also be null, so the result is normalized to an empty string.
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber(Context context) {
        try {
            // API 26 and later require Build.getSerial(); older releases expose the static
            // Build.SERIAL field.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            // The platform's unknown placeholder is reported as null, the same as a failed read.
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 安装渠道号
     */
    public static String getChannel(Context context) {
        return String.valueOf(AndroidUtils.getChannel());
    }

    /**
     * 评论等请求附带的扩展数据：来源信息加上设备机型、系统版本、渠道
     */
    public static String buildExtData(String extraInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("extra", extraInfo == null ? "" : extraInfo);
            json.put("model", Build.MODEL);
            json.put("sys", Build.VERSION.RELEASE);
            // JSONObject.put declares a checked JSONException; if one occurs, keys added before it
            // remain and the partial object is still serialized.
            json.put("channel", AndroidUtils.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
