package com.zaltatro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A soft blur of a bitmap (for backgrounds made from a picture): the picture is shrunk, blurred
 * with three box blur passes and the result returned at the small size (it is shown stretched).
 * The source stays as it is.
 */
public class BlurUtils {

    private static final int SCALE = 8;

    /**
     * radius is in pixels of the source; null for a missing or recycled bitmap.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap out = small.isMutable() && small != source ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / SCALE);
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, width, height, r, true);
            boxBlur(temp, pixels, width, height, r, false);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = pixelAt(src, width, line, Math.min(length - 1, Math.max(0, i)), horizontal);
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                int index = horizontal ? line * width + i : i * width + line;
                dst[index] = ((int) (a / count) << 24) | ((int) (r / count) << 16)
                        | ((int) (g / count) << 8) | (int) (b / count);
                int outPos = Math.max(0, i - radius);
                int inPos = Math.min(length - 1, i + radius + 1);
                int cOut = pixelAt(src, width, line, outPos, horizontal);
                int cIn = pixelAt(src, width, line, inPos, horizontal);
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int pixelAt(int[] pixels, int width, int line, int pos, boolean horizontal) {
        return horizontal ? pixels[line * width + pos] : pixels[pos * width + line];
    }
}
