/*
 * Holds one message entry (id, nickname, content, title) and can travel through an Android Parcel.
 * Equality is by nickname alone, which lets lists of entries treat a repeat sender as already
 * present through contains().
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 作用：消息典型实体，包括赞，评论，关注，合拍音乐人 等
 */
public class MsgContentEntity implements Parcelable,Initable {
    public long msg_id;
    /**
     * String fields start empty for the no-arg constructor; the other two constructors may still
     * store null.
     */
    public String nick_name="";
    public String content="";
    public String title="";

    public MsgContentEntity(){

    }

    public MsgContentEntity(long msg_id,String nick_name,String content,String title){

        this.msg_id=msg_id;
        this.nick_name=nick_name;
        this.content=content;
        this.title=title;
    }

     /**
      * Reads in exactly the order writeToParcel writes: id, nickname, content, title. Changing one
      * side alone misreads every later field.
      */
     protected MsgContentEntity(Parcel in) {
        msg_id = in.readLong();
        nick_name = in.readString();
        content = in.readString();
        title = in.readString();
    }

    public static final Creator<MsgContentEntity> CREATOR = new Creator<MsgContentEntity>() {
        @Override
        public MsgContentEntity createFromParcel(Parcel in) {
            return new MsgContentEntity(in);
        }

        @Override
        public MsgContentEntity[] newArray(int size) {
            return new MsgContentEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msg_id);
        dest.writeString(nick_name);
        dest.writeString(content);
        dest.writeString(title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MsgContentEntity)) return false;

        MsgContentEntity that = (MsgContentEntity) o;

        // Only nick_name is compared, so entries with different msg_id but the same nickname are
        // equal, and two null nicknames count as equal.
        if (nick_name != null ? !nick_name.equals(that.nick_name) : that.nick_name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes nick_name alone to match equals; a null nickname hashes to 0.
        return nick_name != null ? nick_name.hashCode() : 0;
    }
}
