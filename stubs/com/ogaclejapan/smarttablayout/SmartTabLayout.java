// Stand-in for SmartTabLayout (com.ogaclejapan.smarttablayout): the served 2.0.0 is built on
// androidx's ViewPager, the code passes android.support.v4.view.ViewPager, and 1.7.0 is not served.
// A horizontal, scrollable strip of tabs bound to a ViewPager: one tab a page, made from the
// adapter's page titles or by a TabProvider; clicking a tab selects its page, and a page change
// selects its tab and reaches the listener set with setOnPageChangeListener.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's SmartTabLayout, which draws an indicator line under the selected tab, this
 * stub draws none. Here selection only sets each tab view's selected state.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /** Makes the tab view of one page; container is the strip the tab goes into. */
    public interface TabProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_COLOR = 0xFF888888;
    private static final int TAB_SELECTED_TEXT_COLOR = 0xFF222222;

    private final LinearLayout tabStrip;
    private final PagerListener pagerListener = new PagerListener();
    private final TabClickListener tabClickListener = new TabClickListener();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabClickListener onTabClickListener;
    private TabProvider tabProvider;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout attributes go only to HorizontalScrollView. The library reads its stl_ attributes
     * (indicator, colours, even distribution), while this stub ignores them.
     */
    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Set before setViewPager, which builds the tabs. */
    public void setCustomTabView(TabProvider provider) {
        tabProvider = provider;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    /** Builds a tab for each page of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        if (pager != null && pager.getAdapter() != null) {
            pager.addOnPageChangeListener(pagerListener);
            populateTabStrip();
        }
    }

    /** The tab view of a page, or null past the last tab. */
    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = tabProvider == null
                    ? createDefaultTabView(adapter.getPageTitle(i))
                    : tabProvider.createTabView(tabStrip, i, adapter);
            if (tabView == null) {
                throw new IllegalStateException("tabView is null.");
            }
            tabView.setOnClickListener(tabClickListener);
            tabView.setSelected(i == current);
            tabStrip.addView(tabView);
        }
        scrollToTab(current, 0f);
    }

    private TextView createDefaultTabView(CharSequence title) {
        Context context = getContext();
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{TAB_SELECTED_TEXT_COLOR, TAB_TEXT_COLOR}));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DP,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void selectTab(int position) {
        for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /** Scrolls so the tab at position, moved on by offset of its width, sits in the middle. */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                scrollToTab(position, positionOffset);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(position, 0f);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int position = tabStrip.indexOfChild(v);
            if (position < 0) {
                return;
            }
            if (onTabClickListener != null) {
                onTabClickListener.onTabClicked(position);
            }
            viewPager.setCurrentItem(position);
        }
    }
}
