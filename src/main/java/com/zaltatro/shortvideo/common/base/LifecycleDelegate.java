/*
 * Lifecycle callback that also accepts further LifecycleCallback instances through addDelegate.
 */
package com.zaltatro.shortvideo.common.base;

public interface LifecycleDelegate extends LifecycleCallback{
    public void addDelegate(LifecycleCallback lifecycle);
}
