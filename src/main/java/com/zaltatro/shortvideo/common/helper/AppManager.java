/*
 * Keeps a process-wide list of open activities in the order they were added, held through weak
 * references so a tracked activity can still be garbage-collected. Every method is synchronized on
 * the class. Adding sweeps out cleared and finishing entries, and can also close an older page of
 * the same class. getTopActivity reads the list from the newest end.
 */
package com.zaltatro.shortvideo.common.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面栈管理：记录打开着的Activity
 */
public final class AppManager {

    /**
     * The last element is the most recently added page. Elements can hold cleared references until
     * the next sweep.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private AppManager() {
    }

    /**
     * 记录页面；singleInstance为true时先关掉同类的旧页面
     */
    public static synchronized void addActivity(Activity activity, boolean singleInstance) {
        if (activity == null) {
            return;
        }
        // Each add walks the whole list. Any earlier entry for the same activity is dropped, so
        // re-adding moves that activity to the top instead of listing it twice.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity old = it.next().get();
            if (old == null || old.isFinishing() || old == activity) {
                it.remove();
            } else if (singleInstance && old.getClass() == activity.getClass()) {
                old.finish();
                it.remove();
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * attach and setupWindow pass their arguments straight to addActivity.
     */
    public static void attach(Activity activity, boolean singleInstance) {
        addActivity(activity, singleInstance);
    }

    public static void setupWindow(Activity activity, boolean singleInstance) {
        addActivity(activity, singleInstance);
    }

    public static synchronized void removeActivity(Activity activity) {
        // Removing also prunes cleared references along the way. An activity that is not in the
        // list changes nothing.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity old = it.next().get();
            if (old == null || old == activity) {
                it.remove();
            }
        }
    }

    /**
     * 最后打开、还没结束的页面
     */
    public static synchronized Activity getTopActivity() {
        // Scans from newest to oldest, skipping cleared and finishing pages. It returns null when
        // none is left.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Every reference is dropped, including those of pages that were already finishing and so
        // were not finished again.
        activities.clear();
    }
}
