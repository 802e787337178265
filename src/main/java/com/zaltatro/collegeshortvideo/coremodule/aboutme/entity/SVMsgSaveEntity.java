/*
 * Groups a user's offline message summaries by kind (likes, comments, follows and costar) under
 * one kugouId, and can pass through an Android Parcel. Each kind is an SVOfflineMsgEntity that its
 * getter creates lazily, so callers always get a non-null object to update. The Parcel methods
 * move the raw fields in the fixed order likes, comments, focus, costar.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 作用：暴露给外界处理的 消息剥离后的实体，持久化对象
 */

public class SVMsgSaveEntity implements Parcelable, Initable {

    public long kugouId;

    //点赞
    private SVOfflineMsgEntity likes;
    //评论
    private SVOfflineMsgEntity comments;
    //关注
    private SVOfflineMsgEntity focus;
    //合拍音乐人
    private SVOfflineMsgEntity costar;

    public SVMsgSaveEntity(long kugouId) {
        this.kugouId = kugouId;
    }

    /**
     * Creates and keeps an empty entity on the first call, so later calls return the same instance
     * and changes made through it persist in this object.
     */
    public SVOfflineMsgEntity getLikes() {
        if (likes == null) {
            likes = new SVOfflineMsgEntity();
        }
        return likes;
    }

    public SVOfflineMsgEntity getComments() {
        if (comments == null) {
            comments = new SVOfflineMsgEntity();
        }
        return comments;
    }

    public SVOfflineMsgEntity getFocus() {
        if (focus == null) {
            focus = new SVOfflineMsgEntity();
        }
        return focus;
    }

    public SVOfflineMsgEntity getCostar() {
        if (costar == null) {
            costar = new SVOfflineMsgEntity();
        }
        return costar;
    }

    protected SVMsgSaveEntity(Parcel in) {
        kugouId = in.readLong();
        // A field that was null when written comes back null here; the getters then replace it
        // with a fresh empty entity on demand.
        likes = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        comments = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        focus = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        costar = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
    }

    public static final Creator<SVMsgSaveEntity> CREATOR = new Creator<SVMsgSaveEntity>() {
        @Override
        public SVMsgSaveEntity createFromParcel(Parcel in) {
            return new SVMsgSaveEntity(in);
        }

        @Override
        public SVMsgSaveEntity[] newArray(int size) {
            return new SVMsgSaveEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeParcelable(likes,flags);
        dest.writeParcelable(comments,flags);
        dest.writeParcelable(focus,flags);
        dest.writeParcelable(costar,flags);
    }

    @Override
    public String toString() {
        // Returns the JSON text that JsonUtil produces for this object.
        return JsonUtil.toJson(this);
    }
}
