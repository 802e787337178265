/*
 * A TextView subclass that adds no behaviour. Its three constructors pass straight to TextView's,
 * so it can be created from code or inflated from layout XML, with or without a default style
 * attribute.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 推荐标签：作品卡片上标出推荐理由的文字
 */
public class RecFlagTextView extends TextView {

    public RecFlagTextView(Context context) {
        super(context);
    }

    public RecFlagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecFlagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
