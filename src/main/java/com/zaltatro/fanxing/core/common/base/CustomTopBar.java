/*
 * Top bar view that inflates its own layout and exposes the inflated children through getters, so
 * each screen fills in its title, icons and side areas. Its background comes from the theme, not
 * from the view's XML attributes.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

public class CustomTopBar extends RelativeLayout {

    private View homeAsUpView;
    private TextView titleTextView;
    private LinearLayout topRightLayout;
    private LinearLayout topCenterLayout;
    private ImageView topLeftImage;
    private ImageView actionMore;
    private ImageView actionMenu;
    private TextView moreTextView;
    private View titleBar;
    /**
     * Theme attributes read by applyStyle; only index 1, R.attr.j, is used here.
     */
    public static final int[] styleAttrs = new int[]{R.attr.h, R.attr.j};

    public CustomTopBar(Context context) {
        // The shorter constructors pass null attributes and a zero default style.
        this(context, null);
    }

    public CustomTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates R.layout.ed into this view, then caches its children; findViewById gives null
        // for any id that layout lacks.
        inflate(context, R.layout.ed, this);
        homeAsUpView = findViewById(R.id.xt);
        titleTextView = (TextView) findViewById(R.id.xw);
        topRightLayout = (LinearLayout) findViewById(R.id.xx);
        topCenterLayout = (LinearLayout) findViewById(R.id.xv);
        topLeftImage = (ImageView) findViewById(R.id.xu);
        actionMore = (ImageView) findViewById(R.id.xy);
        actionMenu = (ImageView) findViewById(R.id.xz);
        moreTextView = (TextView) findViewById(R.id.y0);
        titleBar = findViewById(R.id.al);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        // obtainStyledAttributes with only an array reads from the context's theme, so attrs given
        // to the constructor do not change the result; R.drawable.lt is used when the theme leaves
        // R.attr.j unset.
        TypedArray array = context.obtainStyledAttributes(styleAttrs);
        int titleBg = array.getResourceId(1, R.drawable.lt);
        setBackgroundResource(titleBg);
        // The inner title bar always gets R.color.si, whatever the theme supplies.
        titleBar.setBackgroundResource(R.color.si);
        // Recycled once read, as TypedArray requires.
        array.recycle();
    }

    public View getHomeAsUpView() {
        return homeAsUpView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getTopRightLayout() {
        return topRightLayout;
    }

    public LinearLayout getTopCenterLayout() {
        return topCenterLayout;
    }

    public ImageView getTopLeftImage() {
        return topLeftImage;
    }

    public ImageView getActionMore() {
        return actionMore;
    }

    public ImageView getActionMenu() {
        return actionMenu;
    }

    public View getTitleBar() {
        return titleBar;
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }
}
