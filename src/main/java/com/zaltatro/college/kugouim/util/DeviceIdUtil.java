package com.zaltatro.college.kugouim.util;

import android.text.TextUtils;

/**
 * The device id the IM server sees: the MD5 of the hardware id (IMEI or MAC), never the raw id.
 */
public class DeviceIdUtil {

    public static String toDeviceId(String hardwareId) {
        if (TextUtils.isEmpty(hardwareId)) {
            return "";
        }
        return HashUtil.hash(hardwareId);
    }
}
