/*
 * Holds one ranked video entry: video id, title, image strings, uploader nickname, picture, vote
 * count, ranking text, user id, master status and school, all as public fields. It implements
 * Parcelable by writing all eleven fields in a fixed order that the Parcel constructor reads back,
 * with CREATOR linking the two.
 */
package com.zaltatro.collegeshortvideo.module.rank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class BGRankVideoEntity implements Parcelable, Initable {
    public String video_id;
    public String video_title;
    public String video_bss_img;
    public String video_bss_gif;
    public String nickname;
    public int god_votes;
    public String ranking;
    public long userid;
    public String pic;
    public int master_status;
    public String school;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types here must mirror the Parcel constructor. userid is the only long, so it
        // must stay writeLong on this side and readLong on the other.
        dest.writeString(this.video_id);
        dest.writeString(this.video_title);
        dest.writeString(this.video_bss_img);
        dest.writeString(this.video_bss_gif);
        dest.writeString(this.nickname);
        dest.writeInt(this.god_votes);
        dest.writeString(this.ranking);
        dest.writeLong(this.userid);
        dest.writeString(this.pic);
        dest.writeInt(this.master_status);
        dest.writeString(this.school);
    }

    /**
     * Leaves every field at 0 or null so that other code can fill the public fields.
     */
    public BGRankVideoEntity() {
    }

    protected BGRankVideoEntity(Parcel in) {
        this.video_id = in.readString();
        this.video_title = in.readString();
        this.video_bss_img = in.readString();
        this.video_bss_gif = in.readString();
        this.nickname = in.readString();
        this.god_votes = in.readInt();
        this.ranking = in.readString();
        this.userid = in.readLong();
        this.pic = in.readString();
        this.master_status = in.readInt();
        this.school = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild entries from a Parcel. newArray returns an
     * array of nulls.
     */
    public static final Creator<BGRankVideoEntity> CREATOR = new Creator<BGRankVideoEntity>() {
        @Override
        public BGRankVideoEntity createFromParcel(Parcel source) {
            return new BGRankVideoEntity(source);
        }

        @Override
        public BGRankVideoEntity[] newArray(int size) {
            return new BGRankVideoEntity[size];
        }
    };
}
