package com.zaltatro.college.kugouim.entities;

/**
 * The IM assistant's greeting for a new conversation: a text and an intro video (hash, thumb,
 * title), sent at time.
 */
public class UserInfo2 {

    private String text;
    private String title;
    private String thumb;
    private String videoHash;
    private long time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideoHash() {
        return videoHash;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
