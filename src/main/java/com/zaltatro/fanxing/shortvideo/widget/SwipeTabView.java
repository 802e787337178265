/*
 * A tab strip whose titles come from string resources: setTabArrays fills tabItems, and
 * rebuildTabs inflates one view per item into tabContainer and reapplies the selection. Clicking a
 * tab makes its tag index currentItem, marks only that tab selected and notifies the listener. The
 * indicator moves by translationX to the centre of the current tab's share of the container width,
 * in a posted Runnable and again from onMeasure when the measured tab width changes. Styled
 * attributes give the first selection and whether the bottom line shows, with -1 hiding the
 * indicator. Title colour, title size and custom width and height are read in addTabView, so they
 * apply only to tabs built after they are set.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;

import java.util.ArrayList;
import java.util.List;

public class SwipeTabView extends LinearLayout {

    protected LinearLayout tabContainer;
    /**
     * Index i of this list matches child i of tabContainer and the tag on that child.
     */
    protected List<TabItem> tabItems = new ArrayList<TabItem>();
    /**
     * Selected tab index; -1 means none, which hides the indicator until a non-negative position
     * is selected.
     */
    protected int currentItem = 0;
    private int titleColorRes;
    private int titleSize;
    /**
     * Tab width seen at the last measure, so that onMeasure repositions the indicator only when it
     * changes.
     */
    protected int lastTabWidth;

    protected View indicator;
    protected View bottomLine;
    private OnTabSelectedListener onTabSelectedListener;
    private boolean bottomLineVisible = true;
    /**
     * When positive, tabs get this fixed width instead of equal weighted shares.
     */
    private int customWidth = 0;
    /**
     * 0 makes the tabs match the container's height.
     */
    private int customHeight = 0;

    protected final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set in addTabView to the item index, so the Integer cast holds for views
            // added there.
            currentItem = (Integer) view.getTag();
            updateSelection(currentItem);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabSelected(currentItem);
            }
        }
    };

    public SwipeTabView(Context context) {
        this(context, null);
    }

    public SwipeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run before initViews, which reads bottomLineVisible and currentItem.
        readStyledAttributes(context, attrs);

        initViews();

    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.fx_SwipeTabView);
        if (ta != null) {
            // Attribute indices 0 and 1 give the first selection and the bottom line flag, with 0
            // and true when absent; recycle hands the array back to the framework.
            currentItem = ta.getInt(0, 0);
            bottomLineVisible = ta.getBoolean(1, true);
            ta.recycle();
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.l0, this);

        indicator = findViewById(R.id.qi);
        tabContainer = (LinearLayout) findViewById(R.id.amq);
        bottomLine = findViewById(R.id.amr);
        bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);

        if (currentItem == -1) {
            setTabIndicatorVisible(View.INVISIBLE);
        }
    }

    public void setTabIndicatorVisible(int visibility) {
        indicator.setVisibility(visibility);
    }

    public void setTabArrays(int... titleStrResId) {
        // A null or empty call leaves the existing tabs untouched.
        if (titleStrResId == null || titleStrResId.length == 0) {
            return;
        }

        tabItems.clear();

        for (int i = 0, n = titleStrResId.length; i < n; i++) {
            final String title = getContext().getString(titleStrResId[i]);
            tabItems.add(new TabItem(i, title));
        }
        rebuildTabs();
    }

    /**
     * 重新设置tab数据
     */
    protected void rebuildTabs() {
        tabContainer.removeAllViews();

        int count = tabItems.size();
        for (int i = 0; i < count; i++) {
            TabItem item = tabItems.get(i);

            addTabView(item, i == count - 1);
        }
        updateSelection(currentItem);
    }

    /**
     * 点击某个tab
     */
    public void clickTabAt(final int index) {
        // Posted so it runs after pending layout; an index past the last child is ignored.
        post(new Runnable() {
            @Override
            public void run() {
                if (tabContainer != null && tabContainer.getChildCount() > index) {
                    View tabView = tabContainer.getChildAt(index);
                    tabView.performClick();
                }
            }
        });
    }

    /**
     * 添加title
     */
    protected View addTabView(TabItem tabItem, boolean lastItem) {
        View tabView = getItemView();
        TextView tab = (TextView) tabView.findViewById(R.id.amm);
        tabView.setOnClickListener(tabClickListener);

        tab.setText(tabItem.title);

        if (titleColorRes > 0) {
            tab.setTextColor(getResources().getColorStateList(titleColorRes));
        }
        if (titleSize > 0) {
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }

        tabView.setTag(tabItem.getIndex());

        // A just-inflated view has not been measured, so this is normally 0 and customWidth
        // decides the width.
        int usefulWidth = tabView.getMeasuredWidth();
        usefulWidth = Math.max(usefulWidth,customWidth);
        // With customWidth 0 each tab gets weight 1, so three tabs split the container equally;
        // with 200 each tab is 200 px wide.
        if(customWidth>0){
            tabContainer.addView(tabView, new LinearLayout.LayoutParams(usefulWidth, customHeight != 0 ? customHeight : LinearLayout.LayoutParams.MATCH_PARENT));
        }else {
            tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, customHeight != 0 ? customHeight : LayoutParams.MATCH_PARENT, 1));
        }

        return tabView;
    }

    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.kz, null);
    }

    /**
     * 更新tabs指示状态
     */
    protected void updateSelection(int position) {
        // Exactly the tab at position is selected, and a negative position clears them all.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tabView = tabContainer.getChildAt(i);
            View tab = tabView.findViewById(R.id.amm);
            if (i == position) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
        if (position > -1) {
            indicator.setVisibility(VISIBLE);
        }
        // Posted so that the offset uses widths from after layout.
        post(new Runnable() {
            @Override
            public void run() {
                updateIndicatorPosition();
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public void setCustomWidth(final int customWidth) {
        this.customWidth = customWidth;
    }

    public void setCustomHeight(final int customHeight) {
        this.customHeight = customHeight;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (tabContainer.getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // An UNSPECIFIED spec has no usable size, so customWidth stands in as the width that
            // triggers repositioning.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (customWidth != lastTabWidth) {
                    lastTabWidth = customWidth;
                    updateIndicatorPosition();
                }
            } else {
                final int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);

                // 1080 px over 4 tabs gives 270; the indicator moves before super.onMeasure, so it
                // uses the container width from the last layout.
                float tmpWidth = (float) parentWidthSize / tabContainer.getChildCount();
                int tmpIndicatorWidth = (int) tmpWidth;

                if (tmpIndicatorWidth != lastTabWidth) {
                    lastTabWidth = tmpIndicatorWidth;
                    updateIndicatorPosition();
                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }

    public void updateIndicatorPosition() {
        if (tabItems.isEmpty()) {
            return;
        }
        // Before the first layout this is 0, so the offset and the translation both come out 0.
        final int layoutWidth = tabContainer.getWidth();
        // Divides by the item count, which is at least one here.
        final int usefulTabWidth = layoutWidth / tabItems.size();
        final int indWidth = indicator.getWidth();
        // Centres the indicator: a 1080 px container with 3 tabs gives 360, a 120 px indicator
        // gives offset 120, and item 2 lands at 2*360+120 = 840; an indicator wider than a tab is
        // clamped to offset 0.
        final int offsetX = Math.max((usefulTabWidth - indWidth) / 2, 0);

        indicator.setTranslationX(currentItem * usefulTabWidth + offsetX);
    }

    /**
     * Unlike a tab click, this does not notify onTabSelectedListener.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        updateSelection(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Used as a colour state list resource id, and only when positive.
     */
    public void setTitleColor(int titleColorRes) {
        this.titleColorRes = titleColorRes;
    }

    /**
     * Applied in dip units, and only when positive.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * The page and offset arguments are not used; the indicator snaps to currentItem.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int itemCount = tabItems.size();

        updateIndicatorPosition();
    }

    public void setBottomLineColor(int color) {
        bottomLine.setBackgroundColor(color);
    }

    /**
     * Tab对象
     */
    public class TabItem {
        public CharSequence title;

        public int index;

        public TabItem(int index, CharSequence title) {
            this.index = index;
            this.title = title;
        }

        public int getIndex() {
            return index;
        }
    }
}
