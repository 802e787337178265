/*
 * Builds a white, regular-weight text badge sized to its text: 10dp text, 8dp corners, 16dp
 * height, and 6dp padding on each side. Setting the text again after construction re-measures the
 * width and resets the bounds.
 */
package com.zaltatro.shortvideo.badge;

import android.content.Context;
import android.graphics.Color;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class TextBadge extends BaseBadge {
    int padding = -1;

    public TextBadge(Context context, String text) {
        this.setText(text);
        this.setTextColor(Color.WHITE);
        setTextSize(AndroidUtils.dpToPx(context, 10.0F));
        setRectRadius(AndroidUtils.dpToPx(context, 8.0F));
        this.intrinsicHeight = AndroidUtils.dpToPx(context, 16.0F);
        padding = AndroidUtils.dpToPx(context, 6.0F);
        // Width is the text width plus padding on both sides, truncated to int. For example,
        // padding 12px and text measuring 30.4px give (int) 54.4 = 54px.
        this.intrinsicWidth = (int) (padding * 2 + getPaint().measureText(getText()));
        setBounds(0, 0, intrinsicWidth, intrinsicHeight);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // padding is -1 during the constructor's first setText call, before the text size and
        // padding exist.
        if (padding != -1) {
            this.intrinsicWidth = (int) (padding * 2 + getPaint().measureText(getText()));
            setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        }
    }
}
