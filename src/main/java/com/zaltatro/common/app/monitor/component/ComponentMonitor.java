/*
 * Routes component state changes to one CompInfoProcessor per component, keyed by the component's
 * hashCode. onStateChanged checks that it runs on the main thread and first offers the state to
 * the window tracker, if one is set. It then creates a processor on the first non-stop state,
 * forwards later states to it, and removes it once a stop state leaves every window closed. The
 * listener held here is handed to each processor when it is obtained.
 */
package com.zaltatro.common.app.monitor.component;

import android.util.SparseArray;

import com.zaltatro.common.app.monitor.DebugChecks;
import com.zaltatro.common.app.monitor.component.metrics.ActivityWindowTracker;

public class ComponentMonitor {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ComponentMonitor instance;

    private CompInfoListener listener;

    /**
     * Not thread-safe; it is touched only from onStateChanged, which checks for the main thread
     * first.
     */
    private SparseArray<CompInfoProcessor> processors;

    private ActivityWindowTracker windowTracker;

    private ComponentMonitor() {
        this.processors = new SparseArray<>();
    }

    public static ComponentMonitor getInstance() {
        if (instance == null) {
            synchronized (ComponentMonitor.class) {
                if (instance == null) {
                    instance = new ComponentMonitor();
                }
            }
        }
        return instance;
    }

    public void onStateChanged(
            Object component,
            boolean isOpenPage,
            int state
    ) {
        DebugChecks.checkMainThread();
        String key = componentName(component);
        final int hashCode = CompInfoProcessor.keyOf(component);
        // A state the tracker consumes never reaches a processor.
        if (windowTracker != null && windowTracker.onWindowState(component, state)) {
            return;
            // 处理window
        }
        CompInfoProcessor compInfo = processors.get(hashCode);
        if (compInfo == null) {
            // A stop state for a component with no processor is dropped without creating one.
            if (!isStopState(state)) {
                // obtain handles this first state itself through init, so handleState is not
                // called for it.
                compInfo = CompInfoProcessor.obtain(state, key, listener);
                processors.put(hashCode, compInfo);
            }
        } else if (isStopState(state) && windowTracker != null) {
            compInfo.handleState(state, isOpenPage, null);
        } else {
            compInfo.handleState(state, isOpenPage, null);
        }
        // The processor is removed only after a stop that leaves it idle. For example, a touch
        // stop while the count window is still running keeps it in the array.
        if (compInfo != null && isStopState(state) && compInfo.isIdle()) {
            processors.remove(hashCode);
        }
        return;
    }

    // stop states carry the 0x40000000 bit
    private boolean isStopState(int state) {
        return 0 != (0x40000000 & state);
    }

    private String componentName(Object component) {
        return component.getClass().getName();
    }

    public interface CompInfoListener {
        void onCompInfo(CompInfo compInfo);
    }

}
