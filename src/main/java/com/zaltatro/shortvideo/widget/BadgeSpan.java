/*
 * A CenterImageSpan under its own type, centred vertically on the text.
 */
package com.zaltatro.shortvideo.widget;

import android.graphics.drawable.Drawable;

/**
 * 文字中的标签徽章，与文字垂直居中
 */
public class BadgeSpan extends CenterImageSpan {

    public BadgeSpan(Drawable badge) {
        super(badge);
    }
}
