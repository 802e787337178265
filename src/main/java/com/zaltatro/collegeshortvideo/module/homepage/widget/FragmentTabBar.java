/*
 * Builds a horizontal home tab bar from a list of FragTabClassifyEntity. It inflates one
 * equal-weight item view per entity, keeping the view holder as the default tag and the entity
 * under the R.layout.oj tag key. Taps go through onTabClicked, where a MainTabClickListener can
 * veto the switch before the theme hook runs and the selection changes. The current tab trades its
 * click listener for a touch listener backed by a GestureDetector, so further taps on it are split
 * into confirmed single taps and double taps. While attached, the bar receives TabCount events
 * from EventBus and draws a dot or count badge on the matching tab.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.model.TabCount;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Tab条;
 */
public class FragmentTabBar extends LinearLayout {
    /**
     * Used on tabs that are not current. It switches the tab, then swaps listeners so the clicked
     * view takes touch handling; the swap runs even when shouldSwitchTab returned false.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClicked(v);
            updateClickListeners(v);
        }
    };

    /**
     * Returns true to consume every event, so the view gets no click callback while it holds this
     * listener; touchedView tells the gesture callbacks which tab fired.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = v;
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private View touchedView;
    /**
     * Single taps are reported only after the double-tap window passes, so a double tap on the
     * current tab does not also re-run onTabClicked.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onTabClicked(touchedView);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A tab without an entity tag, or a bar without a listener, makes a double tap do
            // nothing.
            FragTabClassifyEntity tab = (FragTabClassifyEntity) touchedView.getTag(R.layout.oj);
            if (mainTabClickListener != null && tab != null) {
                mainTabClickListener.onTabDoubleTapped(tab);
            }
            return super.onDoubleTap(e);
        }
    });
    private LayoutInflater inflater;
    /**
     * Off by default, so selection changes hide every indicator with GONE.
     */
    private boolean indicatorEnabled = false;

    /**
     * Copy of the last non-empty list given to setupTabBar; getViewIdForTab searches it.
     */
    private List<FragTabClassifyEntity> tabList = new ArrayList<FragTabClassifyEntity>();
    private MainTabClickListener mainTabClickListener;
    /**
     * Item view of the entity whose id is -1, set by setupTabBar; null until then or when no such
     * entity exists.
     */
    private View recordBtnView;
    /**
     * Badge backgrounds chosen by count: the dot for negative counts or iconless tabs, small for 1
     * to 9, medium for 10 to 99, and large for 100 and up.
     */
    private Drawable dotDrawable;
    private Drawable smallCountDrawable;
    private Drawable mediumCountDrawable;
    private Drawable largeCountDrawable;
    /**
     * Badge layout params in pixels converted from dp, aligned to R.id.awx inside the item; the
     * same instances are reused for every tab.
     */
    private RelativeLayout.LayoutParams dotParams;
    private RelativeLayout.LayoutParams hiddenDotParams;
    private RelativeLayout.LayoutParams smallCountParams;
    private RelativeLayout.LayoutParams countParams;
    private RelativeLayout.LayoutParams dotBgParams;
    private RelativeLayout.LayoutParams smallCountBgParams;
    private RelativeLayout.LayoutParams countBgParams;


    public FragmentTabBar(Context context) {
        this(context, null);
    }

