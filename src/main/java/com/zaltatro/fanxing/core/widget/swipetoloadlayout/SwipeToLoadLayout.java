package com.zaltatro.fanxing.core.widget.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;

/**
 * Pull down to refresh, pull up to load more. The content (target) is the first child that is not
 * the refresh header (id ap) nor the load-more footer (id an); a default header and footer, each
 * holding an icon (id ao), are made when the layout gives none. Dragging moves the target; let go
 * past the header's (footer's) height and the refresh (load more) starts, the target staying
 * moved until setRefreshing(false) (setLoadingMore(false)).
 */
public class SwipeToLoadLayout extends FrameLayout {
    /**
     * Load-more style: the footer slides in under the content (the only style drawn).
     */
    public static final int STYLE_CLASSIC = 1;

    private static final int DEFAULT_INDICATOR_DP = 56;
    private static final int ANIM_DURATION = 200;

    private View headerView;
    private View footerView;
    private View targetView;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private float resistance = 2f;
    private int headerOffset;
    private int loadMoreStyle = STYLE_CLASSIC;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * 1 pulling the header down, -1 pulling the footer up, 0 none.
     */
    private int dragDirection;
    private float offset;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.ap) {
                headerView = child;
            } else if (child.getId() == R.id.an) {
                footerView = child;
            } else if (targetView == null) {
                targetView = child;
            }
        }
        if (headerView == null) {
            headerView = makeIndicator(R.id.ap, Gravity.TOP);
        }
        if (footerView == null) {
            footerView = makeIndicator(R.id.an, Gravity.BOTTOM);
        }
        headerView.setVisibility(INVISIBLE);
        footerView.setVisibility(INVISIBLE);
        if (targetView != null) {
            targetView.bringToFront();
        }
    }

    private View makeIndicator(int id, int gravity) {
        FrameLayout container = new FrameLayout(getContext());
        container.setId(id);
        ImageView icon = new ImageView(getContext());
        icon.setId(R.id.ao);
        icon.setImageResource(android.R.drawable.ic_popup_sync);
        container.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int height = (int) (DEFAULT_INDICATOR_DP * getResources().getDisplayMetrics().density);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, height, gravity));
        return container;
    }

    public View getTargetView() {
        return targetView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * headerOffset: extra pixels the header sits below the top (e.g. under a bar drawn over the
     * list); loadMoreStyle: STYLE_CLASSIC.
     */
    public void setStyle(int headerOffset, int loadMoreStyle) {
        this.headerOffset = headerOffset;
        this.loadMoreStyle = loadMoreStyle;
        if (headerView != null) {
            LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
            lp.topMargin = headerOffset;
            headerView.setLayoutParams(lp);
        }
    }

    public void setResistance(float resistance) {
        this.resistance = resistance < 1f ? 1f : resistance;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Shows (true) or ends (false) the refresh. A refresh shown from code starts as a pull's does,
     * once the header is in place: the listener is called then, unless the refresh ended meanwhile.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            headerView.setVisibility(VISIBLE);
            animateTo(headerHeight());
            whenInPlace(new Runnable() {
                @Override
                public void run() {
                    if (SwipeToLoadLayout.this.refreshing) {
                        onRefreshStart();
                    }
                }
            });
        } else {
            animateTo(0);
        }
    }

    /**
     * Shows (true) or ends (false) the load more; while load more is off, none is shown. One shown
     * from code starts as a pull's does, once the footer is in place: the listener is called then,
     * unless the load ended meanwhile.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore || loadingMore && !loadMoreEnabled) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            footerView.setVisibility(VISIBLE);
            animateTo(-footerHeight());
            whenInPlace(new Runnable() {
                @Override
                public void run() {
                    if (SwipeToLoadLayout.this.loadingMore && loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        } else {
            animateTo(0);
        }
    }

    /** Runs start once the running slide has ended, unless it was canceled. */
    private void whenInPlace(final Runnable start) {
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    start.run();
                }
            }
        });
    }

    protected int headerHeight() {
        return headerView == null ? 0 : Math.max(heightOf(headerView), 1);
    }

    protected int footerHeight() {
        return footerView == null ? 0 : Math.max(heightOf(footerView), 1);
    }

    /** A view's height; before its first layout, the height that its layout params set. */
    private static int heightOf(View view) {
        return view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams().height;
    }

    protected boolean canChildScrollUp() {
        return targetView != null && targetView.canScrollVertically(-1);
    }

    protected boolean canChildScrollDown() {
        return targetView != null && targetView.canScrollVertically(1);
    }

    /**
     * Whether a pull down may start now; by default when the content is at its top.
     */
    protected boolean canStartRefresh() {
        return refreshEnabled && !refreshing && !loadingMore && !canChildScrollUp();
    }

    protected boolean canStartLoadMore() {
        return loadMoreEnabled && !refreshing && !loadingMore && !canChildScrollDown();
    }

    protected boolean isHorizontalMoveDisabled() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || targetView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (Math.abs(dy) > touchSlop && (!isHorizontalMoveDisabled() || Math.abs(dy) > Math.abs(dx))) {
                    if (dy > 0 && canStartRefresh()) {
                        dragDirection = 1;
                    } else if (dy < 0 && canStartLoadMore()) {
                        dragDirection = -1;
                    }
                    if (dragDirection != 0) {
                        dragging = true;
                        lastY = ev.getY();
                        onDragStart();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / resistance;
                lastY = ev.getY();
                float next = offset + dy;
                if (dragDirection > 0) {
                    next = Math.max(0, next);
                    headerView.setVisibility(VISIBLE);
                } else {
                    next = Math.min(0, next);
                    footerView.setVisibility(VISIBLE);
                }
                setOffset(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                onDragEnd();
                release();
                return true;
            default:
                return true;
        }
    }

    /**
     * Called when the user starts pulling the header or the footer.
     */
    protected void onDragStart() {
    }

    /**
     * Called when the user lets go.
     */
    protected void onDragEnd() {
    }

    private void release() {
        if (dragDirection > 0 && offset >= headerHeight()) {
            refreshing = true;
            animateTo(headerHeight());
            onRefreshStart();
        } else if (dragDirection < 0 && -offset >= footerHeight()) {
            loadingMore = true;
            animateTo(-footerHeight());
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            animateTo(0);
        }
        dragDirection = 0;
    }

    /**
     * The user pulled far enough to refresh.
     */
    protected void onRefreshStart() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    protected void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        if (targetView != null) {
            targetView.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setTranslationY(value - headerHeight());
            if (value <= 0 && !refreshing) {
                headerView.setVisibility(INVISIBLE);
            }
        }
        if (footerView != null) {
            footerView.setTranslationY(value + footerHeight());
            if (value >= 0 && !loadingMore) {
                footerView.setVisibility(INVISIBLE);
            }
        }
    }

    protected float getOffset() {
        return offset;
    }
}
