/*
 * Base class for reporting which list items have appeared on screen. trackVisibleItems posts its
 * work to the RecyclerView so that positions reflect the latest layout, then calls the subclass's
 * trackItem for each visible position. Subclasses decide what to report and how to avoid reporting
 * the same item twice.
 */
package com.zaltatro.collegeshortvideo.module.homepage.tracker;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;

public abstract class ExposureTracker {
    /**
     * Protected so subclasses can fetch the item at a position inside trackItem.
     */
    protected ViewHolderAdapter adapter;

    private RecyclerView recyclerView;

    public ExposureTracker(RecyclerView recyclerView, ViewHolderAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    // Runs trackItem over the currently visible positions once the list has laid out
    public void trackVisibleItems() {
        if (recyclerView == null || adapter == null) {
            return;
        }

        // Posting delays the scan until the view's pending layout pass has run, so the visible
        // range is current.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView tmpRecyclerView = recyclerView;
                ViewHolderAdapter tmpAdapter = adapter;
                if (tmpRecyclerView != null && tmpAdapter != null) {
                    // Assumes a LinearLayoutManager or a subclass such as GridLayoutManager; any
                    // other layout manager makes this cast throw ClassCastException.
                    LinearLayoutManager layoutManager = (LinearLayoutManager)tmpRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int firstIdx = layoutManager.findFirstVisibleItemPosition();
                        int lastIdx = layoutManager.findLastVisibleItemPosition();
                        // When nothing is visible both positions are -1 (NO_POSITION). firstIdx
                        // becomes 0 while lastIdx stays -1, so the check below skips the loop.
                        if (firstIdx < 0) {
                            firstIdx = 0;
                        }
                        if (firstIdx <= lastIdx) {
                            for (int i = firstIdx; i <= lastIdx; i ++) {
                                trackItem(i);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called on the main thread once for each visible position on every scan, so implementations
     * must drop repeats themselves.
     */
    public abstract void trackItem(int position);
}
