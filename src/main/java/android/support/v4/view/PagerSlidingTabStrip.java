/*
 * Shows a horizontally scrolling row of text tabs kept in step with a ViewPager. The pager is
 * bound by hand through setViewPager, or picked up as the parent view on attach. Tabs come from
 * the adapter's page titles, or from group titles when the adapter implements TabGroupProvider.
 * PageListener passes page scrolls, adapter swaps and data changes to updateAdapter,
 * updateTabItem, scrollToChild and updateText. While a page scrolls, the color and scale of the
 * current tab blend into those of the next tab. currentStatus decides whether any tab is
 * highlighted, and optional fading-edge drawables are drawn over either side while tabs are cut
 * off there.
 */
package android.support.v4.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.fanxing.common.widget.RedPointEventView;
import com.zaltatro.shortvideo.common.util.ApiLevel;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * The annotation marks the strip as a ViewPager decor view, so a ViewPager parent treats it as
 * decoration and not as one of its pages.
 */
@ViewPager.DecorView
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * In STATUS_TARGET the tab of the current page gets the target size and color. In
     * STATUS_NORMAL updateText is called with -1, which matches no tab, so every tab uses the
     * normal style.
     */
    static final int STATUS_TARGET = 0;
    static final int STATUS_NORMAL = 1;

    public static final int MODE_PAGE_ADAPTER = 0; // ViewPager adapter
    public static final int MODE_TAB_GROUP_PROVIDER = 1; // 接口支持分组

    static final int DEFAULT_TARGET_TAB_TEXTSIZE_DIP = 16;
    static final int DEFAULT_TAB_TEXTSIZE_DIP = 12;
    static final int DEFAULT_TAB_TEXTCOLOR = 0xFF666666;
    static final int DEFAULT_TARGET_TAB_TEXTCOLOR = 0xFF000000;

    static final int DEFAULT_TAB_PADDING_DIP = 18;
    static final int DEFAULT_TEXT_STYLE = Typeface.NORMAL;

    private LinearLayout tabsContainer;
    private int tabCount;

    private int tabTextSize;
    private int targetTabTextSize;
    private int tabPadding;
    private int tabTextColor;
    private int targetTabTextColor;
    private int tabTypefaceStyle;

    private int lastKnownCurrentPage = -1;

    /**
     * Pixels taken off a tab's left edge when scrolling to it, so the selected tab is not flush
     * with the strip's left side.
     */
    private int scrollOffset = 52;
    private int tabBackgroundResId = -1;

    private Typeface tabTypeface = null;

    private LinearLayout.LayoutParams defaultTabLayoutParams;

    private ViewPager pager;
    private final PageListener pageListener = new PageListener();

    private OnTabStripClickListener tabStripClickListener;

    private Drawable fadingEdgeLeft = null;
    private Drawable fadingEdgeRight = null;


    /**
     * The last scroll position passed to scrollTo; scrollToChild uses it to skip a scrollTo call
     * that would not move anything.
     */
    private int lastScrollX = 0;

    private int mCurrentMode = MODE_PAGE_ADAPTER;

    /**
     * When true, onDetachedFromWindow unbinds the pager. A pager passed to setViewPager by hand
     * stays bound across detach.
     */
    private boolean isViewPagerFromParent = true;

    private int currentStatus = STATUS_TARGET;

    /**
     * The adapter whose data set this strip observes. updateAdapter uses it to unregister that
     * adapter before a different pager's adapter is watched.
     */
    private WeakReference<PagerAdapter> mWatchingAdapter;

    private boolean isPageAnimal = false;

    /**
     * 手动与ViewPager绑定
     *
     * @param pager
     */
    public void setViewPager(ViewPager pager) {
        // onAttachedToWindow sets the flag back to true after this call, so only a direct call
        // from outside leaves it false. setInternalPageChangeListener takes the single internal
        // listener slot of the pager.
        isViewPagerFromParent = false;
        PagerAdapter adapter = pager.getAdapter();
        pager.setInternalPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(pageListener);
        this.pager = pager;
        updateAdapter(mWatchingAdapter != null ? mWatchingAdapter.get() : null, adapter);
        // updateAdapter always ends with updatePosition, which honors the status, so this call
        // only repeats the all-normal text styling.
        if (currentStatus == STATUS_NORMAL) {
            setTabNormalStatus();
        }
    }

    /**
     * The mode follows the new adapter's type, so a null new adapter falls back to
     * MODE_PAGE_ADAPTER. Tabs are rebuilt only for a non-null adapter. With a null adapter, the
     * old tabs stay in the container and updatePosition does nothing.
     */
    void updateAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {

        // Determin the current mode.
        if (newAdapter instanceof TabGroupProvider) { // group
            mCurrentMode = MODE_TAB_GROUP_PROVIDER;
        } else {
            mCurrentMode = MODE_PAGE_ADAPTER;
        }

        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pageListener);
            mWatchingAdapter = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(pageListener);
            mWatchingAdapter = new WeakReference<PagerAdapter>(newAdapter);
            updateTabItem(newAdapter);
        }

        lastKnownCurrentPage = -1;
        updatePosition(newAdapter);
    }

    /**
     * In group mode the current page index is mapped to its group's tab. For example, if the
     * provider maps page 4 to group 1, the strip scrolls to and highlights tab 1.
     */
    private void updatePosition(PagerAdapter adapter) {
        // here we update the position of tab text
        if (pager != null && adapter != null) {
            int pos = pager.getCurrentItem();
            if (mCurrentMode == MODE_TAB_GROUP_PROVIDER) {
                pos = ((TabGroupProvider) adapter).getTabGroupPosition(pos);
            }
            scrollToChild(pos, 0);
            if (currentStatus == STATUS_NORMAL) {
                updateText(-1);
            } else {
                updateText(pos);
            }
        }
    }

    /**
     * Needs pager to be set: addTextTab reads pager.getAdapter(), and so does the title loop in
     * page mode. tabCount is reset here and is the bound for updateTabStyles and the scroll and
     * text checks.
     */
    private void updateTabItem(PagerAdapter adapter) {
        tabsContainer.removeAllViews();
        if (mCurrentMode == MODE_TAB_GROUP_PROVIDER) {
            TabGroupProvider groupProvider = (TabGroupProvider) adapter;
            tabCount = groupProvider.getTabGroupCount();
            for (int i = 0; i < tabCount; i++) {
                addTextTab(i, groupProvider.getTabGroupTitle(i).toString());
            }
        } else {
            tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
            }
        }

        // Styling runs after all tabs are added, because updateTabStyles casts each of the first
        // tabCount children to PagerSlidingTabItemView.
        updateTabStyles();
    }

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fill-viewport stretches the tab row to the visible width when the tabs are narrower than
        // the strip. setWillNotDraw(false) is needed for onDraw to run and paint the fading edges.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        tabsContainer.setLayoutParams(layoutParams);
        addView(tabsContainer);

        // Dip defaults are turned into pixels first, so attributes left unset still scale with
        // density. For example, at density 2 the 18dip padding becomes 36px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TAB_PADDING_DIP, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TAB_TEXTSIZE_DIP, dm);
        targetTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TARGET_TAB_TEXTSIZE_DIP, dm);

        // Attribute indices: 0 text size, 1 typeface style, 2 text color, 3 target text size, 4
        // target color, 5 horizontal tab padding, 6 and 7 the left and right fading edges.
        TypedArray a = context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.FxPagerSlidingTabStrip, defStyle, 0);
        tabPadding = a.getDimensionPixelOffset(5, tabPadding);
        tabTextSize = a.getDimensionPixelSize(0, tabTextSize);
        tabTextColor = a.getColor(2, DEFAULT_TAB_TEXTCOLOR);
        tabTypefaceStyle = a.getInt(1, DEFAULT_TEXT_STYLE);
        targetTabTextSize = a.getDimensionPixelSize(3, targetTabTextSize);
        targetTabTextColor = a.getColor(4, DEFAULT_TARGET_TAB_TEXTCOLOR);
        fadingEdgeLeft = a.getDrawable(6);
        fadingEdgeRight = a.getDrawable(7);
        a.recycle();

        // All tabs share this one params instance: each tab is as wide as its content and as tall
        // as the strip.
        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A strip placed inside a ViewPager binds itself to that pager on attach and releases it
        // on detach.
        ViewParent parent = this.getParent();
        if (parent instanceof ViewPager) { // automatically bind ViewPager
            ViewPager viewPager = (ViewPager) parent;
            setViewPager(viewPager);
            isViewPagerFromParent = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pager != null && isViewPagerFromParent) {
            // Passing null as the new adapter unregisters the data-set observer and resets the
            // mode. The tabs already built stay in place.
            updateAdapter(pager.getAdapter(), null);
            // 释放ViewPager
            pager.setInternalPageChangeListener(null);
            pager.removeOnAdapterChangeListener(pageListener);
            pager = null;
        }
    }

    public void setPageAnimal(boolean isAnimal) {
        isPageAnimal = isAnimal;
    }

    /**
     * position is a tab index: a page index in page mode, or a group index in group mode.
     */
    private void addTextTab(final int position, String title) {
        PagerSlidingTabItemView pagerSlidingTabItemView = new PagerSlidingTabItemView(getContext());
        PagerAdapter pagerAdapter = pager.getAdapter();
        // Red-point configs are set only when the pager's adapter implements RedTabProvider and
        // returns a non-null array for this position.
        if (pagerAdapter instanceof RedTabProvider) {
            RedPointEventView redPointEventView = pagerSlidingTabItemView.getRedPointEventView();
            String[] configs = ((RedTabProvider) pagerAdapter).getConfigs(position);
            if (configs != null) {
                redPointEventView.setConfigs(Arrays.asList(configs));
            }
        }
        TextView tab = pagerSlidingTabItemView.getTvTab();
        tab.setText(title);
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // A click on a group tab moves to the page that getTabItemPosition returns for
                    // that group. isPageAnimal decides whether the pager animates the change.
                    if (mCurrentMode == MODE_TAB_GROUP_PROVIDER) {
                        TabGroupProvider groupProvider = (TabGroupProvider) pager.getAdapter();
                        pager.setCurrentItem(groupProvider.getTabItemPosition(position), isPageAnimal);
                    } else {
                        pager.setCurrentItem(position, isPageAnimal);
                    }
                }
                // The click listener is called even when no pager is bound.
                if (tabStripClickListener != null) {
                    tabStripClickListener.onTabStripClick(position);
                }
            }
        });

        tabsContainer.addView(pagerSlidingTabItemView, defaultTabLayoutParams);
    }

    /**
     * setTabBackground does not call this method, so a new background appears on the next call to
     * it.
     */
    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++) {

            View v = ((PagerSlidingTabItemView) tabsContainer.getChildAt(i)).getTvTab();

            if (tabBackgroundResId != -1) {
                v.setBackgroundResource(tabBackgroundResId);
            }

            v.setPadding(tabPadding, 0, tabPadding, 0);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // Every tab is laid out at the target size. Unselected tabs are then made smaller
                // by scaling in updateText. For example, with 12dip and 16dip each unselected tab
                // is drawn at 0.75 scale.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTabTextSize);
                tv.setTypeface(tabTypeface, tabTypefaceStyle);
                tv.setTextColor(tabTextColor);
            }
        }

        // Styling here resets text color for all tabs, so updatePosition applies the highlight
        // again.
        if (pager != null) {
            updatePosition(pager.getAdapter());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Blends each ARGB channel on its own: start + (int)(fraction × (end − start)), with the cast
     * cutting toward zero. For example, 0xFF666666 to 0xFF000000 at fraction 0.5 gives red 102 +
     * (int)(−51) = 51, which is 0xFF333333. Fraction 0 returns the start color and fraction 1 the
     * end color.
     */
    public int transformColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 | (startR + (int) (fraction * (endR - startR))) << 16
                | (startG + (int) (fraction * (endG - startG))) << 8 | (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Scroll the viewport to make the given item visible
     *
     * @param position
     * @param positionOffset
     */
    private void scrollToChild(int position, float positionOffset) {
        // With no tabs there is no child to measure. Otherwise position must be a valid child
        // index.
        if (tabCount == 0) {
            return;
        }

        View current = tabsContainer.getChildAt(position);
        // positionOffset is the fraction of the way to the next page. For example, a tab at left
        // 300 and 100 wide at offset 0.4 with scrollOffset 52 scrolls to 300 + 40 − 52 = 288.
        int offsetX = (int) (current.getWidth() * positionOffset);
        int newScrollX = current.getLeft() + offsetX;

        // The first tab at offset zero scrolls to 0 with no scrollOffset taken off, so the strip
        // rests at its start.
        if (position > 0 || offsetX > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }

    /**
     * Update normal text (called when scrolled). Handles: {@link #targetTabTextSize}, {@link #tabTextSize},
     * {@link #targetTabTextColor}, {@link #tabTextColor}
     *
     * @param position
     */
    @TargetApi(11)
    private void updateText(int position) {

        // A position that matches no child, such as -1, gives every tab the normal size and color.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {

            TextView textView = ((PagerSlidingTabItemView) tabsContainer.getChildAt(i)).getTvTab();
            int textsize;
            int textcolor;
            float textScale;

            if (i == position) {
                textsize = targetTabTextSize;
                textcolor = targetTabTextColor;
                textScale = 1.0f;
            } else {
                textsize = tabTextSize;
                textcolor = tabTextColor;
                // The scale is the normal-to-target size ratio, because updateTabStyles lays out
                // all text at the target size.
                textScale = ((float) tabTextSize / (float) targetTabTextSize);
            }

            // From API 11 the size change is made by scaling. Older versions change the pixel text
            // size instead, which means a new layout.
            if (ApiLevel.hasHoneycomb()) {
                textView.setScaleX(textScale);
                textView.setScaleY(textScale);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            }

            textView.setTextColor(textcolor);

        }

    }

    /**
     * Animate normal text (called when scrolling)
     *
     * @param position
     * @param positionOffset
     */
    @TargetApi(11)
    private void updateText(int position, float positionOffset) {
        // An offset of exactly zero means the pager has settled on position, so the plain
        // single-tab highlight is applied.
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        if (positionOffset == 0) { // set normal status when the page has scroll to the new tab
            updateText(position);
        } else {

            View current = tabsContainer.getChildAt(position);
            TextView tv = ((PagerSlidingTabItemView) current).getTvTab();

            // The last tab has no following tab to blend into, so it just gets the target style.
            if (position >= tabCount - 1) { // set target status when the page has scroll to the last tab
                if (ApiLevel.hasHoneycomb()) {
                    tv.setScaleX(1f);
                    tv.setScaleY(1f);
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTabTextSize);
                }
                tv.setTextColor(targetTabTextColor);
            } else {

                View next = tabsContainer.getChildAt(position + 1);
                TextView tvNext = ((PagerSlidingTabItemView) next).getTvTab();

                int startColor = tabTextColor;
                int endColor = targetTabTextColor;

                // The current tab fades from the target color toward the normal color as the
                // offset grows, and the next tab does the opposite. At offset 0.25 the current tab
                // is 75% of the way toward the target color and the next tab 25%.
                int cColor = transformColor(1 - positionOffset, startColor, endColor);
                int nColor = transformColor(positionOffset, startColor, endColor);

                if (ApiLevel.hasHoneycomb()) {
                    // Scale moves linearly between scaleLow and 1. For example, with scaleLow 0.75
                    // at offset 0.5, both tabs get 0.875.
                    float scaleLow = ((float) tabTextSize / (float) targetTabTextSize);
                    float cScale = (1 - scaleLow) * (1 - positionOffset) + scaleLow;
                    float nScale = (1 - scaleLow) * positionOffset + scaleLow;
                    tv.setScaleX(cScale);
                    tv.setScaleY(cScale);
                    tvNext.setScaleX(nScale);
                    tvNext.setScaleY(nScale);
                } else {
                    // Sizes are rounded to the nearest pixel. For example, with 24px normal and
                    // 32px target at offset 0.25, the current tab gets (int)(24 + 6 + 0.5) = 30
                    // and the next (int)(24 + 2 + 0.5) = 26.
                    int delta = targetTabTextSize - tabTextSize;
                    int curSize = (int) (tabTextSize + delta * (1 - positionOffset) + .5f);
                    int nexSize = (int) (tabTextSize + delta * positionOffset + .5f);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, curSize);
                    tvNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, nexSize);
                }

                tv.setTextColor(cColor);
                tvNext.setTextColor(nColor);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are in content coordinates, so adding getScrollX keeps the left edge fixed to the
        // visible left side. It is drawn only once the strip has scrolled away from its start.
        if (fadingEdgeLeft != null && getScrollX() > 0) {
            int l = getPaddingLeft() + getScrollX();
            int r = l + fadingEdgeLeft.getIntrinsicWidth();
            int t = 0;
            int b = getHeight();
            fadingEdgeLeft.setBounds(l, t, r, b);
            fadingEdgeLeft.draw(canvas);
        }

        // The right edge is drawn only while the tab row extends past the visible right side, and
        // it is placed against that side.
        if (fadingEdgeRight != null && getScrollX() + getWidth() < tabsContainer.getWidth()) {
            int l = getScrollX() + getWidth() - fadingEdgeRight.getIntrinsicWidth();
            int r = l + fadingEdgeRight.getIntrinsicWidth();
            int t = 0;
            int b = getHeight();
            fadingEdgeRight.setBounds(l, t, r, b);
            fadingEdgeRight.draw(canvas);
        }

    }

    /**
     * One object serves as data-set observer, adapter-change listener and page-change listener, so
     * a single instance can be registered and removed in every place.
     */
    private class PageListener extends DataSetObserver implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        @TargetApi(11)
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            if (tabCount > 0) {
                if (mCurrentMode == MODE_TAB_GROUP_PROVIDER) {
                    // In group mode the strip moves only while a scroll crosses a group boundary.
                    // Between two pages of the same group, the tabs stay where they are.
                    if (positionOffset == 0) {
                        updatePosition(pager.getAdapter());
                    } else {
                        TabGroupProvider tabGroupProvider = (TabGroupProvider) pager.getAdapter();
                        int currentTabPosition = tabGroupProvider.getTabGroupPosition(position);
                        int nextTabPosition = tabGroupProvider.getTabGroupPosition(position + 1);
                        if (currentTabPosition != nextTabPosition) {
                            scrollToChild(currentTabPosition, positionOffset);
                            updateText(currentTabPosition, positionOffset);
                        }
                    }
                } else {
                    scrollToChild(position, positionOffset);
                    if (currentStatus != STATUS_NORMAL) {
                        updateText(position, positionOffset);
                    }
                }

            }
            lastKnownCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter,
                                     PagerAdapter newAdapter) {
            // Called on adapter swaps, which move the observer and rebuild the tabs for the new
            // adapter.
            updateAdapter(oldAdapter, newAdapter);
        }

        @Override
        public void onChanged() {

            // A data-set change rebuilds every tab from the current adapter and then restores the
            // scroll position and highlight.
            if (pager != null) {
                PagerAdapter adapter = pager.getAdapter();
                updateTabItem(adapter);
                updatePosition(adapter);
            }

        }

    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * The new offset is used from the next scrollToChild call on; the current scroll is not moved.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getTargetTextSize() {
        return targetTabTextSize;
    }

    /**
     * Only stored here; tabs pick up the new size on the next updateTabStyles or updateText call.
     */
    public void setTargetTextSize(int textSizePx) {
        this.targetTabTextSize = textSizePx;
    }

    public int getTextSize() {
        return tabTextSize;
    }

    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.tabTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public int getTextColor() {
        return tabTextColor;
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public int getTargetTabTextColor() {
        return targetTabTextColor;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    public int getTabBackground() {
        return tabBackgroundResId;
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
    }

    public int getTabPaddingLeftRight() {
        return tabPadding;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTabStripClickListener(OnTabStripClickListener tabStripClickListener) {
        this.tabStripClickListener = tabStripClickListener;
    }

    /**
     * An adapter that implements this supplies red-point config strings for each tab; a null array
     * leaves that tab's red point untouched.
     */
    public interface RedTabProvider {
        String[] getConfigs(int position);
    }

    public interface OnTabStripClickListener {
        void onTabStripClick(int position);
    }

    /**
     * Lets several pages share one tab. getTabGroupPosition maps a page to its tab, and
     * getTabItemPosition maps a tab to the page selected when it is clicked.
     */
    public interface TabGroupProvider {
        int getTabGroupCount();

        CharSequence getTabGroupTitle(final int groupPosition);

        int getTabGroupPosition(final int position);

        int getTabItemPosition(final int groupPosition);
    }

    /**
     * setViewPager applies this status again after binding to a new pager.
     */
    public void setTabNormalStatus() {
        currentStatus = STATUS_NORMAL;
        updateText(-1);
    }

    /**
     * The current page's tab is highlighted again only when a pager is bound; otherwise the tabs
     * keep their current style until the next position update.
     */
    public void setTabTargetStatus() {
        currentStatus = STATUS_TARGET;
        if (pager != null) {
            updatePosition(pager.getAdapter());
        }
    }

    /**
     * invalidate makes onDraw run again so the new drawable shows at once.
     */
    public void setRightFadingEdgeDrawable(Drawable drawable) {
        fadingEdgeRight = drawable;
        invalidate();
    }
}
