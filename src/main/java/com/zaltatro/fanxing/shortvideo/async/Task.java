/*
 * A unit of work that TaskRunner runs on a pool thread; a null result counts as empty.
 */
package com.zaltatro.fanxing.shortvideo.async;

public interface Task<T> {
	public T call();
}
