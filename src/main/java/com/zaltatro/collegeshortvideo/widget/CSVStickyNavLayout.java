/*
 * Acts as a vertical LinearLayout and nested-scrolling parent that hides a header by scrolling
 * itself before its scrolling child moves. Its own scroll range runs from 0 to getMaxScrollHeight
 * (topViewHeight plus externalHeight), enforced in scrollTo. Drags pass through onNestedPreScroll,
 * where the parent consumes them while the header can hide or reappear. Once the layout sits at 0
 * and the user pulls down, the drag goes to ScrollListener.onTopScroll and hasStartOnTopSlide is
 * set, blocking the parent's own scrolling and flings until onStopNestedScroll posts resetRunnable
 * after resetTime milliseconds.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class CSVStickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = CSVStickyNavLayout.class.getSimpleName();
    private View topView;
    private View contentView;
    /**
     * How far the header can scroll: its height minus the title bar and status bar height, set in
     * onSizeChanged.
     */
    private int topViewHeight;
    /**
     * 其它View(悬停View)的高度
     */
    private int externalHeight;
    private OverScroller scroller;
    private int touchSlop;
    private int minFlingVelocity, maxFlingVelocity;
    private float lastScrollY;
    private final boolean stickyEnabled = false;
    private int lastScrollDy;
    ScrollListener scrollListener;
    boolean logEnabled = true;
    /**
     * True from the first drag handed to the listener until resetRunnable runs; while set, drags
     * keep going to the listener and flings do not move this layout.
     */
    boolean hasStartOnTopSlide = false;
    /**
     * Delay in milliseconds after a nested scroll stops before hasStartOnTopSlide is cleared.
     */
    private int resetTime = 300;

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() { // 重置标识
            hasStartOnTopSlide = false;
        }
    };

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (DebugLog.isDebug()) {
            DebugLog.debugTag(TAG, "onStartNestedScroll:" + nestedScrollAxes);
        }
        // Accepts only vertical nested scrolls, leaving horizontal ones to the child.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        if (DebugLog.DEBUG) {
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (DebugLog.DEBUG) {
        }
        // The listener gets onStopScroll only for gestures that reached it, and the flag clears
        // later, after resetTime.
        if (hasStartOnTopSlide && scrollListener != null) {
            scrollListener.onStopScroll();
            this.postDelayed(resetRunnable, resetTime);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (DebugLog.DEBUG) {
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // A positive dy means the finger moves up; hiddenTop is true while the header is not yet
        // fully scrolled away.
        boolean hiddenTop = dy > 0 && getScrollY() < getMaxScrollHeight();
        lastScrollDy = dy;
        // With no target, or a RecyclerView with no layout manager, nothing is consumed and the
        // child gets the whole delta.
        if (null != target) {
            if (target instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) target;
                if (null == recyclerView.getLayoutManager()) {
                    return;
                }
            }
        } else {
            return;
        }

        boolean childCanScroll = false;
        if (dy > 0) {
            childCanScroll = ViewCompat.canScrollVertically(target, 1);
        } else {
            childCanScroll = ViewCompat.canScrollVertically(target, -1);
        }
        // showTop means pulling down while this layout is scrolled and the child is already at its
        // top.
        boolean showTop = dy < 0 && getScrollY() > 0 && !childCanScroll;

        if (DebugLog.isDebug() && logEnabled) {

            DebugLog.debugTag(TAG, "onNestedPreScroll "
                    + "当次滑动（正数向上）:" + dy
                    + "\nmTopViewHeight:" + topViewHeight
                    + "\nhiddenTop:" + hiddenTop
                    + "\nshowTop:" + showTop
                    + "\ngetScrollY():" + getScrollY()
                    + "\nhasStartOnTopSlide:" + hasStartOnTopSlide);
        }
        // The parent takes the full dy even when scrollTo clamps it. Example: max 300, scrollY 280
        // and dy 50 move to 300 yet consume 50, so the child does not scroll.
        if (!hasStartOnTopSlide && (hiddenTop || showTop)) {
            scrollBy(0, dy);
            consumed[1] = dy;
        } else {
            // At the top edge, a pull down or any drag after a top slide began is passed to the
            // listener and consumed entirely, even when no listener is set.
            if (getScrollY() <= 0 && (dy < 0 || hasStartOnTopSlide)) {
                startTopScroll(dy);
                consumed[1] = dy;
            }
        }
    }

    private void startTopScroll(int dy) {
        // The flag is set only when a listener can receive the drag.
        if (scrollListener != null) {
            hasStartOnTopSlide = true;
            scrollListener.onTopScroll(dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (DebugLog.DEBUG) {
        }
        // The post-fling is always claimed, so leftover velocity is never handed back.
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean dontDealWithExceptionData = false;

        // A velocity whose sign opposes the last drag delta is flipped to match the drag, and the
        // fling is then consumed even if this layout does not move.
        if ((lastScrollDy > 0 && velocityY < 0) || (lastScrollDy < 0 && velocityY > 0)) {
            if (DebugLog.isDebug()) {
                DebugLog.warnTag("navlog StickyNavLayout", "onNestedPreFling --- " + "异常数据" + " velocityY:" + velocityY + " --- predy:" + lastScrollDy);
            }
            dontDealWithExceptionData = true;
            velocityY = -velocityY;
        }
        // action1 is an upward fling while the header is still visible; action2 is a downward
        // fling with the child at its top and this layout scrolled.
        boolean action1 = velocityY > 0 && getScrollY() < getMaxScrollHeight();

        boolean childHasOnTop = !ViewCompat.canScrollVertically(target, -1);
        boolean action2 = velocityY < 0 && getScrollY() > 0 && childHasOnTop;

        if (DebugLog.isDebug()) {

            DebugLog.debugTag("navlog StickyNavLayout", "onNestedPreFling --- "
                    + "\nY轴加速度:" + velocityY
                    + "\nmMaxScrollHeight:" + getMaxScrollHeight()
                    + "\ngetScrollY():" + getScrollY()
                    + "\naction1:" + action1
                    + "\naction2:" + action2);
        }
        if (action1 || action2) {
            if (!hasStartOnTopSlide) {
                // The cast runs before the division, so velocity 4001.7 becomes 4001, then 2000.
                // During a top slide no fling starts, but the fling is still consumed.
                fling((int) velocityY / 2);
            }
            return true;
        }

        if (dontDealWithExceptionData) {
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        if (DebugLog.DEBUG) {
        }
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public CSVStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.i5);
        contentView = findViewById(R.id.i7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //重新计算ContentView的高度，使其填满剩余空间
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Child 0 was re-measured above with an unspecified height so it takes its full natural
        // height. The new contentView height is stored after super.onMeasure measured the
        // children, so it applies from the next measure pass, and the value used below is the one
        // just measured.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = getMeasuredHeight() - AndroidUtils.getTitleBarHeightWithStatus(getContext());
        // Reports header plus content height, which can exceed the parent, so scrolling up reveals
        // the rest of the content.
        setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight() + contentView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped during a top slide, so size changes while the listener handles a pull keep the
        // old scroll limit.
        if (!hasStartOnTopSlide) {
            topViewHeight = topView.getMeasuredHeight() - AndroidUtils.getTitleBarHeightWithStatus(getContext());
            DebugLog.errorTag(TAG, "onSizeChanged mTopViewHeight:" + topViewHeight);
        }
    }

    public void fling(int velocityY) {
        // Flings vertically between 0 and the current maximum scroll; invalidate starts the
        // computeScroll loop.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, getMaxScrollHeight());
        invalidate();
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (DebugLog.DEBUG) {
        }
        // Clamps y to [0, getMaxScrollHeight()]; with a max of 300, y = -20 becomes 0 and y = 350
        // becomes 300.
        if (y < 0) {
            y = 0;
        }

        if (y > getMaxScrollHeight()) {
            y = getMaxScrollHeight();
        }

        // The listener hears every call, including those that leave the position unchanged.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y);
        }

        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // On each frame while the scroller runs, moves to its current y and invalidates to request
        // the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public interface ScrollListener {
        void onStopScroll();

        void onTopScroll(int dy);

        void onScrollChanged(int x, int y);
    }

    private int getMaxScrollHeight() {
        // Includes externalHeight, so setExternalHeight changes the range from the next scroll or
        // fling onward.
        return topViewHeight + externalHeight;
    }

    public int getExternalHeight() {
        return externalHeight;
    }

    public void setExternalHeight(int externalHeight) {
        this.externalHeight = externalHeight;
    }
}
