/*
 * ImageView that draws itself through an offscreen layer at about 80% opacity (0xcc of 255) while
 * pressed or disabled, and fully opaque otherwise.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {
    private int alpha = 255;

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void refreshDrawableState() {
        if (isEnabled()) {
            alpha = isPressed() ? 0xcc : 0xff;
        } else {
            alpha = 0xcc;
        }
        super.refreshDrawableState();

        // The redraw is forced because the alpha is applied in draw, not through any drawable
        // state.
        invalidate();
    }
}
