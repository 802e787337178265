/*
 * Sets a minimum height of 150 dp on this Space and measures it to a 9:16 width-to-height shape.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.support.v4.widget.Space;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class RationSpace extends Space {

    public RationSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMinHeight();
    }

    public RationSpace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RationSpace(Context context) {
        this(context, null);
    }

    private void initMinHeight() {
        setMinimumHeight(AndroidUtils.dpToPx(getContext(), 150.0f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
        // An unspecified height falls back to the 150 dp minimum.
        int height = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
        FxLogger.debug("tracer11", "RationSpace onMeasure: width=" + width + ",height=" + height);
        // ratioWidth is the width that matches the height and ratioHeight the height that matches
        // the width; the short side is enlarged to match, so the result covers the offered box.
        // Example: 900 by 1200 gives ratioWidth about 675 and ratioHeight 1600; 1200 is not above
        // 1600, but 900 is above 675, so the height becomes 1600.
        float ration = 16f / 9f;
        int ratioWidth = (int) (height / ration);
        int ratioHeight = (int) (width * ration);
        FxLogger.debug("tracer11", "RationSpace onMeasure: ratioWidth=" + ratioWidth + ",ratioHeight=" + ratioHeight);
        if (height > ratioHeight) {
            width = ratioWidth;
        } else if (width > ratioWidth) {
            height = ratioHeight;
        }
        setMeasuredDimension(width, height);
        FxLogger.debug("tracer11", "RationSpace onMeasure: width=" + width + ",height=" + height);
    }
}
