/*
 * A process-wide singleton, created eagerly when the class loads, that holds an in-memory list of
 * MessageContentModel entries. clearMessages empties that list.
 */
package com.zaltatro.fanxing.modul.me.cache;

import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;

import java.util.ArrayList;
import java.util.List;

public class MessageCache {
	
	private static MessageCache INSTANCE = new MessageCache();
	private List<MessageContentModel> messages;
	private long lastUpdateTime = 0;

	private static final int[] EMPTY_INTS = new int[] {};

	private MessageCache() {
		messages = new ArrayList<MessageContentModel>();
	}

	public static MessageCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Clears the list in place, so the singleton keeps owning the same list instance.
	 */
	public void clearMessages() {
		messages.clear();
	}
}
