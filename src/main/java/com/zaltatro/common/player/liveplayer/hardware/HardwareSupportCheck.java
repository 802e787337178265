/*
 * Scans the platform codec list for a codec in the requested direction (encoder or decoder) that
 * is not software-only and lists the MIME type, compared without regard to case. Any exception
 * while reading the list is printed and reported as no support.
 */
package com.zaltatro.common.player.liveplayer.hardware;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Whether the device has a hardware codec for a MIME type ("video/avc"): software codecs
 * (Google's "OMX.google." and "c2.android." ones) do not count.
 */
public class HardwareSupportCheck {

    public static boolean isSupport(String mimeType, boolean encoder) {
        try {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (info.isEncoder() != encoder || isSoftware(info)) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isSoftware(MediaCodecInfo info) {
        // From API 29 the platform's software-only flag decides; on earlier versions the codec
        // name prefixes are the test.
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isSoftwareOnly();
        }
        String name = info.getName();
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }
}
