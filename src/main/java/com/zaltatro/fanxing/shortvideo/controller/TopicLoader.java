/*
 * Loads topic pages, either all topics or those matching a keyword. The results, or an error text,
 * come back through TopicListener.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

public interface TopicLoader {

	void searchTopics(String keyword, int page, TopicListener listener);

	void loadTopics(int page, TopicListener listener);

	public interface TopicListener {
		void onSuccess(List<TopicEntity> datas);

		void onError(String text);
	}
}
