/*
 * Keeps a single-line TextView scrolling its text as a marquee without real focus. isFocused
 * always returns true, and lost-focus callbacks never reach TextView. When
 * setMarqueeWithoutLengthLimit(true) is set, onMeasure pads text narrower than the measured width
 * with trailing spaces, so even short text overflows and scrolls.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    private boolean enableMarquee = true;
    private boolean withoutLengthLimit = false;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A text change made during measure requests another layout. On that pass the padded text
        // is already wider than the width, so it is not padded again.
        if (withoutLengthLimit) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0 && getText() != null) {
                float tw = getPaint().measureText(getText().toString());
                if (tw < width) {
                    String newStr = padToWidth(getText().toString(), width);
                    setText(newStr);
                }
            }
        }
    }

    /**
     * Appends one space at a time until the measured text is strictly wider than width. For
     * example, 150 px of text with width 200 grows until it measures above 200 px.
     */
    public String padToWidth(String str, int width) {
        float tw = getPaint().measureText(str);
        while (tw <= width) {
            str += " ";
            tw = getPaint().measureText(str);
        }
        return str;// 此处可得到补足空格后的字符串
    }

    public void setMarqueeWithoutLengthLimit(boolean isWithoutLengthLimit) {
        this.withoutLengthLimit = isWithoutLengthLimit;
    }

    @Override
    protected void onFocusChanged(boolean focuse, int direction, Rect previouslyFocusedRect) {
        // Dropping the loss-of-focus callbacks keeps TextView from stopping the marquee when focus
        // moves elsewhere.
        if (focuse) {
            super.onFocusChanged(focuse, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focuse) {
        if (focuse) {
            super.onWindowFocusChanged(focuse);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    public void setEnableMarquee(boolean isEnableMarquee) {
        this.enableMarquee = isEnableMarquee;
        // Turning the marquee off clears the ellipsize mode, so overflowing text is simply cut
        // off.
        if (isEnableMarquee) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setEllipsize(null);
        }
    }
}
