/*
 * Carries a wish or label post: its label, action, reward and participation data, plus vote
 * options and the chosen option. MomentEntity reads label_type to tell a reward post (1) from a
 * pure vote (2). writeToParcel and the protected constructor write and read the fields in the same
 * order.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：许愿帖,标签帖
 */

public class WishEntity implements Parcelable, Initable {

    public int wish_status;
    public String wish_title;
    public int media_type;
    public String label_id;
    public String label_name;
    /**
     * 1 许愿，红包 2纯投票
     */
    public int label_type;
    public String action_name;
    public String content;
    public int is_action;
    public String label_color;
    public String reward;
    public int join_count;
    public int is_choice;

    /**
     * Vote options; MomentEntity.isSupportChoice needs at least two of them before the item counts
     * as a vote.
     */
    public List<ChoiceEntity> choices;

    /**
     * 选中的选项索引
     */
    public int choice_index = -1;

    public long response_timestamp;

    public static final Creator<WishEntity> CREATOR = new Creator<WishEntity>() {
        @Override
        public WishEntity createFromParcel(Parcel in) {
            return new WishEntity(in);
        }

        @Override
        public WishEntity[] newArray(int size) {
            return new WishEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.wish_status);
        dest.writeString(this.wish_title);
        dest.writeInt(this.media_type);
        dest.writeString(this.label_id);
        dest.writeString(this.label_name);
        dest.writeInt(this.label_type);
        dest.writeString(this.action_name);
        dest.writeString(this.content);
        dest.writeInt(this.is_action);
        dest.writeString(this.label_color);
        dest.writeString(this.reward);
        dest.writeInt(this.join_count);
        dest.writeInt(this.is_choice);
        // choice_index defaults to -1 when no option is chosen and is always written, so that
        // state survives the round trip; it sits before choices, and the constructor follows the
        // same order.
        dest.writeInt(this.choice_index);
        // writeList writes the options in this position; the reading side must stay at the same
        // point in the sequence.
        dest.writeList(this.choices);
        dest.writeLong(this.response_timestamp);
    }

    public WishEntity() {
    }

    protected WishEntity(Parcel in) {
        this.wish_status = in.readInt();
        this.wish_title = in.readString();
        this.media_type = in.readInt();
        this.label_id = in.readString();
        this.label_name = in.readString();
        this.label_type = in.readInt();
        this.action_name = in.readString();
        this.content = in.readString();
        this.is_action = in.readInt();
        this.label_color = in.readString();
        this.reward = in.readString();
        this.join_count = in.readInt();
        this.is_choice = in.readInt();
        this.choice_index = in.readInt();
        // A fresh list is filled by readList, so a null choices list written earlier comes back as
        // an empty list, not null.
        this.choices = new ArrayList<>();
        in.readList(choices, ChoiceEntity.class.getClassLoader());
        this.response_timestamp = in.readLong();
    }
}
