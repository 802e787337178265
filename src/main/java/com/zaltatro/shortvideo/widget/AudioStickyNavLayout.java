/*
 * A vertical LinearLayout that hides its first child by scrolling itself, acting as
 * nested-scrolling parent for a scrollable last child. onMeasure sizes the last child to the space
 * left below the title bar and the middle children. The header can therefore be pushed up by
 * topViewHeight while the middle children and content fill the rest. Drags and flings move the
 * header up until it is hidden, and bring it back only when the content cannot scroll up. scrollTo
 * clamps every position into 0..topViewHeight.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 粘性头部布局：第一个子视图是头部，最后一个是内容（如ViewPager），中间的（如Tab）跟着头部走。
 * 内容上滑时先把头部推上去，直到只剩标题栏高度；内容回到顶部后下滑再把头部拉出来
 */
public class AudioStickyNavLayout extends LinearLayout implements NestedScrollingParent {

    public interface ScrollListener {
        /**
         * 位置变化，y 为头部已推上去的距离（0 ~ getTopViewHeight）
         */
        void onScrollChanged(int x, int y);

        /**
         * 一次滑动结束
         */
        void onScrollEnd();

        /**
         * 本次滑动的距离（正数向上）
         */
        void onScrollDistance(int dy);
    }

    private ScrollListener scrollListener;
    private final OverScroller scroller;
    private int topViewHeight;
    /**
     * Direction of the latest pre-scroll, used by onNestedPreFling to fix the fling's sign.
     */
    private int lastDy;

    public AudioStickyNavLayout(Context context) {
        this(context, null);
    }

    public AudioStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 头部最多能推上去的距离
     */
    public int getTopViewHeight() {
        return topViewHeight;
    }

    private View topView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View contentView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View top = topView();
        View content = contentView();
        if (top == null || content == null) {
            return;
        }
        // Measured with an unspecified height so the header takes its full natural height,
        // whatever space the parent offers.
        top.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int middle = 0;
        for (int i = 1; i < getChildCount() - 1; i++) {
            middle += getChildAt(i).getMeasuredHeight();
        }
        // For example, measured height 1920, middle children totalling 120 and a title bar with
        // status bar of 200 give content 1600.
        int contentHeight = getMeasuredHeight() - middle - AndroidUtils.getTitleBarHeightWithStatus(getContext());
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Writing the height into the layout params keeps it on later passes; the child is
        // measured exactly only when the value changes.
        if (params.height != contentHeight) {
            params.height = contentHeight;
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY));
        }
        // The total exceeds the visible height by the header height minus the title bar, which
        // equals topViewHeight, so scrolling by that amount shows exactly the middle children and
        // content.
        setMeasuredDimension(getMeasuredWidth(), top.getMeasuredHeight() + middle + Math.max(0, contentHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View top = topView();
        if (top != null) {
            // For example, a 600 px header with a 200 px title bar gives 400; the value is 0 until
            // the first size change.
            topViewHeight = Math.max(0, top.getMeasuredHeight() - AndroidUtils.getTitleBarHeightWithStatus(getContext()));
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        boolean vertical = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (vertical) {
            // Stops any running fling so a new drag starts from the current position.
            scroller.abortAnimation();
        }
        return vertical;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Stored for onNestedPreFling.
        lastDy = dy;
        // Upward drags hide the header first; downward drags reveal it only once the content is at
        // its top.
        boolean hideTop = dy > 0 && getScrollY() < topViewHeight;
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollBy(0, dy);
            // Reports only what the clamped scroll actually moved: at scrollY 380 of 400 with dy
            // 50, 20 is consumed and 30 is left for the child.
            consumed[1] = getScrollY() - before;
        }
        if (scrollListener != null) {
            scrollListener.onScrollDistance(dy);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // If the velocity sign disagrees with the last drag direction, it is flipped to follow the
        // drag: last dy +10 with velocity -3000 becomes +3000.
        if ((lastDy > 0 && velocityY < 0) || (lastDy < 0 && velocityY > 0)) {
            velocityY = -velocityY;
        }
        boolean hideTop = velocityY > 0 && getScrollY() < topViewHeight;
        boolean showTop = velocityY < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            // Returning true consumes the fling, so the child does not fling at the same time.
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void fling(int velocityY) {
        // The fling is bounded vertically to 0..topViewHeight; computeScroll applies its positions
        // frame by frame.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path (drag, fling, direct calls) is clamped here into 0..topViewHeight.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // The listener hears only actual position changes, so clamped no-op scrolls are silent.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (scrollListener != null) {
                scrollListener.onScrollChanged(x, y);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Keeps invalidating until the scroller finishes, so each frame advances the fling.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
