package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs: each child is one tab. Tapping a tab selects it (and only it) and tells the
 * listener its index and its tag.
 */
public class TabBar extends LinearLayout {

    public interface OnTabBarItemClickListener {
        void onTabBarItemClick(int checkId, String tag);
    }

    private OnTabBarItemClickListener listener;
    private int checkedIndex = -1;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabBarItemClickListener(OnTabBarItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at index and tells the listener.
     */
    public void check(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (listener != null) {
            Object tag = getChildAt(index).getTag();
            listener.onTabBarItemClick(index, tag == null ? null : tag.toString());
        }
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(indexOfChild(v));
            }
        });
    }
}
