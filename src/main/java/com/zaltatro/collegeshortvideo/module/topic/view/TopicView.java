/*
 * Defines a view that displays a list of topic entities and exposes its root view for insertion
 * into a layout.
 */
package com.zaltatro.collegeshortvideo.module.topic.view;

import android.view.View;

import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;

import java.util.List;

public interface TopicView {

    /**
     * Supplies the topics this view should display.
     */
    void setTopics(List<TopicEntity> entities);

    /**
     * 获取view
     */
    View getView();

}
