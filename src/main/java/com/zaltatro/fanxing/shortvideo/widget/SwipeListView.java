/*
 * A ListView that, while customSwipeEnabled is on, turns a horizontal drag on a row into a
 * sideways scroll of that row and decides on release whether the row's right-side area opens or
 * closes. onInterceptTouchEvent records the down point and shifts the touched position and view
 * into the previous slot, and onTouchEvent then classifies the gesture once as horizontal or
 * vertical and either scrolls scrollTarget or hands the event to ListView. The two handlers share
 * the down point, the previous and current positions and views, and the horizontalSwipe flag, so
 * each gesture relies on ACTION_DOWN passing through onInterceptTouchEvent first. While a row is
 * dragged it switches off sliding on a hosting BaseUIActivity and switches it back on at release.
 * When customSwipeEnabled is false, every event goes straight to ListView.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

public class SwipeListView extends ListView {

    /**
     * Point of the last ACTION_DOWN, used as the origin of dx and dy in both handlers and for the
     * header and footer checks.
     */
    private float downX, downY;
    /**
     * Null until judgeSwipeDirection decides the gesture's direction, true for horizontal and
     * false for vertical, and reset to null on each ACTION_DOWN.
     */
    private Boolean horizontalSwipe;
    /**
     * Receives scrollTo during a horizontal drag, with a positive x when the row is pulled left.
     */
    private Scrollable scrollTarget;
    private OnSwipeListener swipeStateListener;

    /**
     * 前一条正在滑动的Item
     */
    private int preSwipePosition = -1;
    /**
     * 当前正在滑动的Item
     */
    private int curSwipePosition = -1;
    private int lastSwipePosition = -1;
    /**
     * 前一条正在滑动的View，根据preSwipePosition从ListView中得到
     */
    private View preSwipeView;
    /**
     * 当前正在滑动的View，根据curSwipePosition从ListView中得到
     */
    private View curSwipeView;
    private final int swipeDistance = 80;
    private final int swipeOffset = 10;

    /**
     * Width in pixels of the right-side area; release opens it past half this width, and drag
     * offsets only scroll the row while they lie between minus this width and 0.
     */
    private int rightViewWidth = 300;

    private boolean customSwipeEnabled = false;// 自定义滑动效果开关

    private boolean rightViewEnabled;// 启用侧滑效果

    private boolean rightViewOpen = false;// 侧滑效果打开标记

    /**
     * Keeps onSwipe to at most one call per gesture: cleared when it fires or when an already
     * touched row is dragged again, and set back to true on release.
     */
    private boolean swipeCallbackPending = true;// 为true时可触发onSwipe回调

    private boolean footerCanSwipe = false;// 底部view是否可被滑动
    private boolean headerCanSwipe = false;// 头部view是否可被滑动

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 接口，监听控制滑动
     */
    public interface OnSwipeListener {
        void onSwipe(View child, int position);
    }

    public void setSwipeStateListener(OnSwipeListener swipeStateListener) {
        this.swipeStateListener = swipeStateListener;
    }

    /**
     * 重写onInterceptTouchEvent，事件分发
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!customSwipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        final float xOffset = ev.getX();
        final float yOffset = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                horizontalSwipe = null;
                downX = xOffset;
                downY = yOffset;
                // Returns -1 when no row lies under the point, and getChildAt then gets a negative
                // index and yields null.
                final int motionPosition = pointToPosition((int) downX, (int) downY);
                // The old current position moves to previous, so touching the same row twice in a
                // row makes the two equal, which marks it as the row already swiped.
                this.preSwipePosition = this.curSwipePosition;
                this.curSwipePosition = motionPosition;
                // getChildAt counts only visible children, hence the subtraction: position 12 with
                // first visible 10 is child 2.
                this.preSwipeView = getChildAt(this.preSwipePosition - getFirstVisiblePosition());

                Log.d("SwipeListView", "curSwipePosition = " + motionPosition + " mPreSwipePosition = "
                        + this.preSwipePosition);

                // 拿到当前点击的View
                this.curSwipeView = getChildAt(motionPosition - getFirstVisiblePosition());
                // 当pre和cur相同时，禁用Activity滑动
                if (rightViewEnabled && preSwipePosition == curSwipePosition)
                    setActivitySlidingEnabled(false);
                break;
            }
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL: {
                //抬起事件后，停在哪个position
                this.curSwipePosition = this.preSwipePosition;
                setActivitySlidingEnabled(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float dx = xOffset - downX;
                final float dy = yOffset - downY;

                // 斜向移动超过阈值时拦截事件
                if (Math.abs(dx) >= 5.0f && Math.abs(dy) >= 5.0f) {
                    return true;
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * An axis wins once it passes 30 px and is more than twice the other: dx 40, dy 15 is
     * horizontal, while dx 40, dy 25 returns false and leaves horizontalSwipe null so the next
     * move tries again.
     */
    private boolean judgeSwipeDirection(float dx, float dy) {
        if (Math.abs(dx) > 30f && Math.abs(dx) > 2 * Math.abs(dy)) {
            horizontalSwipe = true;
            return true;
        } else if (Math.abs(dy) > 30f && Math.abs(dy) > 2 * Math.abs(dx)) {
            horizontalSwipe = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断给定坐标位置能否响应滑动
     */
    private boolean canSwipeFooterPosition(float posX, float posY) {
        // Positions from getCount() minus the footer count upward are footers; -1 for a point
        // outside every row stays swipeable.
        if (!footerCanSwipe) {
            int pos = pointToPosition((int) posX, (int) posY);
            if (pos >= this.getCount() - getFooterViewsCount())
                return false;
        }
        return true;
    }

    private boolean canSwipeHeaderPosition(float posX, float posY) {
        if (!headerCanSwipe) {
            final int pos = pointToPosition((int) posX, (int) posY);
            if (pos >= 0 && pos < getHeaderViewsCount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重写onTouchEvent事件拦截
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!customSwipeEnabled) {
            return super.onTouchEvent(ev);
        }

        final float xOffset = ev.getX();
        final float yOffset = ev.getY();

        // Uses the down point, not the current one, so the whole gesture is judged by where it
        // began.
        if (!canSwipeFooterPosition(downX, downY) || !canSwipeHeaderPosition(downX, downY))//尾部和头部能否滑动
        {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                swipeCallbackPending = true;

                setActivitySlidingEnabled(true);

                clearPressedState();
                if (rightViewEnabled && rightViewOpen) {
                    // 将上个View关闭
                    closeRightView(preSwipeView);
                }
                // A release that was not a horizontal swipe does only the resets above and then
                // gets ListView's normal handling, such as a click.
                if (horizontalSwipe == null || !horizontalSwipe) {
                    break;
                }

                // Needs a leftward drag of more than half the width: with width 300 the limit is
                // 150, so a release 160 px left of the down point opens and one 140 px left
                // closes.
                if (downX - xOffset > rightViewWidth / 2) {
                    openRightView(curSwipeView);
                    if (swipeStateListener != null && swipeCallbackPending) {
                        swipeCallbackPending = false;
                        swipeStateListener.onSwipe(curSwipeView, this.curSwipePosition);
                    }

                } else//否则，恢复原状

                {
                    closeRightView(curSwipeView);// 当前点击View关闭此动画
                }
                // 结束时一定要传递这个处理过的事件，不然ListView会以为你从没离开过
                final MotionEvent obtainMotionEvent = MotionEvent.obtain(ev);
                obtainMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(obtainMotionEvent);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                final float dx = xOffset - downX;
                final float dy = yOffset - downY;
                // The direction is fixed once per gesture; while it is still undecided, moves fall
                // through to ListView.
                if (horizontalSwipe == null && !judgeSwipeDirection(dx, dy)) {
                    break;
                }
                if (horizontalSwipe) {
                    if (rightViewEnabled && preSwipeView != curSwipeView) {
                        // 将上个View关闭
                        closeRightView(preSwipeView);
                    }

                    float offset = dx;
                    // Dragging the same row again starts from fully open, so moving right shrinks
                    // the open amount: width 300 with dx 100 gives offset -200 and scrollTo(200,
                    // 0).
                    if (rightViewEnabled && preSwipeView == curSwipeView) {
                        offset = offset - rightViewWidth;
                        swipeCallbackPending = false;
                    }
                    // With width 300, dx -120 scrolls to 120, while dx -350 scrolls nothing but is
                    // still consumed below.
                    if (offset < 0 && offset > -rightViewWidth) {
                        if (swipeStateListener != null && swipeCallbackPending) {
                            swipeCallbackPending = false;
                            swipeStateListener.onSwipe(curSwipeView, this.curSwipePosition);
                        }
                        scrollTarget.scrollTo((int) -offset, 0);
                        setActivitySlidingEnabled(false);
                    }
                    // Every horizontal move is consumed so the list does not also scroll
                    // vertically.
                    return true;
                } else {
                    if (rightViewEnabled && rightViewOpen) {
                        // 将上个View关闭
                        closeRightView(preSwipeView);
                    }
                    // A vertical gesture puts the previous position back, as a release does.
                    this.curSwipePosition = this.preSwipePosition;
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    private void setActivitySlidingEnabled(boolean enabled) {
        final Context context = getContext();
        // Only a hosting BaseUIActivity is affected; any other context makes this do nothing.
        if (context != null && context instanceof BaseUIActivity) {
            ((BaseUIActivity) context).setSlidingEnabled(enabled);
        }
    }

    /**
     * 清除pressed状态
     */
    private void clearPressedState() {
        // Clears the pressed look that ACTION_DOWN gave the row and the list, so no highlight
        // stays after a swipe.
        curSwipeView.setPressed(false);
        setPressed(false);
        refreshDrawableState();
    }

    // 打开右边菜单
    private void openRightView(View view) {

    }

    // 关闭右边菜单
    private void closeRightView(View view) {

    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int mRightViewWidth) {
        this.rightViewWidth = mRightViewWidth;
    }

    public void setFooterViewCanSwipe(boolean canSwipe) {
        footerCanSwipe = canSwipe;
    }

    public void setHeaderViewCanSwipe(boolean canSwipe) {
        headerCanSwipe = canSwipe;
    }
}
