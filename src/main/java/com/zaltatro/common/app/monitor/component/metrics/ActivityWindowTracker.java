/*
 * Consumes state 2 and its stop code 1073741826 before ComponentMonitor reaches any processor. On
 * state 2 it records an Activity's window under the activity's simple class name. On the stop code
 * it forgets that window in both maps and in the aggregator, if one is set. Both codes return true
 * even for components that are not an Activity, so ComponentMonitor skips them, and every other
 * code returns false.
 */
package com.zaltatro.common.app.monitor.component.metrics;

import android.app.Activity;
import android.view.Window;

import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.HashMap;
import java.util.Map;

public class ActivityWindowTracker {
    private FrameMetricsAggregator aggregator;
    /**
     * Keyed by Window, so an entry lives only from the state-2 call until the matching stop for
     * the same Activity window.
     */
    private Map<Window, String> windowNames = new HashMap<>();
    private Map<Window, Map<String, Object>> windowExtras = new HashMap<>();

    public boolean onWindowState(Object component, int state) {
        boolean handled = true;
        if (state == 2) {
            if (component instanceof Activity) {
                Activity activity = (Activity) component;
                String name = component.getClass().getSimpleName();
                windowNames.put(activity.getWindow(), name);
            }
        } else if (state == 1073741826) {
            if (component instanceof Activity) {
                Activity activity = (Activity) component;
                Window window = activity.getWindow();
                if (aggregator != null) {
                    aggregator.remove(window);
                }
                windowExtras.remove(window);
                windowNames.remove(window);
            }
        }
        else {
            handled = false;
        }
        return handled;
    }

}
