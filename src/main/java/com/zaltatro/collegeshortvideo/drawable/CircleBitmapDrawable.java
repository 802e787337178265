/*
 * Draws a bitmap as a filled circle, with an optional border ring behind it. setBitmap crops the
 * bitmap to its centered square, scales that to the current bounds and uses it as a shader for the
 * fill paint. Bounds must therefore be set before the bitmap. setBounds derives the radius from
 * the width.
 */
package com.zaltatro.collegeshortvideo.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 用Bitmap绘制圆形图片的Drawable。
 * 
 */
public class CircleBitmapDrawable extends Drawable
{
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    private int radius = 0;
    private int borderWidth = 0;

    public void setBitmap(Bitmap bitmap)
    {
        // A null or recycled bitmap is ignored, and the previous shader stays in use.
        if (bitmap == null || bitmap.isRecycled())
        {
            return;
        }

        Matrix matrix = new Matrix();

        int xLength = bitmap.getWidth();
        int yLength = bitmap.getHeight();

        // A 200x100 bitmap gives a side of 100 and start (50, 0). With 60x60 bounds both scales
        // are 0.6, so the crop becomes a 60x60 bitmap.
        int lineLength = Math.min(xLength, yLength);
        int startX = (bitmap.getWidth() - lineLength) / 2;
        int startY = (bitmap.getHeight() - lineLength) / 2;
        
        float scaleWidth = ((float) getBounds().width()) / lineLength;
        float scaleHeight = ((float) getBounds().height()) / lineLength;

        matrix.setScale(scaleWidth, scaleHeight);

        bitmap = Bitmap.createBitmap(bitmap, startX, startY, lineLength, lineLength, matrix, false);
        
        // The shader is not translated, so it lines up with the drawn circle only when the bounds
        // start at 0,0.
        fillPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        // 外圆
        if (borderWidth > 0)
        {
            // The border is a full circle of radius. The fill circle of radius minus borderWidth
            // covers its middle, leaving a ring: radius 30 with border 2 gives a fill radius of
            // 28.
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, borderPaint);
        }
        
        // 内圆（填充圆）
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius - borderWidth, fillPaint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Only the fill paint changes; the border paint keeps its own alpha. setColorFilter below
        // also touches only the fill paint.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth()
    {
        // -1 means there is no intrinsic size until bounds with a positive width are set;
        // getIntrinsicHeight works the same way.
        return getBounds().width() > 0 ? getBounds().width() : -1;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return getBounds().height() > 0 ? getBounds().height() : -1;
    }
    
    public void setBorderColor(int color)
    {
        borderPaint.setColor(color);
    }
    
    public void setBorderWidth(int width)
    {
        borderWidth = width;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
        // Only the width is used, so the bounds are expected to be square: a width of 60 gives
        // radius 30.
        radius = getBounds().width() / 2;
    }
}
