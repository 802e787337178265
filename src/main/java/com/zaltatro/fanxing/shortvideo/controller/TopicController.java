/*
 * The publish-info contract: video title and topic name, refreshing the cover and landmark, hiding
 * the soft input, and returning the upload panel.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public interface TopicController {

	public String getVideoTitle();

	void setRecordView(RecordActivityView recordView);

	void setTopicName(String topicName);

	RecordPanel showUploadView();

	void hideSoftInput();

	void refreshCover();

	void refreshLandmark();
}
