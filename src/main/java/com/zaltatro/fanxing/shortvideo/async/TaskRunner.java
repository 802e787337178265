/*
 * Runs a Task on AsyncTask's shared thread pool and posts the outcome to the main thread: onEmpty
 * for a null result, onResult otherwise. runAsyncIfAlive checks a LifecycleHost first and skips
 * everything, callbacks included, if the host is null or inactive.
 */
package com.zaltatro.fanxing.shortvideo.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskRunner {
	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	public static <T> void runAsync(final Task<T> task, final TaskCallback<T> result) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// If call throws, it does so on the pool thread and neither callback runs.
				final T t = task.call();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (t == null) {
							result.onEmpty();
							return;
						}
						result.onResult(t);
					}
				});
			}
		});
	}
	
	public static <T> void runAsyncIfAlive(final LifecycleHost host, final Task<T> task, final TaskCallback<T> result) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The host is checked once on the pool thread, before the task runs, and is not
				// checked again before the callback is posted.
				if (host == null || !host.isActive()) {
					return;
				}

				final T t = task.call();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (t == null) {
							result.onEmpty();
							return;
						}
						result.onResult(t);
					}
				});
			}
		});
	}
}
