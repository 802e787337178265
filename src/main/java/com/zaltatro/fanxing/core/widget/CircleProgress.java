/*
 * Draws a circular progress indicator: a main arc and a secondary arc, each starting at the top
 * (-90 degrees) and sized as a share of max. Behind them it draws either the remaining track or a
 * full background disc. Styled attributes read in the attribute constructor configure an ArcPaints
 * holder of paints and bounding rectangles. onSizeChanged recomputes those rectangles, onDraw
 * turns progress and subProgress into sweep angles each frame, and the setters clamp the stored
 * values and invalidate to redraw.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.collegeshortvideo.ShortVideoStyles;

public class CircleProgress extends View {
	private ArcPaints paints;
	private ProgressState progressState;
	@SuppressWarnings("unused")
	private int centerX = 0;
	@SuppressWarnings("unused")
	private int centerY = 0;
	@SuppressWarnings("unused")
	private float startOffset = 0;
	private int animationTime;
	private boolean antiClockwise;
	private int max;
	private int progress;
	private int subProgress;
	private Drawable background;

	public CircleProgress(Context context) {
		super(context);
		init();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// The indices passed to the TypedArray getters are positions in
		// ShortVideoStyles.FxCircleProgressBar. init() has already created paints and set
		// defaults, and these reads overwrite them, so progress defaults to 0 here but stays 10 in
		// the single-argument constructor.
		TypedArray array = context.obtainStyledAttributes(attrs, ShortVideoStyles.FxCircleProgressBar);
		max = array.getInt(0, 100);
		progress = array.getInt(1, 0);
		subProgress = array.getInt(2, 0);
		boolean bFill = array.getBoolean(3, true);
		// The default is 2dp converted to pixels, but the width reaches the paints only in the
		// non-filled branch below.
		int paintWidth = (int) array.getDimension(4,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
						getResources().getDisplayMetrics()));

		paints.setFill(bFill);
		if (!bFill) {

			// The background colour is read only for the stroke style. setBgColor also sets
			// hasBgFill, which makes onDraw draw one full disc instead of the remaining-track and
			// sub-progress arcs.
			boolean isBgFill = array.getBoolean(8, false);
			if (isBgFill) {

				int paintColor = array.getColor(9, Color.WHITE);
				paints.setBgColor(paintColor);
			}
			paints.setStrokeWidth(paintWidth);

		}
		// setColor runs before setSubColor, so an explicit sub colour replaces any derived one.
		// That colour (index 6) is read only when it is present.
		int paintColor = array.getColor(5, Color.WHITE);
		paints.setColor(paintColor);
		if (array.hasValue(6)) {
			int subPaintColor = array.getColor(6, Color.WHITE);
			paints.setSubColor(subPaintColor);
		}
		// The interval defaults to 4dp in pixels and becomes the inset used by updateBounds. It
		// takes effect because onSizeChanged runs after construction.
		int interval = (int) array.getDimension(7,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
						getResources().getDisplayMetrics()));
		paints.padding = interval;
		array.recycle();
	}

	public int getAnimationTime() {
		return animationTime;
	}

	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

	/**
	 * Each constructor calls this first, because every later step dereferences paints.
	 */
	private void init() {
		paints = new ArcPaints();
		progressState = new ProgressState();
		max = 100;
		progress = 10;
		subProgress = 10;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		background = this.getBackground();
		if (background != null) {
			width = background.getMinimumWidth();
			height = background.getMinimumHeight();
		}
		centerX = width / 2;
		centerY = height / 2;
		// Both dimensions are resolved from width. Under an AT_MOST or UNSPECIFIED height spec the
		// view measures square, so a width of 200 with height at most 500 gives 200x200.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangles are rebuilt on each size change, and onDraw reads them without
		// recomputing them.
		paints.updateBounds(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: with max 100, progress 25 and subProgress 40, mainSweep is 90 and secondSweep
		// is 144. Clockwise, the track starts at 0 and sweeps 270, and the progress arc covers -90
		// to 0. With antiClockwise each sweep is negated.
		float secondRate = 0, secondSweep = 0, mainRate = 0, mainSweep = 0;

		secondRate = ((float) subProgress / max);
		secondSweep = 360 * secondRate;

		mainRate = ((float) progress / max);
		mainSweep = 360 * mainRate;
		// The bgArcPaint disc uses innerRect, which is larger than outerRect by padding on every
		// side, so it surrounds the arcs.
		if (paints.hasBgFill) {
			canvas.drawArc(paints.innerRect, 0, 360, paints.hasBgFill, paints.bgArcPaint);
		} else {
			// 背景色
			float startAngle = -90 + mainSweep;
			canvas.drawArc(paints.outerRect, startAngle, antiClockwise ? mainSweep - 360 : 360 - mainSweep,
					paints.filled, paints.bgArcPaint);
			canvas.drawArc(paints.outerRect, -90, antiClockwise ? -secondSweep : secondSweep, paints.filled,
					paints.subProgressPaint);
		}
		//中心圆背景
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paints.backgroundPaint);
		//进度条
		paints.progressPaint.setColor(paints.mainColor);
		canvas.drawArc(paints.outerRect, -90, antiClockwise ? -mainSweep : mainSweep, paints.filled,
				paints.progressPaint);
	}

	public int getMax() {
		return max;
	}

	public void setAntiClockwise(boolean enable) {
		antiClockwise = enable;
	}

	/**
	 * Values are clamped to the range 10..max, so setProgress(3) stores 10 and setProgress(150)
	 * with max 100 stores 100. If max is below 10, the second check wins and progress equals max.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (this.progress < 10) {
			this.progress = 10;
		}
		if (this.progress > max) {
			this.progress = max;
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * The same 10..max clamp as setProgress is applied here, to the secondary arc value.
	 */
	public void setSubProgress(int progress) {
		subProgress = progress;
		if (subProgress < 10) {
			subProgress = 10;
		}
		if (subProgress > max) {
			subProgress = max;
		}
		invalidate();
	}

	public int getSubProgress() {
		return subProgress;
	}

	public void setProgressColor(int color) {
		paints.setColor(color);
		invalidate();
	}

	class ProgressState {
		public boolean active = false;
		public int minValue = 0;
		public int maxValue = 50;
		public float ratio = 0;
	}

	/**
	 * @Description: paint property
	 */
	class ArcPaints {
		/*
		 * Paints
		 */
		public RectF outerRect = new RectF();
		public RectF innerRect = new RectF();
		public Paint progressPaint;
		public Paint subProgressPaint;
		public Paint bgArcPaint;
		public Paint backgroundPaint;
		public boolean filled = true;
		public boolean hasBgFill = false;

		/*
		 * Attributes
		 */
		public int padding = 4;
		public int strokeWidth = 0;
		public int mainColor = Color.WHITE;
		private boolean subColorSet = false;
		/*
		 * Constant
		 */
		public int startAngle = -90;

		/**
		 * All four paints start in FILL style with stroke width 0. setFill and setStrokeWidth
		 * adjust three of them later, and backgroundPaint never changes.
		 */
		public ArcPaints() {
			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressPaint.setStyle(Paint.Style.FILL);
			progressPaint.setStrokeWidth(strokeWidth);
			progressPaint.setColor(mainColor);
			subProgressPaint = new Paint();
			subProgressPaint.setAntiAlias(true);
			subProgressPaint.setStyle(Paint.Style.FILL);
			subProgressPaint.setStrokeWidth(strokeWidth);
			subProgressPaint.setColor(mainColor);
			bgArcPaint = new Paint();
			bgArcPaint.setAntiAlias(true);
			bgArcPaint.setStyle(Paint.Style.FILL);
			bgArcPaint.setStrokeWidth(strokeWidth);
			bgArcPaint.setColor(Color.TRANSPARENT);
			backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.parseColor("#B3000000"));
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setAntiAlias(true);
		}

		public void setStrokeWidth(int width) {
			progressPaint.setStrokeWidth(width);
			subProgressPaint.setStrokeWidth(width);
			bgArcPaint.setStrokeWidth(width);
		}

		public void setColor(int color) {
			progressPaint.setColor(color);
			mainColor = color;
			// The sub colour is derived only until an explicit sub colour is set. It keeps the RGB
			// and forces alpha 0x66, so 0xFF3366CC becomes 0x663366CC.
			if (!subColorSet) {
				int colorPaint = (0xFFFFFF & color) | 0x66000000;

				subProgressPaint.setColor(colorPaint);
			}
		}

		public void setBgColor(int color) {
			bgArcPaint.setColor(color);
			bgArcPaint.setStyle(Paint.Style.FILL);
			hasBgFill = true;
		}

		public void setSubColor(int color) {
			subProgressPaint.setColor(color);
			subColorSet = true;
		}

		public void setFill(boolean fill) {
			filled = fill;
			if (filled) {
				progressPaint.setStyle(Paint.Style.FILL);
				subProgressPaint.setStyle(Paint.Style.FILL);
				bgArcPaint.setStyle(Paint.Style.FILL);
			} else {
				progressPaint.setStyle(Paint.Style.STROKE);
				subProgressPaint.setStyle(Paint.Style.STROKE);
				bgArcPaint.setStyle(Paint.Style.STROKE);
			}
		}

		/**
		 * This method reads the strokeWidth field, which setStrokeWidth does not change. Example:
		 * with strokeWidth 0 and padding 8, a 100x100 view gets outerRect 8..92 and innerRect
		 * 0..100.
		 */
		public void updateBounds(int w, int h) {
			if (padding != 0) {
				outerRect.set(strokeWidth / 2 + padding, strokeWidth / 2 + padding, w - strokeWidth / 2 - padding, h
						- strokeWidth / 2 - padding);
				innerRect.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
			} else {
				int sl = CircleProgress.this.getPaddingLeft();
				int sr = CircleProgress.this.getPaddingRight();
				int st = CircleProgress.this.getPaddingTop();
				int sb = CircleProgress.this.getPaddingBottom();
				outerRect.set(strokeWidth / 2 + sl, strokeWidth / 2 + st, w - sr - strokeWidth / 2, h - sb
						- strokeWidth / 2);
			}
		}
	}
}
