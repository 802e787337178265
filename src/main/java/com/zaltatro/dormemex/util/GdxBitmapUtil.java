package com.zaltatro.dormemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps for the gift animations (avatars cut round, framed, scaled) and their textures.
 */
public class GdxBitmapUtil {

    public static boolean isBitmapNull(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * A texture of the bitmap (through PNG, so transparency stays). Must run on the GL thread.
     */
    public static Texture bitmapToTexture(Bitmap bitmap) {
        if (isBitmapNull(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] bytes = out.toByteArray();
        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (isBitmapNull(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The drawable resource decoded at the given size, or null when it cannot be decoded.
     */
    public static Bitmap getSpecifySizeBitmap(Context context, int resId, int width, int height) {
        if (context == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, width, height);
    }

    /**
     * The bitmap cut to a circle of the given diameter (scaled to fill it), with a white ring of
     * borderWidth pixels round it when borderWidth is above 0.
     */
    public static Bitmap createCircleImage(Bitmap source, int diameter, int borderWidth) {
        if (isBitmapNull(source) || diameter <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = diameter / 2f;
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side),
                new RectF(0, 0, diameter, diameter), paint);
        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderWidth);
            ring.setColor(0xFFFFFFFF);
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, ring);
        }
        return output;
    }

    /**
     * The avatar cut round and set into the frame: the result has the given size, the frame
     * drawn over it all, the avatar inset by padding on every side.
     */
    public static Bitmap mergeBitmap(Bitmap avatar, int width, int height, Bitmap frame, int padding) {
        if (width <= 0 || height <= 0) {
            return avatar;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        if (!isBitmapNull(avatar)) {
            int diameter = Math.min(width, height) - 2 * padding;
            Bitmap round = createCircleImage(avatar, diameter, 0);
            if (!isBitmapNull(round)) {
                canvas.drawBitmap(round, (width - diameter) / 2f, (height - diameter) / 2f, null);
            }
        }
        if (!isBitmapNull(frame)) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), null);
        }
        return output;
    }
}
