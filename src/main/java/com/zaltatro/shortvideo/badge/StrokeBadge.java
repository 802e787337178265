/*
 * Sets up a fixed 23x13dp badge with an empty text. It has a translucent white fill, a translucent
 * black 1px outline with 2dp corners, and translucent black 9sp text.
 */
package com.zaltatro.shortvideo.badge;

import android.content.Context;
import android.graphics.Paint;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class StrokeBadge extends RoundRectBadge {
    public StrokeBadge(Context context) {
        intrinsicWidth = AndroidUtils.dpToPx(context, 23.0F);
        intrinsicHeight = AndroidUtils.dpToPx(context, 13.0F);
        // Sets the empty string rather than leaving the text null, since draw always passes the
        // text to drawText.
        setText("");
        setTextSize(AndroidUtils.spToPx(context, 9.0F));
        setTextColor(0x99000000);
        setRectRadius(AndroidUtils.dpToPx(context, 2.0F));
        setRectColor(0x99000000);
        setRectStyle(Paint.Style.STROKE);
        // Must come before setBounds below, which reads the stroke width to inset the rectangle by
        // 0.5px on each side.
        setStrokeWidth(1);
        setFillColor(0xccffffff);
        setCornerRadius(AndroidUtils.dpToPx(context, 2.0F));
        setBounds(0, 0, intrinsicWidth, intrinsicHeight);
    }
}
