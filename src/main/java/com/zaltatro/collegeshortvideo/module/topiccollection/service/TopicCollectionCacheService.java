package com.zaltatro.collegeshortvideo.module.topiccollection.service;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.topiccollection.entity.TopicDetailListEntity;

/**
 * What the topic collection page keeps while it is open: the topic id from the intent and the
 * last loaded head. Registered on the page facade under this interface.
 */
public interface TopicCollectionCacheService extends Service2 {

    void setTopicId(String topicId);

    /** The id from the intent; null when the intent had none. */
    String getTopicId();

    void setTopicDetail(TopicDetailListEntity entity);

    /** The last head loaded, or null before the first load succeeds. */
    TopicDetailListEntity getTopicDetail();
}
