/*
 * Size rules and labels for sending an image at original size: a limit check against MAX_SIZE, a
 * toast text, and a label that appends a readable size.
 */
package com.zaltatro.fanxing.core.modul.photo.preview.selection;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ImageSizeUtils {
    // Largest size in bytes allowed for sending the original image
    private static final long MAX_SIZE = 5L * 1024 * 1024;

    public static boolean isWithinLimit(Long originalSize) {
        // A size of exactly MAX_SIZE (5,242,880 bytes) still passes.
        return originalSize > MAX_SIZE ? false : true;
    }

    public static void showTooLargeToast(Context context) {
        ToastUtils.showShort("图片大小超过5M");
    }

    public static String formatOriginalLabel(long originalSize) {
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String sizeStr;
        if (originalSize < 1024) {
            sizeStr = "1K";
        } else if (originalSize < 1000 * 1024) {
            sizeStr = decimalFormat.format((float) originalSize / 1024) + "K";
        } else if (originalSize <= MAX_SIZE) {
            sizeStr = decimalFormat.format((float) originalSize / (1024 * 1024)) + "M";
        } else {
            sizeStr = "大于5M";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(originalLabel()).append("(").append(sizeStr).append(")");
        return builder.toString();
    }

    public static String originalLabel() {
        return "原图";
    }
}
