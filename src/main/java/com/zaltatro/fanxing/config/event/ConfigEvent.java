/*
 * Holds one string; TagManager posts one per tag change.
 */
package com.zaltatro.fanxing.config.event;

/**
 * 标签增加或移除时发出的事件，携带该标签
 */
public class ConfigEvent {
	
	public ConfigEvent(String config) {
		super();
		this.config = config;
	}
	public String config;
}
