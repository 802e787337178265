/*
 * Gives the surface a fixed 9:16 size, computed once during construction from the display width
 * and the real screen height. Whichever side is too short is enlarged, so the surface covers the
 * screen and may reach past one edge. When both computed sides are non-zero, onMeasure ignores the
 * parent's specs.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * GLSurfaceView element used in short video which is sized
 * to cover the screen with a 9:16 aspect ratio.
 */

public class ShortVideoGLSurfaceView extends GLSurfaceView {

    private int viewWidth;
    private int viewHeight;

    public ShortVideoGLSurfaceView(Context context) {
        super(context);
        computeSize();
    }

    public ShortVideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeSize();
    }

    /**
     * Compute a 9:16 surface view size covering the screen.
     */
    private void computeSize() {
        viewWidth = AndroidUtils.getDisplayWidth(getContext());
        viewHeight = AndroidUtils.getRealScreenHeight(getContext());
        // Cross-multiplying compares the two ratios in integers. For example, 1080x2400 gives
        // 17280 < 21600, so the width becomes 2400*9/16 = 1350 and the height stays 2400.
        if (viewWidth * 16 < viewHeight * 9) {
            viewWidth = viewHeight * 9 / 16;
        } else if (viewWidth * 16 > viewHeight * 9) {
            viewHeight = viewWidth * 16 / 9;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth == 0 || viewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else { //fixed 9:16 size
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }
}
