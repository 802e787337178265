package com.zaltatro.fanxing.common.storage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Shrinks a bitmap so that its longer side is at most maxSize pixels, keeping its proportions;
 * a bitmap already that small comes back as it is.
 */
public class BitmapCompressor {

    public static Bitmap compress(Context context, Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
