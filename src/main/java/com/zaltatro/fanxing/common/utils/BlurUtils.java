package com.zaltatro.fanxing.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for use as a background. The work is done on a copy an eighth of the size
 * (the blur hides the lost detail), so the result is that small copy; radius is in pixels of the
 * original picture.
 */
public class BlurUtils {

    private static final int DOWNSCALE = 8;

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / DOWNSCALE);
        int height = Math.max(1, source.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        if (small == source) {
            small = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int r = Math.max(1, Math.min(25, radius / DOWNSCALE));
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Two box passes each way come close to a gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = small.isMutable() ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its r neighbours on both sides along rows (horizontal) or columns.
     */
    static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int idx = index(line, clamp(i, length), width, horizontal);
                int c = in[idx];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count));
                int removed = in[index(line, clamp(i - r, length), width, horizontal)];
                int added = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
