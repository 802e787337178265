/*
 * Holds one shared map from string keys to arbitrary objects, reached through the single enum
 * constant INSTANCE.
 */
package com.zaltatro.fanxing.common.cache;

import java.util.HashMap;

public enum DataCacheManager {
	INSTANCE;
	
	HashMap<String,Object> mCaches =  null;
	//不需要时需要清除 不然有oom异常出现
	private DataCacheManager(){
		mCaches = new HashMap<String,Object>();
	}
	
	
	public void clear() {
		mCaches.clear();
	}
	
	/**
	 * Putting under an existing key replaces the earlier object, and get returns null both for a
	 * missing key and for a stored null.
	 */
	public void put(String key,Object ob) {
		mCaches.put(key, ob);
	}
	
	public Object get(String key) {
		return mCaches.get(key);
	}
	
	public void remove(String key) {
		mCaches.remove(key);
	}
}
