package com.zaltatro.fanxing.shortvideo.async;

/**
 * Receives a Task's outcome on the main thread: onResult with a non-null value, or onEmpty when
 * the task returned null.
 */
public interface TaskCallback<T> {
	void onResult(T result);

	void onEmpty();
}
