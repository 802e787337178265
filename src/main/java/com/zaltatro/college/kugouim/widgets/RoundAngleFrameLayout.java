/*
 * Rounds the corners of a FrameLayout's children, with a separate radius per corner. dispatchDraw
 * draws the children into an offscreen layer. Each corner method then fills the region between the
 * corner and its quarter-circle arc with a DST_OUT paint, erasing those pixels. Restoring the
 * layer composites the result onto the canvas. The view's own background is drawn before
 * dispatchDraw, outside the layer, so it is not rounded.
 */
package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.college.kugouim.ResourceIds;

/**
 * 角可以设置不同的圆角的FrameLayout
 */
public class RoundAngleFrameLayout extends FrameLayout {

	private Paint fillPaint;
	private Paint layerPaint;
	
	private float topLeftRadius;
	private float topRightRadius;
	private float bottomLeftRadius;
	private float bottomRightRadius;
	
	public RoundAngleFrameLayout(Context context) {
		this(context, null);
	}
	
	public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// With no attrs every radius stays 0, so dispatchDraw erases nothing.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					ResourceIds.styleable.IM_RoundAngleFrameLayout);
			
			// layoutRadius is the fallback for each corner that lacks its own attribute. For
			// example, layoutRadius 8dp with topLeftRadius 0dp leaves that corner square and
			// rounds the other three by 8dp.
			float radius = ta.getDimension(ResourceIds.styleable.IM_RoundAngleFrameLayout_layoutRadius, 0.0f);
			
			topLeftRadius = ta.getDimension(ResourceIds.styleable.IM_RoundAngleFrameLayout_topLeftRadius, radius);
			topRightRadius = ta.getDimension(ResourceIds.styleable.IM_RoundAngleFrameLayout_topRightRadius, radius);
			bottomLeftRadius = ta.getDimension(ResourceIds.styleable.IM_RoundAngleFrameLayout_bottomLeftRadius, radius);
			bottomRightRadius = ta.getDimension(ResourceIds.styleable.IM_RoundAngleFrameLayout_bottomRightRadius, radius);
			
			ta.recycle();
		}
		
		fillPaint = new Paint();
		fillPaint.setColor (Color.WHITE);
		fillPaint.setAntiAlias (true);
		fillPaint.setDither (true);
		fillPaint.setStyle (Paint.Style.FILL);
		// Porter Duff Xfer mode
		fillPaint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.DST_OUT));
		
		layerPaint = new Paint();
		layerPaint.setAntiAlias (true);
		layerPaint.setDither (true);
		layerPaint.setXfermode (null);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The offscreen layer limits the erasing to this view's children; without it, DST_OUT
		// would also clear whatever the parent drew underneath.
		canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
		
		super.dispatchDraw(canvas);
		
		drawTopLeft (canvas);
		drawTopRight (canvas);
		drawBottomLeft (canvas);
		drawBottomRight (canvas);
		
		canvas.restore();
	}
	
	private void drawTopLeft (Canvas canvas) {
		if (this.topLeftRadius > 0) {
			Path path = new Path();
			// With radius 10 the path runs from (0,10) to the corner (0,0) and on to (10,0). The
			// arc of the 20-by-20 oval then sweeps from -90 to 180 degrees back to (0,10),
			// outlining the piece outside the quarter circle.
			path.moveTo (0, topLeftRadius);
			path.lineTo (0, 0);
			path.lineTo (topLeftRadius, 0);
			path.arcTo(
				new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2),
				-90, 
				-90
			);
			path.close();
			canvas.drawPath (path, fillPaint);
		}
	}
	
	private void drawTopRight (Canvas canvas) {
		if (this.topRightRadius > 0) {
			int width = getWidth();
			Path path = new Path();
			path.moveTo (width - topRightRadius, 0);
			path.lineTo (width, 0);
			path.lineTo (width, topRightRadius);
			// The same shape mirrored: the arc starts at 0 degrees, at point (width, r), and
			// sweeps back to (width - r, 0), where the path began.
			path.arcTo(
					new RectF (width - 2 * topRightRadius, 0, width, topRightRadius * 2),
					0,
					-90
				);
			path.close();
			canvas.drawPath (path, fillPaint);
		}
	}
	
	private void drawBottomLeft (Canvas canvas) {
		if (this.bottomLeftRadius > 0) {
			int height = getHeight();
			Path path = new Path();
			path.moveTo (0, height - bottomLeftRadius);
			path.lineTo (0, height);
			path.lineTo (bottomLeftRadius, height);
			path.arcTo(
					new RectF (0, height - 2 * bottomLeftRadius, 2 * bottomLeftRadius, height),
					90,
					90
				);
			path.close();
			canvas.drawPath (path, fillPaint);
		}
	}
	
	private void drawBottomRight (Canvas canvas) {
		if (this.bottomRightRadius > 0) {
			int height = getHeight();
			int width = getWidth();
			Path path = new Path();
			path.moveTo (width - bottomRightRadius, height);
			path.lineTo (width, height);
			path.lineTo (width, height - bottomRightRadius);
			path.arcTo(
					new RectF (width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height),
					0,
					90
				);
			path.close();
			canvas.drawPath (path, fillPaint);
		}
	} 
	
}
