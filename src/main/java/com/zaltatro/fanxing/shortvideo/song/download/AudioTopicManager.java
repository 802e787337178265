package com.zaltatro.fanxing.shortvideo.song.download;

import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;

/**
 * Keeps the topic the user chose songs for, so a recording started later from the song pages
 * joins that topic. Cleared when the song page for the topic closes.
 */
public class AudioTopicManager {

    private volatile VideoTopicExtraInfoEntity lastTopic;

    private AudioTopicManager() {
    }

    private static class Holder {
        private static final AudioTopicManager INSTANCE = new AudioTopicManager();
    }

    public static AudioTopicManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setTopic(VideoTopicExtraInfoEntity topic) {
        this.lastTopic = topic;
    }

    /**
     * The topic kept by setTopic, or null.
     */
    public VideoTopicExtraInfoEntity getLastTopic() {
        return lastTopic;
    }
}
