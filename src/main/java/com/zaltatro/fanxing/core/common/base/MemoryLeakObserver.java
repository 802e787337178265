/*
 * Keeps a per-name count of live instances that InstanceTracker reports through creation and
 * destruction calls. The counts are kept only when DebugLog.isDebug() is true. Otherwise both
 * calls return at once.
 */
package com.zaltatro.fanxing.core.common.base;

import android.support.v4.util.ArrayMap;

import com.zaltatro.shortvideo.common.util.DebugLog;

/**
 * 跟踪对象的创建和销毁，预防内存泄漏
 */

public class MemoryLeakObserver {

	private final String ignoredActivityNames = "MainFrameActivity|MainRecFragment";
	private final String ignoredFragmentNames = "ListenSlideFragment|";

	private MemoryLeakObserver() {
	}

	public static MemoryLeakObserver getInstance() {
		// The holder class creates the singleton lazily on first access, and class initialization
		// makes that thread-safe.
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static final MemoryLeakObserver INSTANCE = new MemoryLeakObserver();
	}

	/**
	 * 将<String,实例原创建数量>记录为键值对。（包括Activity/Fragment）
	 */
	private ArrayMap<String, Integer> instanceCounts = new ArrayMap<String, Integer>();

	/**
	 * 标志创建指定name的实例
	 * 
	 * @param name
	 *            实例标志
	 */
	public void trackCreated(String name) {
		if (!DebugLog.isDebug()) {
			return;
		}
		if (DebugLog.debug) {
			DebugLog.infoTag("MemoryLeakObserver", "new instance: " + name);
		}
		// Counts start at 1 for a new name. Two creations and one destruction of "A" leave A
		// mapped to 1.
		synchronized (instanceCounts) {
			Integer originCount = instanceCounts.get(name);
			instanceCounts.put(name, originCount == null ? 1
					: originCount.intValue() + 1);
		}

	}

	/**
	 * 标志销毁指定name的实例
	 * 
	 * @param name
	 *            实例标志
	 */
	public void trackDestroyed(String name) {

		if (!DebugLog.isDebug()) {
			return;
		}
		if (DebugLog.debug) {
			DebugLog.infoTag("MemoryLeakObserver", "destroy instance: " + name);
		}

		synchronized (instanceCounts) {
			Integer originCount = instanceCounts.get(name);
			// A destruction for a name never created is ignored, and a count never drops below 0.
			if (originCount != null) {
				instanceCounts.put(name,
						Math.max(originCount.intValue() - 1, 0));
			}
			
		}
		
	}
	
}
