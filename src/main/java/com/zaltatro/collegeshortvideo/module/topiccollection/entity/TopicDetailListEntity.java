package com.zaltatro.collegeshortvideo.module.topiccollection.entity;

import org.json.JSONObject;

/**
 * Head of a topic collection page: title, originator, participant count, intro, link and cover.
 * The field names are the server's keys.
 */
public class TopicDetailListEntity {

    private String topic_id;
    private String title;
    /** Nickname of the user who started the topic; empty for topics the app set up. */
    private String originator;
    /** kugou id of the originator; 0 or less when there is none. */
    private long kugou_id;
    private int participants;
    /** Intro text; may hold literal "\n" pairs that the header turns into line breaks. */
    private String mark;
    private String link;
    private String img;

    /**
     * Reads the keys above from a JSON object; missing keys give empty strings and zeros. A null
     * object gives null.
     */
    public static TopicDetailListEntity fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TopicDetailListEntity entity = new TopicDetailListEntity();
        entity.topic_id = json.optString("topic_id");
        entity.title = json.optString("title");
        entity.originator = json.optString("originator");
        entity.kugou_id = json.optLong("kugou_id");
        entity.participants = json.optInt("participants");
        entity.mark = json.optString("mark");
        entity.link = json.optString("link");
        entity.img = json.optString("img");
        return entity;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public void setKugou_id(long kugou_id) {
        this.kugou_id = kugou_id;
    }

    public int getParticipants() {
        return participants;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
