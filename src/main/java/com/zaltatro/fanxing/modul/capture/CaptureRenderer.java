package com.zaltatro.fanxing.modul.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.zaltatro.fanxing.common.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screenshots for sharing: the current GL frame, a view as drawn on screen, saving a shot as a
 * JPEG and shrinking a bitmap below a byte limit.
 */
public class CaptureRenderer {

    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    /**
     * Reads the frame just drawn into a bitmap (GL rows run bottom-up, so they are flipped) and
     * hands it to the callback on the GL thread.
     */
    public static void capture(int width, int height, GL10 gl, CaptureCallback callback) {
        if (callback == null || width <= 0 || height <= 0) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(buffer);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap bitmap = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        if (bitmap != raw) {
            raw.recycle();
        }
        callback.onCaptured(bitmap);
    }

    /**
     * The view drawn into a bitmap of its size; null when it has not been laid out.
     */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG into the share images folder and returns its path, or null
     * when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(StoragePaths.shareImagesDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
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
     * Shrinks both sides by factor (0 < factor < 1) until the pixels take at most maxBytes; a
     * bitmap already small enough comes back as it is.
     */
    public static Bitmap scaleToMaxBytes(Bitmap bitmap, long maxBytes, float factor) {
        Bitmap result = bitmap;
        while (result.getByteCount() > maxBytes) {
            int width = Math.max(1, (int) (result.getWidth() * factor));
            int height = Math.max(1, (int) (result.getHeight() * factor));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            if (result != bitmap) {
                result.recycle();
            }
            result = scaled;
            if (width == 1 && height == 1) {
                break;
            }
        }
        return result;
    }
}
