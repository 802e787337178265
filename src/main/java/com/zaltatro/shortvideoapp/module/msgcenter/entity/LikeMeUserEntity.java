/*
 * Holds one like or comment message of the message centre as plain fields with getters and
 * setters. The fields are named after the server's JSON keys and carry no logic, so a message is
 * whatever the parser or caller put in.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * A message of the message centre about a like or a comment on one of my videos (msg_type 1:
 * like, 2: comment), or a comment of a comment list. Field names follow the server's JSON.
 */
public class LikeMeUserEntity implements Initable {

    /**
     * offset and timestamp are plain ints that stay 0 until they are set; nothing in this class
     * orders or compares messages by them.
     */
    private int offset;
    private int timestamp;
    /**
     * Every String field stays null until it is set, and the getters return it as stored, so
     * callers must handle null for any key the JSON lacked.
     */
    private String userid;
    private String nickname;
    private String pic;
    private String video_id;
    private String video_title;
    private String video_img;
    /**
     * msg_type defaults to 0, which is neither of the two documented types, when no value arrives.
     */
    private int msg_type;
    private String comment_id;
    private String comment_content;
    /**
     * comment_time is kept as text, apart from the int timestamp; nothing here converts between
     * the two.
     */
    private String comment_time;
    private String comment_pid;
    private String puser;
    private String puser_id;
    private String pcontent;
    private int like_count;
    private boolean is_like;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getComment_pid() {
        return comment_pid;
    }

    public void setComment_pid(String comment_pid) {
        this.comment_pid = comment_pid;
    }

    public String getPuser() {
        return puser;
    }

    public void setPuser(String puser) {
        this.puser = puser;
    }

    /**
     * Unlike the other accessors, this pair drops the underscore of its field name puser_id, while
     * the field itself keeps the JSON key's name.
     */
    public String getPuserId() {
        return puser_id;
    }

    public void setPuserId(String puser_id) {
        this.puser_id = puser_id;
    }

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    /**
     * The getter of is_like puts the is prefix before the field name, which gives isIs_like; the
     * value is false until it is set.
     */
    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }
}
