/*
 * Small device checks for the web screens: whether any network is up, read through the application
 * context, and the phone's IMEI, which falls back to an empty string whenever it cannot be read.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.common.utils.NetworkUtils;

public class NetUtils {

    /**
     * Whether a network is connected (any kind).
     */
    public static boolean isAvalidNetSetting() {
        return NetworkUtils.isNetworkConnected(FxApplication.appContext);
    }

    /**
     * The device's IMEI, or "" when it is not allowed or not there.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE, getDeviceId throws a SecurityException, so the permission is
        // checked first.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // Any other failure, and a null or empty id, also give "", so callers never get null.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return TextUtils.isEmpty(imei) ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