    /**
     * Every constructor ends here, so the inflater and badge resources are set up once, whichever
     * constructor is used.
     */
    public FragmentTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(getContext());
        initResources();
    }

    public FragmentTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initResources() {
        dotDrawable = getContext().getResources().getDrawable(R.drawable.ab1);
        smallCountDrawable = getContext().getResources().getDrawable(R.drawable.ab4);
        mediumCountDrawable = getContext().getResources().getDrawable(R.drawable.ab2);
        largeCountDrawable = getContext().getResources().getDrawable(R.drawable.ab3);
        // Arguments are width, height, left margin and top margin in dp. For example, countParams
        // is 25 by 17 dp, 15 dp from the left edge of R.id.awx and 2 dp down.
        dotParams = createAlignLeftParams(8, 8, 19, 4);
        // This variant sits to the left of R.id.awx, top-aligned with it, and its -2 dp top margin
        // lifts it slightly.
        hiddenDotParams = createAlignTopLeftOfParams(8, 8, 2, -2);
        smallCountParams = createAlignLeftParams(17, 17, 15, 2);
        countParams = createAlignLeftParams(25, 17, 15, 2);
        dotBgParams = createAlignLeftParams(12, 12, 17, 2);
        smallCountBgParams = createAlignLeftParams(21, 21, 13, 0);
        countBgParams = createAlignLeftParams(29, 21, 13, 0);
    }

    /**
     * Each dp value is converted to pixels with AndroidUtils.dpToPx for the current context, and
     * the view is left-aligned with R.id.awx.
     */
    private RelativeLayout.LayoutParams createAlignLeftParams(int w, int h, int leftMargin, int topMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AndroidUtils.dpToPx(getContext(), w), AndroidUtils.dpToPx(getContext(), h));
        params.leftMargin = AndroidUtils.dpToPx(getContext(), leftMargin);
        params.topMargin = AndroidUtils.dpToPx(getContext(), topMargin);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.awx);
        return params;
    }

    private RelativeLayout.LayoutParams createAlignTopLeftOfParams(int w, int h, int leftMargin, int topMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AndroidUtils.dpToPx(getContext(), w), AndroidUtils.dpToPx(getContext(), h));
        params.leftMargin = AndroidUtils.dpToPx(getContext(), leftMargin);
        params.topMargin = AndroidUtils.dpToPx(getContext(), topMargin);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.awx);
        params.addRule(RelativeLayout.LEFT_OF, R.id.awx);
        return params;
    }

    /**
     * Registration follows window attachment, so badge events posted while the bar is detached are
     * not delivered to it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置是否显示菜单指示线;
     */
    public void setEnableIndicator(boolean enableIndicator) {
        this.indicatorEnabled = enableIndicator;
    }

    public View getRecordBtnView() {
        return recordBtnView;
    }

    /**
     * Called by EventBus on the main thread. The tab id is mapped to a child index; an unknown id
     * gives -1, getChildAt returns null and the event is dropped. Tabs whose entity has an empty
     * red point config are ignored as well.
     */
    public void onEventMainThread(TabCount event) {
        if (event != null) {
            int index = getViewIdForTab(event.tabId);
            View view = getChildAt(index);
            if (view != null) {
                FragTabClassifyEntity entity = (FragTabClassifyEntity) view.getTag(R.layout.oj);
                if (entity != null && !TextUtils.isEmpty(entity.getRedPointConfig())) {
                    TabViewHolder holder = (TabViewHolder) view.getTag();
                    Drawable redDotTextBgDrawable = null; //小红点背景
                    RelativeLayout.LayoutParams redDotParams = null; //小红点背景布局宽高等
                    String redDotText = null; //红点的数字
                    RelativeLayout.LayoutParams redDotBgParams = null; // 红点布局宽高等
                    // 发送0表示没数字，取消小红点
                    if (event.count == 0) {
                        // Count 0 leaves every badge value null, so both badge views end up GONE.
                        redDotTextBgDrawable = null;
                        redDotParams = null;
                        redDotText = "";
                        redDotBgParams = null;
                    } else if(event.count < 0){//发送负数digit，仅仅显示一个红点
                        // A negative count gives a plain dot with its background view and no text.
                        redDotText = "";
                        redDotTextBgDrawable = dotDrawable;
                        redDotParams = dotParams;
                        redDotBgParams = dotBgParams;
                    } else if(event.count<10){
                        // For example, count 7 becomes the text "7" on the small background with
                        // 17 by 17 dp params.
                        redDotText = event.count+"";
                        redDotTextBgDrawable = smallCountDrawable;
                        redDotParams = smallCountParams;
                        redDotBgParams=smallCountBgParams;
                    }else if(event.count<100){
                        // For example, count 42 shows "42" on the medium drawable with the 25 by
                        // 17 dp params.
                        redDotText = event.count+"";
                        redDotTextBgDrawable = mediumCountDrawable;
                        redDotParams = countParams;
                        redDotBgParams=countBgParams;
                    }else{
                        // Counts of 100 or more show no digits, only the large drawable.
                        redDotText = "";
                        redDotTextBgDrawable = largeCountDrawable;
                        redDotParams = countParams;
                        redDotBgParams=countBgParams;

                    }
                    // 没有图标且数字不为0时只显示一个红点
                    if (holder.iconView.getVisibility() == GONE && event.count != 0) {
                        // On an iconless tab, any non-zero count is replaced by a bare dot placed
                        // with hiddenDotParams beside R.id.awx, and the background view is hidden.
                        redDotText = "";
                        redDotTextBgDrawable = dotDrawable;
                        redDotParams = hiddenDotParams;
                        redDotBgParams = null;
                    }
                    // Both values are null only for count 0, so the badge view is shown for every
                    // non-zero count.
                    if (redDotTextBgDrawable != null && redDotParams != null) {
                        holder.redDotView.setVisibility(VISIBLE);
                        holder.redDotView.setText(redDotText);
                        holder.redDotView.setBackground(redDotTextBgDrawable);
                        holder.redDotView.setLayoutParams(redDotParams);
                    } else {
                        holder.redDotView.setVisibility(GONE);
                    }

                    // The background view shows for non-zero counts only on tabs whose icon is not
                    // GONE.
                    if(redDotBgParams != null){
                        holder.redDotBgView.setVisibility(VISIBLE);
                        holder.redDotBgView.setLayoutParams(redDotBgParams);
                    }else {
                        holder.redDotBgView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * 设置TABBAR;
     */
    public void setupTabBar(List<FragTabClassifyEntity> classifyEntity) {
        // An empty list leaves the existing tabs and tabList untouched.
        if (classifyEntity.isEmpty()) {
            return;
        }
        tabList.clear();
        tabList.addAll(classifyEntity);
        for (int i = 0; i < classifyEntity.size(); i++) {
            View itemView = inflater.inflate(R.layout.oj, null);
            TabViewHolder holder = new TabViewHolder(itemView);
            itemView.setTag(holder);
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            FragTabClassifyEntity entity = classifyEntity.get(i);
            if (entity.getFragTabIconResId() > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(entity.getFragTabIconResId());
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            // The icon view of the -1 entity is handed back to that entity through its icon field.
            if (entity.getId() == -1) {
                entity.icon = holder.iconView;
            }
            if (entity.getFragTabNameResId() > 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(entity.getFragTabNameResId());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            // Resource ids of 0 or below keep the layout's own text size and color.
            if (entity.labelTextSize > 0) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(entity.labelTextSize));
            }
            if (entity.labelTextColor > 0) {
                holder.titleView.setTextColor(getContext().getResources().getColorStateList(entity.labelTextColor));
            }

            //粗体标示
            if(entity != null && entity.boldStyleEnable == false) {
                // Fake bold stays on unless the entity sets boldStyleEnable to false.
                holder.titleView.getPaint().setFakeBoldText(false);
            }else{
                holder.titleView.getPaint().setFakeBoldText(true);
            }
            if (entity.getId() == -1) {
                recordBtnView = itemView;
            }
            // Every other method reads the entity back from this key and the holder from the
            // default tag.
            itemView.setTag(R.layout.oj, entity);
            addView(itemView, params);
            // Every tab starts with the click listener, and nothing is selected until a select
            // method runs.
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Matches by entity id, not by child index, and updates every child with that id.
     */
    public void setTabText(int itemId, String text) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            FragTabClassifyEntity entity = (FragTabClassifyEntity) view.getTag(R.layout.oj);
            if (entity != null && entity.getId() == itemId) {
                TabViewHolder holder = (TabViewHolder) view.getTag();
                holder.titleView.setText(text);
            }
        }
    }

    /**
     * The current view gets the touch listener and loses its click listener, while all others get
     * the click listener back. When v belongs to the -1 entity, every child, v included, keeps the
     * click listener, so that tab never enters double-tap handling.
     */
    private void updateClickListeners(View v) {
        int childCount = getChildCount();
        FragTabClassifyEntity entity = (FragTabClassifyEntity) v.getTag(R.layout.oj);
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != v || (entity != null && entity.getId() == -1)) {
                view.setOnClickListener(itemClickListener);
                view.setOnTouchListener(null);
            } else {
                view.setOnClickListener(null);
                view.setOnTouchListener(itemTouchListener);
            }
        }
    }

    /**
     * The entity tag is dereferenced below without a null check, so each child must come from
     * setupTabBar.
     */
    private void onTabClicked(View view) {
        FragTabClassifyEntity entity = (FragTabClassifyEntity) view.getTag(R.layout.oj);
        // A false answer from shouldSwitchTab leaves the theme and selection unchanged; with no
        // listener set, every tap switches.
        if (mainTabClickListener != null) {
            boolean result = mainTabClickListener.shouldSwitchTab(entity);
            if (result) {
                onThemeChanged(entity.getThemeId());
                updateSelectedState(view);
            }
        } else {
            onThemeChanged(entity.getThemeId());
            updateSelectedState(view);
        }
    }

    /**
     * Takes a child index and runs the same path as a tap, including the listener's veto and the
     * listener swap.
     */
    public void selectTabAt(int index) {
        View view = getChildAt(index);
        if (view != null) {
            onTabClicked(view);
            updateClickListeners(view);
        }
    }

    /**
     * 切换Tab时的主题回调，默认不处理;
     */
    public void onThemeChanged(int type) {
    }

    /**
     * 设置选中Tab位置;
     *
     * @param position Tab索引;
     */
    public void setSelectedPosition(int position) {
        // Only the visual selection changes: no veto, no theme hook and no listener swap, so the
        // previous current tab keeps whatever listeners it had.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View tabView = getChildAt(position);
        updateSelectedState(tabView);
    }

    public void setCurrentItem(int position) {
        // Takes a tab id rather than an index, maps it to a child index, then updates selection
        // and listeners without asking shouldSwitchTab or calling onThemeChanged.
        int index = getViewIdForTab(position);
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        updateSelectedState(getChildAt(index));
        updateClickListeners(getChildAt(index));
    }

    /**
     * 获取childView的index
     * @param position Tab的id
     */
    public int getViewIdForTab(int position) {
        // Returns the matching entity's getViewId(), which callers use directly as a child index.
        // Each entity's view id must therefore equal its position in the list passed to
        // setupTabBar. The result is -1 when no entity has that id.
        int index = -1;
        for (FragTabClassifyEntity entity : tabList) {
            if (entity.getId() == position) {
                index = entity.getViewId();
                break;
            }
        }
        return index;
    }

    /**
     * 更新主TAB选中状态;
     *
     * @param view 选中的视图;
     */
    private void updateSelectedState(View view) {
        // Text sizes for every tab come from the selected view's entity, not from each tab's own
        // entity.
        FragTabClassifyEntity entity = (FragTabClassifyEntity) view.getTag(R.layout.oj);
        for (int i = 0; i < getChildCount(); i++) {
            View tabView = getChildAt(i);
            TabViewHolder holder = (TabViewHolder) tabView.getTag();
            if (tabView != view) {
                tabView.setSelected(false);
                if (entity != null && entity.labelTextSize > 0) {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(entity.labelTextSize));
                }
                // INVISIBLE keeps the indicator's space, so tab content does not shift when the
                // selection moves.
                holder.selectedIndicator.setVisibility(indicatorEnabled ? INVISIBLE : GONE);
            } else {
                tabView.setSelected(true);
                if (entity != null && entity.labelSelectedTextSize > 0) {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(entity.labelSelectedTextSize));
                }
                holder.selectedIndicator.setVisibility(indicatorEnabled ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Replaces any earlier listener; null lets every tap switch tabs.
     */
    public void setOnMainTabClick(MainTabClickListener click) {
        this.mainTabClickListener = click;
    }

    public interface MainTabClickListener {
        /**
         * Returning false cancels the tab switch for that tap.
         */
        boolean shouldSwitchTab(FragTabClassifyEntity entity);

        /**
         * Called for a double tap on the current tab.
         */
        void onTabDoubleTapped(FragTabClassifyEntity entity);
    }

    /**
     * Caches the item's subviews, looked up once by id when the tab is inflated.
     */
    class TabViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View selectedIndicator;
        public TextView redDotView;
        public View redDotBgView;


        public TabViewHolder(View itemView){
            titleView = (TextView) itemView.findViewById(R.id.awy);
            iconView = (ImageView) itemView.findViewById(R.id.a43);
            selectedIndicator = itemView.findViewById(R.id.qi);
            redDotView = (TextView) itemView.findViewById(R.id.a45);
            redDotBgView = itemView.findViewById(R.id.awz);
        }
    }
}
