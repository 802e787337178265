/*
 * Lazily creates one shared cached thread pool and runs submitted tasks on it, ignoring null tasks
 * and tasks after shutdown.
 */
package com.zaltatro.college.kugouim.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private static volatile TaskExecutor instance = null;

	private ExecutorService executor = null;

	private TaskExecutor() {
		executor = Executors.newCachedThreadPool();
	}

	public static TaskExecutor getInstance() {
		if (instance == null)
			createInstance();

		return instance;
	}

	/**
	 * Synchronized with a re-check so concurrent first calls create only one instance.
	 */
	private static synchronized void createInstance() {
		if (instance == null)
			instance = new TaskExecutor();
	}

	public void execute(Runnable task) {
		if (task != null && !executor.isShutdown()) {
			executor.execute(task);
		}
	}
}
