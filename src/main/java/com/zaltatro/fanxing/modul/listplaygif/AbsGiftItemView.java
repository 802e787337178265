package com.zaltatro.fanxing.modul.listplaygif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;

/**
 * A list cell with an animated (webp) cover that ListPlayGifPresenter starts and stops.
 */
public abstract class AbsGiftItemView extends FrameLayout {

    public AbsGiftItemView(Context context) {
        super(context);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The image view that shows the animated cover.
     */
    public abstract SVFrescoImageView getTargetWebpImageView();
}
