/*
 * A Fresco image view whose minimum height is 150 dp and whose measured size is held to a portrait
 * shape, with the height about 16/9 of the width. With fixWidth set, the height is derived from
 * the width alone. Otherwise, whichever side falls short of the ratio is changed to match the
 * other.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SVFixRatioImageView extends SVFrescoImageView {
    /**
     * When true, onMeasure keeps the width and sets the height from it.
     */
    private boolean fixWidth = false;


    public SVFixRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches a three- or four-argument form, each of which sets the minimum
        // height.
        initMinHeight();
    }

    /**
     * The four-argument View constructor only exists from Lollipop onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SVFixRatioImageView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMinHeight();
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setFixWidth(boolean fixWidth) {
        this.fixWidth = fixWidth;
    }

    public SVFixRatioImageView(Context context) {
        this(context, null);
    }

    public SVFixRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The 150 dp minimum is converted to pixels for the current display.
     */
    private void initMinHeight() {
        float minHeightDp = 150.0F;
        int mImageMinHeight = AndroidUtils.dpToPx(getContext(), minHeightDp);
        setMinimumHeight(mImageMinHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY specs, and the minimum only
        // when the spec is UNSPECIFIED.
        int width = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
        FxLogger.debug("licx11", "SVFixRatioImageView onMeasure: width=" + width + ",height=" + height);
        float ratio = 16f / 9f;
        if (fixWidth) {
            // A width of 900 gives a height of 1600.
            height = Math.round(width * ratio);
        } else {
            int ratioWidth = (int) (height / ratio);
            int ratioHeight = (int) (width * ratio);
            FxLogger.debug("licx11", "SVFixRatioImageView onMeasure: ratioWidth=" + ratioWidth + ",ratioHeight=" + ratioHeight);
            // For width 600 and height 1600, ratioHeight is about 1066, so the width becomes
            // 1600/(16/9), about 900. For width 900 and height 1200, ratioWidth is 675, so the
            // height becomes 1600.
            if (height > ratioHeight)
                width = ratioWidth;
            else if (width > ratioWidth)
                height = ratioHeight;
        }
        setMeasuredDimension(width, height);
        FxLogger.debug("licx11", "SVFixRatioImageView onMeasure: width=" + width + ",height=" + height);
    }
}
