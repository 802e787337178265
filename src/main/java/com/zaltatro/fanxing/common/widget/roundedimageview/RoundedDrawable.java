/*
 * Draws a bitmap through a BitmapShader inside a rounded rectangle that fills the bounds. When the
 * bounds or scale type change, updateShaderMatrix recomputes the shader's matrix to scale and move
 * the bitmap into the bounds; draw then just paints the rounded rectangle. fromDrawable turns
 * another drawable into one of these, reusing its bitmap or rendering it into a new one.
 */
package com.zaltatro.fanxing.common.widget.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A bitmap drawn with rounded corners. The bitmap is placed in the bounds by the scale type
 * (CENTER_CROP unless set otherwise; FIT_XY stretches it).
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private float cornerRadius;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public RoundedDrawable(Bitmap bitmap) {
        // The bitmap must not be null: its size is read on every matrix update and by the
        // intrinsic size getters.
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /**
     * The drawable as a RoundedDrawable: a bitmap drawable keeps its bitmap, any other drawable is
     * first drawn into a bitmap of its intrinsic size (at least 2 x 2). Null stays null.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, so each side is raised to at least 2
            // pixels.
            int width = Math.max(drawable.getIntrinsicWidth(), 2);
            int height = Math.max(drawable.getIntrinsicHeight(), 2);
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The source's bounds are borrowed for drawing and put back afterwards.
                Rect old = new Rect(drawable.getBounds());
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                drawable.setBounds(old);
            } catch (OutOfMemoryError e) {
                // If there is no memory for the bitmap, the original drawable is returned without
                // rounding.
                return drawable;
            }
        }
        return new RoundedDrawable(bitmap);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null falls back to CENTER_CROP.
        this.scaleType = scaleType == null ? ImageView.ScaleType.CENTER_CROP : scaleType;
        updateShaderMatrix();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        Rect bounds = getBounds();
        drawRect.set(bounds);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        shaderMatrix.reset();
        // An empty bitmap or empty bounds leaves the identity matrix in place.
        if (bw <= 0 || bh <= 0 || bounds.isEmpty()) {
            shader.setLocalMatrix(shaderMatrix);
            return;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            shaderMatrix.setScale(bounds.width() / bw, bounds.height() / bh);
        } else {
            // Every scale type but FIT_XY scales uniformly to cover the bounds and centres the
            // result. Example: a 100x50 bitmap in 200x200 bounds: scale is max(2, 4) = 4, giving
            // 400x200, shifted by (200 - 400) / 2 = -100 in x and 0 in y.
            float scale = Math.max(bounds.width() / bw, bounds.height() / bh);
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate((bounds.width() - bw * scale) / 2f, (bounds.height() - bh * scale) / 2f);
        }
        // The shader works in canvas coordinates, so the result is moved to the bounds' top left
        // corner.
        shaderMatrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
