/*
 * Process-wide singleton wrapping a cached thread pool that runs analytics tasks off the caller's
 * thread. getInstance creates the instance lazily through a synchronized helper. execute ignores
 * null tasks, wraps the others in TrackedRunnable and submits them while the pool is not shut
 * down.
 */
package com.zaltatro.fanxing.core.analytics;

import com.zaltatro.shortvideo.common.helper.TrackedRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * Description: 多线程执行器, 此类用于执行统计任务
 */
public class TaskExecutor {
	
	private volatile static TaskExecutor instance = null;
	
	private ExecutorService executor = null;
	
	private TaskExecutor() {
		
		// A cached pool starts a thread when none is idle and reuses idle ones.
		executor = Executors.newCachedThreadPool();
	}
	
	/**
	 * 返回当前实例
	 */
	public static TaskExecutor getInstance() {
		
		if (instance == null) {
			
			createInstance();
		}

		return instance;
	}
	
	/**
	 * 初始化实例
	 */
	private static synchronized void createInstance() {
		
		if (instance == null) {
			
			instance = new TaskExecutor();
		}
	}
	
	/**
	 * 提交任务
	 */
	public void execute(Runnable task) {
		
		if (task == null) {
			
			return;
		}

		if (!executor.isShutdown()) {
			
			executor.execute(new TrackedRunnable(task));
		}
	}
}
