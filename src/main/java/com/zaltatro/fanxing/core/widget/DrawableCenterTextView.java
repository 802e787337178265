/*
 * A TextView that shifts the canvas before normal drawing, so that a left compound drawable plus
 * text are centred horizontally, or a top drawable plus text are centred vertically. When enabled,
 * it also lowers its alpha while pressed, focused, selected or disabled.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 垂直居中
 */
public class DrawableCenterTextView extends TextView {
	private float enabledAlpha = 1.0f;
	private float disabledAlpha = 0.6f; // disabled 情况下的透明度
	private boolean enableTrans = true;

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Paint paint = this.getPaint();

			int drawablePadding = this.getCompoundDrawablePadding();

			// 绘制drawableLeft
			Drawable drawableLeft = drawables[0];
			// Example: with a 300px width, text 100, drawable 40, drawablePadding 10 and no view
			// padding, bodyWidth is 150, so the canvas moves right by 75.
			if (drawableLeft != null) {
				float textWidth = paint.measureText(this.getText().toString());
				int drawableWidth = drawableLeft.getIntrinsicWidth();

				float bodyWidth = textWidth + drawableWidth + drawablePadding + getPaddingLeft() + getPaddingRight();
				canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
			}

			// 绘制drawableTop
			Drawable drawableTop = drawables[1];
			if (drawableTop != null) {
				Paint.FontMetrics fm = paint.getFontMetrics();
				float textHeight = (fm.descent - fm.ascent);
				int drawableHeight = drawableTop.getIntrinsicHeight();

				float bodyHeight = textHeight + drawableHeight + drawablePadding + getPaddingTop() + getPaddingBottom();
				// The text height is descent minus ascent, so the shift depends on the paint's
				// font metrics rather than on the text content.
				canvas.translate(0, (this.getHeight() - bodyHeight) / 2);
			}
		}
		super.onDraw(canvas);
	}

	public void setEnableTrans(boolean enableTrans) {
		this.enableTrans = enableTrans;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (enableTrans) {
			// Any one of the four states selects 0.6, otherwise 1.0. With enableTrans off, the
			// alpha stays at whatever was last set.
			this.setAlpha(isPressed() || isFocused() || isSelected() || !isEnabled() ? disabledAlpha : enabledAlpha);
		}
	}

}
