/*
 * Builds a section title row entirely in code: a horizontal LinearLayout with 10dp padding on
 * every side, a bold title that takes the remaining width, and a smaller grey "more" text at the
 * end. The view sets no text of its own; callers fill and style both parts through the getters.
 */
package com.zaltatro.fanxing.category.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title line of a category page section: the title on the left, a "more" text on the right.
 */
public class SVCategoryTitleItemView extends LinearLayout {

    private TextView titleView;
    private TextView moreView;

    public SVCategoryTitleItemView(Context context) {
        this(context, null);
    }

    public SVCategoryTitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVCategoryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp is converted to pixels for the screen density, so density 3 gives 30 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 lets the title fill whatever space the more text leaves, which
        // keeps the more text against the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        moreView = new TextView(context);
        moreView.setTextColor(0xFF999999);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMoreView() {
        return moreView;
    }
}
