/*
 * Builds one sub-category cell in code: a vertical, centred LinearLayout holding a square 40dp
 * icon with a single-line name beneath it. The caller loads the picture and sets the text through
 * the getters.
 */
package com.zaltatro.fanxing.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;

/**
 * One sub-category entry: its icon above its name.
 */
public class SVSubCategoryChildItemView extends LinearLayout {

    private SVFrescoImageView logoIv;
    private TextView titleTv;

    public SVSubCategoryChildItemView(Context context) {
        this(context, null);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 40dp in pixels. It is used as the icon's side and, divided by 8, as the gap above the
        // name.
        int icon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        logoIv = new SVFrescoImageView(context);
        addView(logoIv, new LayoutParams(icon, icon));

        titleTv = new TextView(context);
        titleTv.setTextColor(0xFF333333);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleTv.setSingleLine(true);
        titleTv.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is 5dp in density terms: at density 3 the icon is 120 px and the gap is 15 px.
        params.topMargin = icon / 8;
        addView(titleTv, params);
    }

    public SVFrescoImageView getLogoIv() {
        return logoIv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }
}
