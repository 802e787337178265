/*
 * Contract for the college topic section: show topics, clear them, or report an error.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;

import java.util.List;

public interface CollegeTopicView extends BaseView {
    void showTopics(List<TopicEntity> topics);

    void showEmpty();

    void showError(int errorCode,String errorMsg);
}
