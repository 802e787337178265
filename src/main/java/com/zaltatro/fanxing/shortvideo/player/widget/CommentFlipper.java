package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A short list of comments over the player that scrolls up by itself, one comment every
 * FLIP_INTERVAL ms, with SHOW_ITEM_COUNT comments in view. When the last comment has come into
 * view the listener hears onFlipFinished (so the next page can be loaded); in infinite mode the
 * flipping then goes on from the top.
 */
public class CommentFlipper extends RecyclerView {

    public interface FlipStateListener {
        void onFlipFinished();
    }

    private static final int SHOW_ITEM_COUNT = 4;
    private static final long FLIP_INTERVAL = 2000;

    private final LinearLayoutManager layoutManager;
    private FlipStateListener flipStateListener;
    private boolean infiniteMode = false;
    private boolean flipping = false;
    private int currentItem = 0;

    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!flipping) {
                return;
            }
            flipNext();
            if (flipping) {
                postDelayed(this, FLIP_INTERVAL);
            }
        }
    };

    public CommentFlipper(Context context) {
        this(context, null);
    }

    public CommentFlipper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setIsInfinitMode(boolean infinite) {
        this.infiniteMode = infinite;
    }

    public void setFlipStateListener(FlipStateListener listener) {
        this.flipStateListener = listener;
    }

    public int getShowItemCount() {
        return SHOW_ITEM_COUNT;
    }

    public void startFlipping() {
        if (flipping) {
            return;
        }
        flipping = true;
        postDelayed(flipRunnable, FLIP_INTERVAL);
    }

    /**
     * Stops after the comment now scrolling into view.
     */
    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipRunnable);
    }

    /**
     * Stops at once, including a scroll under way.
     */
    public void stopNow() {
        stopFlipping();
        stopScroll();
    }

    /**
     * Back to the first comment.
     */
    public void reset() {
        currentItem = 0;
        scrollToPosition(0);
    }

    /**
     * Scrolls smoothly so that the comment at position is the last one in view.
     */
    public void scrollToItem(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        currentItem = position;
        smoothScrollToPosition(position);
    }

    private void flipNext() {
        Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int next = Math.max(currentItem + 1, SHOW_ITEM_COUNT - 1);
        if (next >= count) {
            if (flipStateListener != null) {
                flipStateListener.onFlipFinished();
            }
            if (!infiniteMode) {
                stopFlipping();
                return;
            }
            reset();
            return;
        }
        scrollToItem(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopNow();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The comments only scroll by themselves; a tap still reaches the rows.
        return false;
    }
}
