/*
 * Defines a container that reports whether it already holds topic views and accepts a new one to
 * attach.
 */
package com.zaltatro.collegeshortvideo.module.topic.view;

import android.view.View;

public interface TopicContainer {

    /**
     * 是否含TopicView
     */
    boolean hasTopics();

    /**
     * 添加 TopicView
     */
    void attachView(View v);
}
