/*
 * Fills its own area with horizontal colour stripes, each stripeHeight tall and followed by an
 * equal gap.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class ChoiceDivider extends View {

	private int stripeHeight = 8;

	Paint paint = new Paint();

	public ChoiceDivider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setColor(context.getResources().getColor(R.color.rv));
		stripeHeight = AndroidUtils.dpToPx(context, 4.0f);
	}

	public ChoiceDivider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		int top = 0;
		// A stripe is drawn only when it ends strictly above the bottom edge. With stripeHeight 4
		// and h 20, stripes fill 0–4 and 8–12; the one at 16 would end at 20 and is not drawn.
		while (top + stripeHeight < h) {
			canvas.drawRect(0, top, w, top + stripeHeight, paint);
			top += stripeHeight * 2;
		}
	}

}
