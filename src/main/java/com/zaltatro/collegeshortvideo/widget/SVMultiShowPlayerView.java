/*
 * A VideoView with a 150 dp minimum height that measures itself to a portrait 9:16 shape, changing
 * whichever side falls short of the ratio, in the same way as SVFixRatioImageView without
 * fixWidth.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.player.liveplayer.VideoView;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SVMultiShowPlayerView extends VideoView {
    public SVMultiShowPlayerView(Context context) {
        // Both shorter constructors chain to the three-argument one, which sets the minimum
        // height.
        this(context, null);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVMultiShowPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMinHeight();
    }

    private void initMinHeight() {
        float minHeightDp = 150.0F;
        int mImageMinHeight = AndroidUtils.dpToPx(getContext(), minHeightDp);
        setMinimumHeight(mImageMinHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // VideoView measures first, but its result is replaced by the setMeasuredDimension call
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size unless the spec is UNSPECIFIED, in which case the minimum is used.
        int width = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
        FxLogger.debug("licx11", "SVMultiShowPlayerView onMeasure: width=" + width + ",height=" + height);
        float ratio = 16f / 9f;
        int ratioWidth = (int) (height / ratio);
        int ratioHeight = (int) (width * ratio);
        FxLogger.debug("licx11", "SVMultiShowPlayerView onMeasure: ratioWidth=" + ratioWidth + ",ratioHeight=" + ratioHeight);
        // For width 720 and height 900, ratioWidth is 506 and ratioHeight is 1280; the height is
        // not above 1280 but the width is above 506, so the height becomes 1280.
        if (height > ratioHeight)
            width = ratioWidth;
        else if (width > ratioWidth)
            height = ratioHeight;
        setMeasuredDimension(width, height);
        FxLogger.debug("licx11", "SVMultiShowPlayerView onMeasure: width=" + width + ",height=" + height);
    }
}
