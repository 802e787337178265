/*
 * Singleton that turns analytics events into text lines and hands them to a cache-backed store.
 * Every public track method ends in the private dispatch. dispatch stamps ItemStatEvent instances
 * with the current page source and wraps the event in a TaskRunnable. It then either runs the
 * runnable on the calling thread, when the event has sync enabled, or submits it to TaskExecutor.
 * The runnable builds the line, drops empty results and enqueues the rest; any Throwable is
 * swallowed and printed only when DebugLog.debug is set.
 */
package com.zaltatro.fanxing.core.analytics;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.tracking.event.StatItem;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.stat.StatEventBase;
import com.zaltatro.shortvideo.common.util.DebugLog;

/**
 * 
 * Description: Bi业务统计中心
 */
public class BiController {

	private volatile static BiController instance = null;
	
	/**
	 * Receives built lines; save skips writing while it is null.
	 */
	private com.zaltatro.fanxing.core.trace.cache.BiController storage;
	/**
	 * Built once per instance from the creation time, plus a suffix that differs between the main
	 * process and other processes.
	 */
	private final String sessionId;
	
	private BiController() {
		
		storage = com.zaltatro.fanxing.core.trace.cache.BiController.getInstance(FxApplication.appContext);
		
		String processTag = FxApplication.isMainProcess() ? "_td_fore" : "_td_back";
		sessionId = com.zaltatro.fanxing.core.trace.cache.BiController.buildCacheFileName(System.currentTimeMillis()) + processTag;
	}
	
	/**
	 * 单例模式获取中心
	 */
	public static BiController getInstance() {
		
		// Double-checked locking; the volatile field lets other threads see the fully built
		// instance after the unlocked check.
		if (instance == null) {
			
			synchronized (BiController.class) {
				
				if (instance == null) {
					
					instance = new BiController();
				}
			}
		}
		
		return instance;
	}

	
	/**
	 * 跟踪统计事件
	 */
	public void track(StatEventBase task) {
		
		if (task == null) {
			
			return;
		}

		dispatch(task);
		
	}


	/**
	 * 发送同步指令
	 */
	public void trackSync(StatItem function) {
		
		// Sync is enabled on the wrapper, so the line is built and stored before this returns.
		dispatch(new ItemStatEvent(FxApplication.appContext, function).enableSync());
		
	}


	/**
	 * Builds and stores the line on the calling thread.
	 */
	public void trackSync(StatEventBase task) {
		if (task != null) {
			dispatch(task.enableSync());
		}
	}

	/**
	 * 跟踪统计事件；同 trackAsync
	 */
	public void track(StatItem function) {
		trackAsync(function);
	}

	/**
	 * 发送异步指令
	 */
	public void trackAsync(StatItem function) {
		
		dispatch(new ItemStatEvent(FxApplication.appContext, function));
		
	}


	/**
	 * 发送异步指令；同 trackAsync
	 */
	public void dispatch(StatItem function) {
		trackAsync(function);
	}

	/**
	 * 执行任务
	 */
	private void dispatch(StatEventBase task) {

		
		// The source is read at dispatch time, so it reflects the page current when the event was
		// tracked, even if the build runs later on a pool thread.
		if (task instanceof ItemStatEvent) {

			((ItemStatEvent) task).setFromOrigin(PageSourceCollection.getInstance().getSource());
		}
		
		
		TaskRunnable traceable = new TaskRunnable(task, this);
		
		if (task.isSyncEnabled()) {
			//同步执行

			traceable.run();
		} else {
			TaskExecutor.getInstance().execute(traceable);
		}
	}
	
	private void save(String content) {
		
		if (storage != null) {
			storage.enqueue(content);
		}
	}


	/**
	 * 构建统计内容并写入缓存
	 */
	private static class TaskRunnable implements Runnable {
		
		private StatEventBase task;
		
		private BiController controller;
		
		private TaskRunnable(StatEventBase task, BiController controller) {
			
			this.task = task;
			
			this.controller = controller;
		}

		@Override
		public void run() {
			
			try {
				
				String recodeLine = task.build();
				
				if (DebugLog.debug) {
					DebugLog.infoTag("BiController", "Step 1: build content:" + recodeLine);
				}			

				// Null or empty lines return here, so no blank record reaches save.
				if (TextUtils.isEmpty(recodeLine)) {
					
					return;
				}
				
				controller.save(recodeLine);
				
			} catch (Throwable t) {
				
				if (DebugLog.debug) {
					
					t.printStackTrace();
				}
			}
		}

	}
}
