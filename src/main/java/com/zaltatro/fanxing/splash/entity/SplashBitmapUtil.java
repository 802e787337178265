/*
 * Loads, marks and stores splash images. decodeSampledBitmap first reads only the image size, then
 * asks calculateInSampleSize for a power-of-two reduction and decodes at that reduction.
 * drawWatermarks paints the watermark images whose time window covers a given moment onto a bitmap
 * in place. saveBitmap writes a bitmap to a path and creates any missing directories first.
 */
package com.zaltatro.fanxing.splash.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zaltatro.common.player.liveplayer.mvplayer.MVController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 处理图片的工具类
 */
public class SplashBitmapUtil {

    /**
     * 把bitmap保存到文件中
     * @param bitmap    图片数据
     * @param toFile    保存文件路径
     * @param format    保存的图片格式，CompressFormat.JPEG为jpg，CompressFormat.PNG为png
     * @return  保存成功则返回true, 否则返回false
     */
    public static boolean saveBitmap(Bitmap bitmap, String toFile, Bitmap.CompressFormat format) {
        // A null bitmap or an empty path returns false before any file is touched.
        if (bitmap == null || TextUtils.isEmpty(toFile)) // check if bitmap is empty?
            return false;

        FileOutputStream fos = null;

        try {
            // Create a media file name
            File imageFile = new File(toFile);
            if (!imageFile.exists()) {
                // If toFile has no directory part, getParent returns null and building the
                // directory File throws NullPointerException. The catch below turns that into
                // false.
                String fileName = imageFile.getParent();
                File dirFile = new File(fileName);
                // Create directory in case it doesn't exist
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                imageFile.createNewFile();

            }

            fos = new FileOutputStream(imageFile);
            // Quality 100 is the top of compress's range; PNG output ignores this value.
            if (!bitmap.compress(format, 100, fos)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Returning from finally overrides the earlier result, so a failed close
                    // reports false even after a successful compress.
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 据宽、高计算采样率
     * @param options   图片配置
     * @param reqWidth  请求的宽
     * @param reqHeight 请求的高
     * @return  较合适的采样率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Worked example: a 4000x3000 image with a 1000x750 request has halves of 2000x1500. The
        // loop doubles to 2, then to 4 (1000 and 750 still meet the request), then stops because
        // 500 < 1000. The result is 4, which decodes to 1000x750. Results are always powers of two
        // that keep both sides at or above the request.
        int width;
        int height;
        if (reqHeight > 0 && reqHeight > 0) {

            height = options.outHeight;
            width = options.outWidth;
        } else {
            // A non-positive reqHeight means no reduction.
            return 1;
        }

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Draws onto the passed bitmap itself and returns that same object, so the bitmap must be
     * mutable for the Canvas.
     */
    public static Bitmap drawWatermarks(Bitmap bitmap, List<MVController.TextWM> watermarks, long currentMillis) {
        if(bitmap == null || bitmap.isRecycled() || watermarks == null || watermarks.size() == 0)
            return bitmap;

        float REAL_SIZE = 540;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Maps a 540-unit-wide layout onto the bitmap's width. For example, a 1080-pixel-wide
        // bitmap gives a scale of 2, which doubles every watermark's position and size.
        final float sacle = bitmap.getWidth() / REAL_SIZE;

        final Canvas canvas = new Canvas(bitmap);

        canvas.save();

        canvas.scale(sacle, sacle);

        for(MVController.TextWM tw : watermarks){
            // Both ends are inclusive: a watermark shows when startMs <= currentMillis <= endMs.
            if(currentMillis < tw.startMs || currentMillis > tw.endMs)
                continue;

            // Each visible watermark file is decoded again on every call, and a failed decode
            // simply skips that watermark.
            final Bitmap wmbmp = BitmapFactory.decodeFile(tw.coverBasePath);

            if(wmbmp != null && !wmbmp.isRecycled()){
                // For example, x of -1 lands at 0 and x of 0 at 270 units, the middle of the
                // 540-unit width.
                float finalX = (tw.x + 1) * 270;
                float finalY = (tw.y + 1) * 480;
                // 距离左上角的距离 = 屏幕像素数 * （位置比例 + 1）

                canvas.drawBitmap(wmbmp, finalX, finalY, paint);
            }

        }

        // Undoes the scale so that later drawing on this bitmap is unaffected.
        canvas.restore();

        return bitmap;
    }

    /**
     * 根据要显示图片的宽、高，及图片的路径，加载Bitmap
     * @param imagePath     图片的路径
     * @param reqWidth      要显示图的宽
     * @param reqHeight     要显示图的高
     * @return              加载好的图片
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {

        File file = new File(imagePath);
        // A missing path or a directory returns null before any decoding.
        if (file == null || !file.exists() || file.isDirectory()){
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory leaves bitmap null, so callers receive null rather than an
            // error.
            e.printStackTrace();
        }

        return bitmap;
    }

}
