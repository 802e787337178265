package com.zaltatro.fanxing.shortvideo.controller;

public interface TopicController {

	public String getTopicName();

	void setRecordView(RecordActivityView recordView);

	void setTopicName(String topicName);

	/**
	 * Typed as RecordPanel, so callers get its show, hide and onEvent methods.
	 */
	RecordPanel getCallback();

	void loadTopics();

	void clearTopic();

	void release();
}
