/*
 * A FrameLayout that adds pull-down-to-refresh on top of its children. Pull handling stays off
 * until setCanRefresh(true) is called. When enabled and not refreshing, dispatchTouchEvent follows
 * a downward drag and moves an icon, added above the top edge on first layout, down with the
 * finger. The icon's travel is capped at pullThreshold. Releasing at or past the threshold starts
 * an endless spin and calls the RefreshListener. Releasing earlier snaps the icon back. While
 * refreshing is true, touches pass through untouched until the caller calls setRefreshing, which
 * also stops the spin and hides the icon.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class DkPullToRefreshLayout extends FrameLayout{

    private static final String TAG = DkPullToRefreshLayout.class.getSimpleName();

    private ImageView refreshIcon;

    private float downX;
    private float downY;
    private int touchSlop;

    /**
     * The 400 is replaced in the constructor by 100dp in pixels.
     */
    private int pullThreshold = 400;
    /**
     * Only two values are used: 0 for no pull and 2 for an active pull.
     */
    private int dragState;
    private ValueAnimator rotateAnimator;

    private boolean canRefresh = false;
    private boolean refreshing = false;

    private RefreshListener refreshListener;


    public DkPullToRefreshLayout(Context context) {
        this(context, null);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DkPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onRefresh();
    }


    /**
     * Runs from the constructor to set the touch slop and the threshold in pixels. It does not
     * start a refresh.
     */
    private void onRefresh() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        pullThreshold = AndroidUtils.dpToPx(getContext(), 100);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The icon is created once, at the first layout. Its negative top margin equals its 40dp
        // height, so it sits just above the visible area until it is translated down. The null
        // check stops addView, which triggers another layout, from adding it again.
        if (refreshIcon == null) {
            refreshIcon = new ImageView(getContext());
            LayoutParams params = new LayoutParams(AndroidUtils.dpToPx(getContext(), 40), AndroidUtils.dpToPx(getContext(), 40));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = -AndroidUtils.dpToPx(getContext(), 40);
            refreshIcon.setImageResource(R.drawable.a8y);
            addView(refreshIcon, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canRefresh || refreshing) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            FxLogger.debug(TAG, "action down");
            downX = x;
            downY = y;
            dragState = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean isMove = false;
            // The slop test uses the larger axis. With a 16 px slop, a move of 20 px sideways and
            // 3 px down counts as a move, and since y grew, a pull starts.
            if (Math.max(Math.abs(downX - x), Math.abs(downY - y)) >= touchSlop) {
                isMove = true;
            }

            if (isMove && dragState == 0 && (y - downY > 0)) {
                FxLogger.debug(TAG, "start pulldown");
                dragState = 2;
                movePull(y - downY);
            }
            if (dragState == 2) {
                FxLogger.debug(TAG, "pulldown move");
                // The distance is measured from the down point, so it includes the slop already
                // travelled. Moving back above the down point gives a negative, uncapped
                // translation.
                movePull(y - downY);
                // Once pulling, moves are consumed here so children stop receiving them. Down still
                // reaches the children, and up reaches them as a cancel.
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (dragState == 2) {
                // The uncapped finger distance is compared here, not the capped icon position. At
                // density 3 the threshold is 300 px.
                if (y - downY >= pullThreshold) {
                    FxLogger.debug(TAG, "pull to refresh");
                    startRefresh();
                } else {
                    FxLogger.debug(TAG, "pull fail");
                    stopRefresh();
                }
                dragState = 0;
                // obtain makes a copy of the event so the original is left unchanged, and recycle
                // returns the copy once the children have handled it.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancelEvent);
                cancelEvent.recycle();
                return true;
            }
            dragState = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (dragState == 2) {
                stopRefresh();
            }
            dragState = 0;
            FxLogger.debug(TAG, "cancel");
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanRefresh(boolean canRefresh) {
        FxLogger.debug(TAG, "canRefresh: " + canRefresh);
        this.canRefresh = canRefresh;
    }

    /**
     * Whatever value is passed, any running spin is cancelled and the icon is moved back above the
     * top edge. The caller ends a refresh started by a pull with setRefreshing(false), which also
     * re-enables pull handling.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        stopRefresh();
    }

    private ValueAnimator.AnimatorUpdateListener rotateUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val = (float) animation.getAnimatedValue();
            refreshIcon.setRotation(val);
        }
    };

    /**
     * Setting refreshing to true makes dispatchTouchEvent pass every touch straight through until
     * setRefreshing is called. The animator is built once and reused, turning the icon 360 degrees
     * per second at a steady rate until it is cancelled. The icon keeps the translation it had at
     * release while it spins.
     */
    private void startRefresh() {
        refreshing = true;
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(rotateUpdateListener);
        }
        rotateAnimator.start();

        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void stopRefresh() {
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning())
                rotateAnimator.cancel();
        }
        if (refreshIcon != null) {
            refreshIcon.setImageResource(R.drawable.a8y);
            ViewHelper.setTranslationY(refreshIcon, 0);
        }
    }

    /**
     * Caps the icon's travel at pullThreshold while the finger may keep going. The cap applies
     * only from above, not below.
     */
    private void movePull(float translationY) {
        if (translationY >= pullThreshold)
            translationY = pullThreshold;

        if (refreshIcon != null) {
            refreshIcon.setImageResource(R.drawable.a8y);
            ViewHelper.setTranslationY(refreshIcon, translationY);
        }
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
