/*
 * Bitmap helpers: writing a bitmap to a file, decoding a file scaled down by a power of two,
 * masking a bitmap to rounded corners, and asking the media scanner to index a saved file. The
 * methods do not depend on one another. Each one returns false or null, or does nothing, when
 * given a null input.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes the bitmap to path (making its folder); true when written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // The mkdirs result is not checked. If the folder cannot be made, opening the stream
        // throws FileNotFoundException, which is an IOException, and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports false when encoding fails, and that value is returned as is; the
            // stream is still closed in finally.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the file scaled down (by powers of two) to about maxWidth x maxHeight; null if it
     * cannot be read.
     */
    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into outWidth and outHeight, without
        // allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // When either maximum is zero or negative, the image is decoded at full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // Doubles the sample only while one more halving keeps both sides at or above their
            // maximum, so the result never drops below maxWidth x maxHeight. For example,
            // 4000x3000 with a maximum of 1000x750: sample 2 gives 2000x1500 and sample 4 gives
            // 1000x750, but sample 8 would give a width of 500, below 1000, so 4 is used.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * A copy with corners rounded by radius pixels.
     */
    public static Bitmap roundCorners(Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        // The rounded rectangle is drawn opaque as a mask. SRC_IN then keeps source pixels only
        // where the mask is, which leaves the corners transparent; the ARGB_8888 output is what
        // gives them an alpha channel.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    /**
     * Tells the media store about a new picture so galleries show it.
     */
    public static void scanFile(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
