package com.zaltatro.fanxing.shortvideo.async;

/**
 * Something with a lifetime, such as a screen. TaskRunner.runAsyncIfAlive skips its work once the
 * host is no longer active.
 */
public interface LifecycleHost {
	boolean isActive();
}
