/*
 * Lays out a header, a tab strip and a ViewPager vertically and, as a nested scrolling parent,
 * scrolls itself between 0 and topViewHeight to collapse or reveal the header before the inner
 * list moves. When the header is fully shown and the pull continues downward, drags go to
 * ScrollListener.onTopScroll. topSlideStarted then stays set until resetTime ms after the gesture
 * stops. Flings may be taken over by an OverScroller, whose positions computeScroll feeds through
 * the clamping scrollTo.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
  private static final String TAG = "StickyNavLayout";
  private static final String logTAG = "devlog StickyNavLayout";

  private final boolean flagDisabled = false;

  ScrollListener scrollListener;

  private View headerView;
  private View tabView;
  private ViewPager viewPager;

  private OverScroller scroller;
  private int touchSlop;                //最小拖动距离(超过这个就是拖动值)
  private int maxFlingVelocity;        // 最大滑动速度
  private int minFlingVelocity;        // 最小滑动速度
  /**
   * Largest scroll offset: the header height minus the title and status bar height, set in
   * onSizeChanged.
   */
  private int topViewHeight;
  private float lastScrollY;

  /**
   * The sign of this latest pre-scroll dy is compared in onNestedPreFling with the fling velocity.
   */
  private int lastDy;

  boolean logEnabled = true;
  //子项头部滑动
  boolean topSlideStarted = false;
  private int resetTime = 300;//等待惯性滑动时间


  public void setResetTime(int resetTime) {
    this.resetTime = resetTime;
  }

  /**
   * Until this runs, pre-scrolls at offset 0 keep going to onTopScroll and onSizeChanged keeps the
   * old topViewHeight.
   */
  Runnable resetRunnable = new Runnable() {
    @Override
    public void run() {
      topSlideStarted = false;
    }
  };

  public StickyNavLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(LinearLayout.VERTICAL);
    scroller = new OverScroller(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }

  @Override public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    if (DebugLog.isDebug()) DebugLog.debugTag(TAG, "onStartNestedScroll:" + nestedScrollAxes);
    boolean returnValue = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    if (returnValue && scroller != null) {
      //阻止当前动画
      scroller.abortAnimation();
    }
    return returnValue;
  }

  @Override public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    if (DebugLog.debug) {
    }
  }

  @Override public void onStopNestedScroll(View target) {
    if (DebugLog.debug) {
    }
    //滑动下拉，要延时重置
    if (topSlideStarted && scrollListener != null) {
      // The flag is cleared only after resetTime ms, not here.
      scrollListener.onScrollStopped();
      postDelayed(resetRunnable, resetTime);
    }
  }

  @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
      int dxUnconsumed, int dyUnconsumed) {
    if (DebugLog.debug) {
    }
  }

  @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    // With topViewHeight 300, scrollY 100 and dy 20 move this view to 120 and consume all 20. At
    // scrollY 290, scrollTo clamps at 300, yet all 20 are still reported consumed.
    boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;
    lastDy = dy;
    boolean childCanScroll;
    if (dy > 0) {
      childCanScroll = ViewCompat.canScrollVertically(target, 1);
    } else {
      childCanScroll = ViewCompat.canScrollVertically(target, -1);
    }
    // Reveals the header only once the child cannot scroll any further toward its top.
    boolean showTop = dy < 0 && getScrollY() > 0 && !childCanScroll;
    if (DebugLog.isDebug() && logEnabled) {
      DebugLog.debugTag(TAG,
          "onNestedPreScroll 当次滑动（正数向上）:" + dy + "\nmTopViewHeight:" + topViewHeight + "\nhiddenTop:"
              + hiddenTop + "\nshowTop:" + showTop + "\ngetScrollY():" + getScrollY()
              + "\nhasStartOnTopSlide:" + topSlideStarted);
    }
    if (scrollListener != null) {
      scrollListener.onPreScroll(dy);
    }
    if (!topSlideStarted && (hiddenTop || showTop)) {//topView在顶部，手指向上拖动到最小滑动距离
      scrollBy(0, dy);
      //consumed 保存消耗的dy 也就listScroll经过dy滚动的距离
      consumed[1] = dy;
    } else if (getScrollY() <= 0 && (dy < 0 || topSlideStarted)) {
      //topView在顶部，手指向上拖动往列表顶部，此时子项才是被拖到顶部
      // topView不够下拉时，topSlideStarted为true
      dispatchTopScroll(dy);
      // The pull is consumed even when no listener took it, so the child does not move.
      consumed[1] = dy;
    }
  }

  /**
   * Without a listener, topSlideStarted never becomes true.
   */
  private void dispatchTopScroll(int dy) {
    if (scrollListener != null) {
      topSlideStarted = true;
      scrollListener.onTopScroll(dy);
    }
  }

  @Override public boolean onNestedFling(View target, float velocityX, float velocityY,
      boolean consumed) {
    if (DebugLog.debug) {
    }
    return true;
  }

  @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    boolean consumed = true;
    boolean realData = true;
    //如果上一次滑动方向（lastDy）跟本次fling方向不一致
    //认为是异常数据，对fling方向取反
    if ((lastDy > 0 && velocityY < 0.0f) || (lastDy < 0 && velocityY > 0.0f)) {
      if (DebugLog.isDebug()) DebugLog.warnTag(logTAG,
          "onNestedPreFling --- 异常数据 velocityY:" + velocityY + " --- predy:" + lastDy);
      // After a drag with lastDy 15, a velocityY of -2000 becomes 2000 and the fling is marked as
      // corrected.
      velocityY = -velocityY;
      realData = false;
    }
    //向下滑动 并且顶部View没有完全显示，使整个View跟着动
    boolean action1 = velocityY > 0 && getScrollY() < topViewHeight;
    boolean childHasOnTop = !ViewCompat.canScrollVertically(target, -1);
    //向上滑动 并且顶部View 被下滑到超过0的高度，并且当前手指拖动方向的子项是处于列表顶部的，使整个View跟着动
    boolean action2 = velocityY < 0 && getScrollY() > 0 && childHasOnTop;

    if (DebugLog.isDebug()) {
      DebugLog.debugTag(logTAG, "onNestedPreFling --- \nY轴加速度:" + velocityY
          + "\nmTopViewHeight:" + topViewHeight + "\ngetScrollY():" + getScrollY() + "\naction1:"
          + action1 + "\naction2:" + action2);
    }

    // Velocity is halved, so 2000 flings at 1000, and nothing flings during a top slide. A
    // corrected fling is consumed even when neither action applies.
    if (action1 || action2) {
      if (!topSlideStarted) {
        fling((int) velocityY / 2);//模拟惯性滑动，使事件统一交给自己处理
      }
      //一旦在上面两种情况接管 consumed就一直为true 不会执行到惯性滑动
    } else if (realData) {
      //正常数据且无需接管时不消耗fling
      consumed = false;
    }

    return consumed;
  }

  @Override public int getNestedScrollAxes() {
    if (DebugLog.debug) {
    }
    return ViewCompat.SCROLL_AXIS_VERTICAL;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    headerView = findViewById(R.id.sv_header);
    tabView = findViewById(R.id.sv_tab);
    viewPager = (ViewPager) findViewById(R.id.sv_view_pager);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Measures the first child with unspecified height so it takes its full natural height.
    getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    // The new ViewPager height applies on the next measure pass. With height 1920, tab 120 and
    // bars 200, the pager gets 1600, so once applied the total exceeds 1920 by the header minus
    // 200, which is topViewHeight.
    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
    //指定高度
    params.height = getMeasuredHeight() - tabView.getMeasuredHeight() - AndroidUtils
        .getTitleBarHeightWithStatus(getContext());
    //设置尺寸
    setMeasuredDimension(getMeasuredWidth(),
        headerView.getMeasuredHeight() + tabView.getMeasuredHeight() + viewPager
            .getMeasuredHeight());
  }

  /**
   * A header of 600 and bars of 200 give topViewHeight 400, which leaves the header's last 200 px
   * visible when fully scrolled.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    //如果已经显示头部了，resume 重新measure的时候进来会影响
    if (!topSlideStarted) {
      //顶部View的高度，用headerView
      topViewHeight = this.headerView.getMeasuredHeight() - AndroidUtils.getTitleBarHeightWithStatus(getContext());
      DebugLog.errorTag(TAG, "onSizeChanged mTopViewHeight:" + topViewHeight);
    }
  }

  public void fling(int velocityY) {
    // invalidate schedules computeScroll, which applies the scroller's positions one frame at a
    // time.
    scroller.fling(0, getScrollY(), //当前View的滚动偏移量
        0, velocityY, //velocityY 相对于上一个参数，负值表示（手指向下滑动）topView向上滑，反之亦然，可以用来模拟子项滑动事件
        0, 0, //x轴的最小|大值
        0, topViewHeight);//y轴的最小|大值
    invalidate();
  }

  public void setScrollListener(ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  @Override public void scrollTo(int x, int y) {
    if (DebugLog.debug) {
    }
    // The listener gets the requested values before clamping, so y may be below 0 or above
    // topViewHeight.
    if (scrollListener != null) {
      scrollListener.onScrollChanged(x, y);
    }
    if (y < 0) {
      y = 0;
    }
    if (y > topViewHeight) {
      y = topViewHeight;
    }
    if (y != getScrollY()) {
      lastScrollY = y;
      super.scrollTo(x, y);
    }
  }

  @Override public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(0, scroller.getCurrY());
      invalidate();
    }
  }

  public int getTopViewHeight() {
    return topViewHeight;
  }

  /**
   * Unlike getTopViewHeight, this includes the tab and subtracts no bar height.
   */
  public int getTopOffsetHeight() {
    return headerView.getMeasuredHeight() + tabView.getMeasuredHeight();
  }

  /**
   * onScrollChanged receives every scrollTo request, onTopScroll the pulls past the top,
   * onScrollStopped the end of such a pull, and onPreScroll every pre-scroll dy.
   */
  public interface ScrollListener {

    void onScrollChanged(int x, int y);

    void onTopScroll(int dy);

    void onScrollStopped();

    void onPreScroll(int dy);
  }
}
