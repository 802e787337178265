package com.zaltatro.shortvideo.core.task;

import android.os.Bundle;

/**
 * task接口类
 */
public interface Task {

	/**
	 * task版本id<br>
	 */
	int getVersion();

	/**
	 * 作为唯一标示id
	 */
	int getId();

	/**
	 * 可人为读的task名<br>
	 * 
	 * @return task名<br>
	 */
	String getName();

	/**
	 * 用于恢复状态<br>
	 * 
	 * @param savedState 之前保存的状态<br>
	 */
	void restoreState(Bundle savedState);
	
}
