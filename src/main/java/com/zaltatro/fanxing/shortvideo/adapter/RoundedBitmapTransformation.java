/*
 * Glide transformation that redraws the source onto a new ARGB_8888 bitmap of the same size,
 * painting it through a BitmapShader inside a rounded rectangle with the given corner radii. It
 * also has border and circle drawing paths, controlled by final fields that the constructor sets
 * to no border and no circle. The output keeps the source dimensions; outWidth and outHeight are
 * not read.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedBitmapTransformation extends BitmapTransformation {

	/**
	 * Corner radii in pixels for drawRoundRect; OpusListAdapter2 passes 5dp converted to pixels
	 * for both.
	 */
	private final float cornerRadiusX;
	private final float cornerRadiusY;

    private final int borderWidth ;
	private final int borderColor ;
	private final boolean isCircle;
	
	public RoundedBitmapTransformation(Context context, float radiusX, float radiusY) {
		super();
		isCircle = false;
		borderColor = 0;
		borderWidth = 0;
		this.cornerRadiusX = radiusX;
		this.cornerRadiusY = radiusY;
	}
	
	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		if (bitmap == null) {
    		return null;
    	}
		Canvas canvas = new Canvas(bitmap);
		Paint drawPaint;
		// The border is a filled shape drawn under the image, and only when both colour and width
		// are set. The image is then drawn inset by borderWidth so the border shows around it.
		boolean hasBorder = borderColor != 0 && borderWidth > 0;
        if (hasBorder) {
            drawPaint = new Paint();
            drawPaint.setAntiAlias(true);
            drawPaint.setColor(borderColor);

            if (isCircle) {
                boolean horizontal = width < height;

                // The circle border uses a centred square of the shorter side. For 100x160, offset
                // is 30 and length is 130, so the oval spans (0,30) to (100,130).
                float offset = Math.abs(width - height) / 2.0f;
                float length = Math.abs(width + height) / 2.0f;

                float left =horizontal ? 0 : offset;
                float top = horizontal ? offset : 0;
                float right = horizontal ? width : length;
                float bottom =horizontal ? length : height;

                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawOval(rectF, drawPaint);
            } else {
                RectF rectF = new RectF(0, 0, width, height);
                canvas.drawRoundRect(rectF, cornerRadiusX, cornerRadiusY, drawPaint);
            }
        }
        
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        // CLAMP stretches edge pixels if the shape reaches past the source; here the shape lies
        // within the same-sized bitmap, so pixels map one-to-one.
        Shader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawPaint.setShader(shader);
		
        if (isCircle) {
            // The radius is half the shorter side, reduced by the border width.
            float radius = width > height ? height / 2.0f : width / 2.0f;
            canvas.drawCircle(width / 2, height / 2, radius - borderWidth, drawPaint);
        } else {
            RectF rectF = new RectF(borderWidth,
                    borderWidth,
                    width - borderWidth,
                    height - borderWidth);
            canvas.drawRoundRect(rectF, cornerRadiusX, cornerRadiusY, drawPaint);
        }
		return bitmap;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		
	}
}
