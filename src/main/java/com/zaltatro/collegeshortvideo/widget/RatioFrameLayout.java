package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The FrameLayout twin of RatioGLSurfaceView: when fixSize is true it is square, its height equal
 * to its width, and its children are laid out in that square.
 */
public class RatioFrameLayout extends FrameLayout {

    private boolean fixSize = true;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param fixSize true 宽高按1:1调整；false 自由尺寸。
     */
    public void setFixSize(boolean fixSize) {
        if (this.fixSize != fixSize) {
            this.fixSize = fixSize;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSize) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
