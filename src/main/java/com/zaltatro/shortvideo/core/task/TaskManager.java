package com.zaltatro.shortvideo.core.task;

import java.util.List;

/**
 * Lookups use the id from Task#getId; isReady reports whether task loading has finished.
 */
public interface TaskManager {
	
	/**
	 * 是否已经完成task加载<br>
	 */
	boolean isReady();
	
	/**
	 * 获取所有task<br>
	 */
	List<Task> getAll();
	
	/**
	 * 所有taskId
	 * 
	 * @param taskIds {@link Task#getId()}
	 * @return task
	 */
	List<Task> getItemsByIds(int... taskIds);
	
	/**
	 * taskId
	 * 
	 * @param taskId {@link Task#getId()}
	 * @return task
	 */
	Task getItem(int taskId);
	
}
