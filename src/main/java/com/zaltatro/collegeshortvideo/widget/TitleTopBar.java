/*
 * A title bar that inflates its own layout into itself and exposes the title text plus back, more
 * and filter icons. The child views are looked up in onFinishInflate, so the listener setters and
 * getters need that callback to have run. Until then the fields are null and the setters fail.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

/**
 * 通用标题栏UI组件
 */

public class TitleTopBar extends RelativeLayout {

    /**
     * These stay null until onFinishInflate runs.
     */
    private TextView titleTv;
    private ImageView backIv;
    private ImageView moreIv;
    private ImageView filterIv;

    public TitleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }


    public TitleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Passing this as the root attaches the inflated children directly to the bar.
        inflate(context, R.layout.qa, this);
        setFocusable(true);
        // A clickable bar takes the touches that land on it, so they don't pass to the views
        // beneath.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the constructor has inflated the layout, so the ids are found among the bar's
        // own children.
        titleTv = (TextView) findViewById(R.id.b2w);
        backIv = (ImageView) findViewById(R.id.b2u);
        moreIv = (ImageView) findViewById(R.id.b2y);
        filterIv = (ImageView) findViewById(R.id.b30);
    }

    public void setTitleClickListener(OnClickListener l) {
        titleTv.setOnClickListener(l);

    }

    public void setBackClickListener(OnClickListener l) {
        backIv.setOnClickListener(l);
    }

    public void setFilterClickListener(OnClickListener l) {
        filterIv.setOnClickListener(l);
    }

    public void setMoreClickListener(OnClickListener l) {
        moreIv.setOnClickListener(l);
    }

    /**
     * The getters return the views found in onFinishInflate, or null if it has not yet run.
     */
    public TextView getTitleTv() {
        return titleTv;
    }

    public ImageView getBackIv() {
        return backIv;
    }

    public ImageView getMoreIv() {
        return moreIv;
    }

    public ImageView getFilter() {
        return filterIv;
    }
}
