/*
 * Circular avatar with a dimmed band across its bottom and a centred white label, used as a
 * change-avatar control. It fades the whole view to 60% opacity while pressed, focused or
 * selected.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.widget.circle.imageview.CircleImage;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class AvatarSelectView extends CircleImage {

    Paint paint = new Paint();
    RectF arcBounds = new RectF();

    private String label = "更换头像";
    private float labelWidth = 0;

    public AvatarSelectView(Context context) {
        this(context, null);
    }

    public AvatarSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(AndroidUtils.dpToPx(getContext(), 11));
        // The label width is measured once here, since both the text and its size are fixed.
        labelWidth = paint.measureText(label);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        paint.setAlpha(153);
        arcBounds.set(0, 0, getWidth(), getHeight());
        // Angles run clockwise from 3 o'clock, so 30° to 150° covers the bottom. With useCenter
        // false and the default fill style, this fills the segment below the chord at 60% black
        // (153 of 255).
        canvas.drawArc(arcBounds, 30, 120, false, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);

        // The baseline sits 10 dp above the bottom edge, inside the dimmed band.
        canvas.drawText(label, (getWidth() - labelWidth) / 2, getHeight() - AndroidUtils.dpToPx(getContext(), 10), paint);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha((isPressed() || isFocused() || isSelected()) ? 0.6f : 1f);
    }

}
