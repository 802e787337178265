/*
 * Passes this presenter's lifecycle calls on to the RecyclerView items currently visible. Each of
 * the five lifecycle overrides calls its super method and then dispatches a fixed code: 1 for
 * resume, 2 for pause, 3 for start, 4 for stop and 5 for destroy. Only view holders that implement
 * LifecycleCallback receive it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow3;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;

public class MultiShowDelegate extends BasePresenter {
    protected RecyclerView recyclerView;
    protected FixGridLayoutManager listAdapter;

    public MultiShowDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The super call runs first, so the presenter changes state before its items do.
        notifyLifecycle(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyLifecycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyLifecycle(5);
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyLifecycle(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyLifecycle(3);
    }

    // 把生命周期分发给当前可见的 item
    private void notifyLifecycle(int lifeCycler) {
        // Dispatch needs both fields set; only listAdapter is checked, and without it nothing is
        // sent.
        if (listAdapter != null) {
            int first = listAdapter.findFirstVisibleItemPosition();
            int last = listAdapter.findLastVisibleItemPosition();
            FxLogger.debug("SVMultiShowAbsDelegate", "onStopRecording: first = " + first + ",last = " + last);
            // The range includes last; for example positions 2 to 4 visit three holders.
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                // A position with no bound holder gives null, which fails instanceof and is
                // skipped like a holder without the interface.
                if (holder instanceof LifecycleCallback) {
                    LifecycleCallback target = (LifecycleCallback) holder;
                    LifecycleCallback.LifecycleDispatcher.dispatch(target, lifeCycler);
                }
            }
        }
    }
}
