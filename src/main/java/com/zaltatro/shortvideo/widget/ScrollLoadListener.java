/*
 * Turns scrolling of a RecyclerView or AbsListView into paging callbacks. Once the last visible
 * position passes a fraction of the item count, it calls onNearBottom. Going idle asks
 * ScrollHandler to post a delayed message; handling that message calls onDelayedLoad and reposts
 * it, and any other scroll state removes it. The handler reads isScrolling, so each state callback
 * sets it before dispatching.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Scroll监听，处理分页加载
 *
 */
public abstract class ScrollLoadListener extends RecyclerView.OnScrollListener
        implements AbsListView.OnScrollListener {

    /**
     * Delay in milliseconds for the repeating load message; a value of 0 or less means no message
     * is posted.
     */
    private int lastState;
    /**
     * Fraction of the item count that the last visible position must exceed.
     */
    private float threshold = 1.0f * 2 / 3;
    private boolean enabled = true;
    private boolean isScrolling = false;
    private ScrollHandler handler;
    private Activity activity;

    /**
     * A threshold outside 0..1 falls back to 2/3, so 1.5 becomes about 0.667. Creating the Handler
     * here needs a thread with a Looper, normally the main thread.
     */
    public ScrollLoadListener(Activity activity, float threshold) {
        handler = new ScrollHandler(activity, this);
        this.activity = activity;
        this.threshold = threshold;
        if (threshold < 0 || threshold > 1) {
            this.threshold = 1.0f * 2 / 3;
        }
    }

    public ScrollLoadListener(Activity activity) {
        this(activity, 1.0f * 2 / 3);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // RecyclerView and AbsListView both use 0 for the idle state, so the same constant serves
        // both callbacks.
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        dispatchScrollState(scrollState);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Stays 0 for other layout managers, and 0 never exceeds the bound, so those lists never
        // reach onNearBottom.
        int pos = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int totalItem = layoutManager.getItemCount();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                pos = linearLayoutManager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Holds one last position per span; after sorting, the final entry is the largest,
                // so [9, 7] gives 9.
                int[] staggeredGL = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
                Arrays.sort(staggeredGL);
                pos = staggeredGL[staggeredGL.length - 1];
            }
            // Uses threshold. With the default 2/3 and 30 items the bound is 20, so pos 21
            // or more calls onNearBottom.
            if (totalItem > 0 && pos > (int) (totalItem * threshold)) {
                // Fires on every scroll step past the bound, so subclasses see repeated calls.
                onNearBottom();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        isScrolling = newState != SCROLL_STATE_IDLE;
        dispatchScrollState(newState);
    }

    private void dispatchScrollState(int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            onIdle();
        } else {
            onBusy();
        }
    }


    public void onIdle() {
        handler.postDelayedLoad();
    }

    /**
     * Any drag or fling removes the pending message, so delayed loads run only while the list is
     * idle.
     */
    public void onBusy() {
        handler.cancelLoad();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int totalItem = totalItemCount;
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // Headers and footers are excluded only from the > 0 check. The threshold bound uses
            // totalItemCount, so with the default 2/3 and 30 rows first + visible must exceed 20.
            totalItem = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        }
        if (totalItem > 0 && firstVisibleItem + visibleItemCount > (int) (totalItemCount * threshold)) {
            onNearBottom();
        }
    }

    protected int getLastState() {
        return lastState;
    }

    /**
     * 滚动到底部附近的回调
     */
    protected abstract void onNearBottom();

    /**
     * 延迟加载
     */
    protected abstract void onDelayedLoad();

    /**
     * Weak references let the activity and listener be collected while messages are still queued.
     */
    public static class ScrollHandler extends Handler {

        private WeakReference<Activity> activityRef;
        private WeakReference<ScrollLoadListener> listenerRef;

        ScrollHandler(Activity activity, ScrollLoadListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected or finishing activity drops the message without reposting it, which ends
            // the repeat loop.
            Activity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            switch (msg.what) {
                case 0:
                    //加载消息是循环的,为的防止被打断不能执行
                    postDelayedLoad();
                    ScrollLoadListener listener = listenerRef.get();
                    if (listener != null && !listener.isScrolling) {
                        listener.onDelayedLoad();
                    }
                    break;
            }
        }

        /**
         * Cancels first so at most one load message is queued. It then posts only if the listener
         * is alive and idle and the delay is positive; a delay of 500 gives a load every 500 ms
         * while idle.
         */
        void postDelayedLoad() {
            cancelLoad();
            ScrollLoadListener listener = listenerRef.get();
            if (listener != null && !listener.isScrolling) {
                int interval = listener.getLastState();
                if (interval > 0) {
                    sendEmptyMessageDelayed(0, listener.getLastState());
                }
            }
        }

        void cancelLoad() {
            removeMessages(0);
        }

    }

}
