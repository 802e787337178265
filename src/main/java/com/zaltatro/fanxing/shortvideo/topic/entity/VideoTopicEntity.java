/*
 * A topic in the topic list: id, title, description text, participant count and a few of its
 * videos, read only through getters; fields never filled stay null, or zero for participants.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 话题列表中的一个话题：标题、简介、参与人数和它下面的几条视频
 */
public class VideoTopicEntity implements Initable {
    private String id;
    private String title;
    private String mark;
    private int participants;
    private List<VideoEntity> videos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }
}
