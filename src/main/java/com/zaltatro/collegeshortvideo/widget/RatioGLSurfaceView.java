/*
 * Measures this GLSurfaceView as a square whose side is the width from the measure spec while
 * fixSize is true (the default); otherwise the GLSurfaceView's own measurement stands.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

public class RatioGLSurfaceView extends GLSurfaceView {

    // 比例
    private boolean fixSize = true;

    public RatioGLSurfaceView(Context context) {
        super(context);
    }

    public RatioGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置根据比例调整宽高。
     * 
     * @param fixSize
     *            ture 要求对尺寸进行调整；false 自由尺寸。
     */
    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
        invalidate();
        FxLogger.debug("tracer", "setEnableRatio: " + fixSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (fixSize) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // The 1.0 factor makes the height equal the width, so 1080 wide gives 1080 high.
            // getDefaultSize returns the spec size unless the spec is unspecified, in which case
            // it returns the minimum width.
            int height = (int) (width * 1.0f);

            setMeasuredDimension(width, height);
            FxLogger.debug("tracer11", "RatioGLSurfaceView onMeasure: width=" + width + ",height=" + height);
        }
    }
}
