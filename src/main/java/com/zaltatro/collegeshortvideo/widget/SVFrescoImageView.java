/*
 * A SimpleDraweeView subclass that passes each constructor straight through, serving as the app's
 * base type for Fresco image views such as SVFixRatioImageView.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SVFrescoImageView extends SimpleDraweeView {
    /**
     * Takes a ready-made drawee hierarchy instead of building one from XML attributes.
     */
    public SVFrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SVFrescoImageView(Context context) {
        super(context);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
