/*
 * Reports creation under the given name to MemoryLeakObserver when constructed, and destruction
 * when the garbage collector finalizes the object.
 */
package com.zaltatro.fanxing.core.common.base;

/**
 * 对象创建销毁的跟踪器
 */
public class InstanceTracker {

	private String name;

	/**
	 * 创建一个实例跟踪器
	 * 
	 * @param mName 实例的身份标识
	 */
	public InstanceTracker(String mName) {
		this.name = mName;
		MemoryLeakObserver.getInstance().trackCreated(mName);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			MemoryLeakObserver.getInstance().trackDestroyed(name);
		} catch (Exception e) {
		} finally {
			// Any exception from reporting is swallowed, so super.finalize still runs.
			super.finalize();
		}
	}
}
