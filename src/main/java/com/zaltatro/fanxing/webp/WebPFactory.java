package com.zaltatro.fanxing.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap as a (lossy) WebP image with the platform encoder.
 */
public class WebPFactory {

    /**
     * The WebP file bytes of the bitmap at the given quality (0-100).
     */
    public static byte[] nativeEncodeBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out)) {
            throw new IllegalStateException("webp encoding failed");
        }
        return out.toByteArray();
    }
}
