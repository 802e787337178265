/*
 * Keeps the topic collection page's state in two plain fields, the topic id and the last loaded
 * head. Each setter replaces the value and each getter returns it as it is, null until it is set,
 * with no synchronization.
 */
package com.zaltatro.collegeshortvideo.module.topiccollection.service;

import com.zaltatro.collegeshortvideo.module.topiccollection.entity.TopicDetailListEntity;

/**
 * In-memory TopicCollectionCacheService; it lives as long as the page facade.
 */
public class TopicCollectionCache implements TopicCollectionCacheService {

    private String topicId;
    private TopicDetailListEntity topicDetail;

    @Override
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public String getTopicId() {
        return topicId;
    }

    @Override
    public void setTopicDetail(TopicDetailListEntity entity) {
        this.topicDetail = entity;
    }

    @Override
    public TopicDetailListEntity getTopicDetail() {
        return topicDetail;
    }
}
