package com.zaltatro.fanxing.shortvideo.upload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Cover pictures of a video: a frame taken from the file, and the small square thumbnail shown on
 * the publish page.
 */
public class CoverBitmapUtils {

    /**
     * The frame at timeUs microseconds (the nearest one), or null when the file cannot be read.
     */
    public static Bitmap extractFrame(String videoPath, long timeUs) {
        if (videoPath == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(Math.max(0, timeUs), MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The middle square of source scaled to size x size pixels; null or a recycled source gives
     * null.
     */
    public static Bitmap scaleBitmap(Bitmap source, int size) {
        if (source == null || source.isRecycled() || size <= 0) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
        Bitmap result = Bitmap.createScaledBitmap(square, size, size, true);
        if (square != result && square != source) {
            square.recycle();
        }
        return result;
    }
}
