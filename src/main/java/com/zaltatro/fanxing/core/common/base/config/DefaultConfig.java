package com.zaltatro.fanxing.core.common.base.config;

/**
 * 默认配置
 */
public class DefaultConfig {
	
	/**
	 * Protected, so only subclasses or code in this package create it.
	 */
	protected DefaultConfig() {
		
	}
	
	/**
	 * 获取Int配置
	 * @param defaultValue 默认值
	 */
	public int getInt(String key,int defaultValue){
		return defaultValue;
	}
	
	/**
	 * 获取String配置
	 * @param defaultValue 默认值
	 */
	public String getString(String key,String defaultValue){
		return defaultValue;
	}
	
	/**
	 * 获取Boolean配置
	 */
	public boolean getBoolean(String key,boolean defaultValue){
		return defaultValue;
	}
}
