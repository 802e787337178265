/*
 * Keeps a CircleIndicator in step with a ViewPager. It draws the pager's page count and current
 * item at once, then redraws on each page selection. The adapter's count is reread every time, and
 * a missing adapter shows as zero dots. A null pager is ignored.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A CircleIndicator that follows a ViewPager's pages.
 */
public class CirclePageIndicator extends CircleIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager pager) {
        if (pager == null) {
            return;
        }
        update(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), position);
            }
        });
    }
}
