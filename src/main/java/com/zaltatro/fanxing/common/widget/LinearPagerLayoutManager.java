package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * LinearLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException which
 * RecyclerView throws when the adapter data changes during a layout pass: the error is logged
 * under the debug name of the list and the pass is dropped instead of crashing the app.
 */
public class LinearPagerLayoutManager extends LinearLayoutManager {

    private static final String TAG = "LinearPagerLayoutManager";

    private String debugName = TAG;

    public LinearPagerLayoutManager(Context context) {
        super(context);
    }

    public LinearPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Names the list in the log line written when a layout pass fails.
     */
    public void setDebugName(String debugName) {
        this.debugName = debugName;
    }

    /**
     * The adapter position of the first item that is (partly) on screen, the page the list is on.
     */
    public int getCurrentPosition() {
        int position = findFirstVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? 0 : position;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, debugName + " onLayoutChildren: " + e.getMessage());
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, debugName + " scrollVerticallyBy: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, debugName + " scrollHorizontallyBy: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive animations replay stale positions after a data change; plain layout is safer.
        return false;
    }
}
