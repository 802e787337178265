package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zaltatro.collegeshortvideo.FxApplication;

/**
 * What this device's video playback may use: hardware decoding (turned off for good once the
 * player reports a hardware decode error) and cropping videos to fill their view.
 */
public class DeviceHelper {

    private static final String PREFS = "fx_device_helper";
    private static final String KEY_HARDWARE_DECODE = "hardware_decode";
    private static final String KEY_VIDEO_CROP = "video_crop";

    /** MediaCodec decoding is reliable from Android 4.3 on. */
    private static boolean hardwareDecodeEnabled = Build.VERSION.SDK_INT >= 18;
    private static boolean videoCropEnabled = true;

    /**
     * Reads the stored switches; until it runs the defaults apply.
     */
    public static void init() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        hardwareDecodeEnabled = prefs.getBoolean(KEY_HARDWARE_DECODE, hardwareDecodeEnabled);
        videoCropEnabled = prefs.getBoolean(KEY_VIDEO_CROP, videoCropEnabled);
    }

    public static boolean isHardwareDecodeEnabled() {
        return hardwareDecodeEnabled;
    }

    /**
     * Kept across starts, so a device whose hardware decoder failed stays on software decoding.
     */
    public static void setHardwareDecodeEnabled(boolean enabled) {
        hardwareDecodeEnabled = enabled;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_HARDWARE_DECODE, enabled).apply();
        }
    }

    public static boolean isVideoCropEnabled() {
        return videoCropEnabled;
    }

    private static SharedPreferences prefs() {
        Context context = FxApplication.appContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
