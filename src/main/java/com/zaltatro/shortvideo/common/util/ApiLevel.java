/*
 * Answers Android version questions by comparing the running device's Build.VERSION.SDK_INT
 * against fixed version codes; every check is a plain greater-or-equal test with no caching.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class ApiLevel {

    private ApiLevel() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Same test as hasHoneycomb, API 11.
     */
    public static boolean isHoneycombOrAbove() {
        return hasHoneycomb();
    }

    /**
     * SharedPreferences.Editor.apply() 自 2.3 起可用
     */
    public static boolean isApplySupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * WebSettings.setDisplayZoomControls 自 3.0 起可用
     */
    public static boolean supportsZoomControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 视频播放、录制需要 4.3 及以上（MediaCodec 与 Surface 输入）
     */
    public static boolean isSupported() {
        // API 18 is JELLY_BEAN_MR2, so older devices get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
