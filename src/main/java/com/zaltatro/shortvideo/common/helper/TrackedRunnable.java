/*
 * Wraps a task so that a process-wide counter, keyed by the name of the class that created the
 * task, goes up when the wrapper is built and down after the task runs. The owner is found by
 * reflection on the enclosing-instance field of inner and anonymous classes, falling back to the
 * task's own class name.
 */
package com.zaltatro.shortvideo.common.helper;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackedRunnable implements Runnable {
    private static final Map<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();
    private final Runnable task;
    private String ownerKey;

    /**
     * Looked up from a task's class and reused for later tasks of that same class.
     */
    private static volatile Field parentField;

    public TrackedRunnable(Runnable task) {
        ownerKey = resolveOwner(task);
        incrementCount(ownerKey);
        this.task = task;
    }

    /**
     * Synchronized so that two first tasks from one owner cannot both see null and each put a
     * fresh counter.
     */
    private static synchronized void incrementCount(String key) {
        AtomicInteger value = counters.get(key);
        if (value == null) {
            counters.put(key, new AtomicInteger(1));
        } else {
            value.incrementAndGet();
        }
    }

    private static String resolveOwner(Runnable task) {
        try {
            Field field = parentField;
            if (field == null || field.getDeclaringClass() != task.getClass()) {
                synchronized (TrackedRunnable.class) {
                    field = parentField;
                    if (field == null || field.getDeclaringClass() != task.getClass()) {
                        // javac gives non-static inner and anonymous classes this synthetic field
                        // holding the enclosing instance, so an anonymous Runnable made inside an
                        // activity is keyed by the activity's class name.
                        field = task.getClass().getDeclaredField("this$0");
                        field.setAccessible(true);
                        parentField = field;
                    }
                }
            }
            Object parent = field.get(task);
            if (parent != null) {
                return parent.getClass().getName();
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
        }
        // Lambdas and static or top-level classes lack that field and are keyed by their own name;
        // a null task throws here.
        return task.getClass().getName();
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
            decrementCount();
        }
    }

    private void decrementCount() {
        if (!TextUtils.isEmpty(ownerKey)) {
            AtomicInteger valueRecord = counters.get(ownerKey);
            if (valueRecord != null) {
                valueRecord.decrementAndGet();
            }
        }
    }
}
