/*
 * Holds one message's id, time, author, video and text fields, with equality and hashing based on
 * msg_id alone, so two instances with the same id count as one in sets and list lookups.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 短酷助手（图文消息）
 */
public class SVMsgPixTxtEntity implements Initable {


    public SVMsgPixTxtEntity() {
    }

    public long msg_id; //消息id
    public long time;
    public long kugou_id;
    public String nick_name = ""; //昵称
    public String video_id = "0"; //视频id
    public String video_cover = ""; //视频封面
    public String title = ""; //标题
    public String desc = ""; //描述
    public String target_video_title="";

    /**
     * Defaults to 4, the tag id that SVMsgEntity maps to SVMsgPicTxtListFragment.
     */
    private int msgTypeId = 4;

    public int getMsgTypeId() {
        return msgTypeId;
    }

    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SVMsgPixTxtEntity)) return false;

        SVMsgPixTxtEntity that = (SVMsgPixTxtEntity) o;

        return msg_id == that.msg_id;

    }

    @Override
    public int hashCode() {
        // XORs the high and low 32-bit halves of the id, the same way as Long.hashCode; for msg_id
        // 1L<<32 the result is 1.
        return (int) (msg_id ^ (msg_id >>> 32));
    }
}
