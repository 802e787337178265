/*
 * A plain View whose measured width is always fitWidth in EXACTLY mode, whatever width the parent
 * offers, while the height follows the parent's spec; fitWidth is 0 until set, and a new value
 * takes effect at the next measure pass.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 宽度固定为setFitWidth设置的值的指示器
 */
public class SwipeTabIndicator extends View {

    private int fitWidth;

    public SwipeTabIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeTabIndicator(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitWidth(int fitWidth) {
        this.fitWidth = fitWidth;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
