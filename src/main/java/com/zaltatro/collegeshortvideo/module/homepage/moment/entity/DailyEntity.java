/*
 * Carries a daily post's id, title, text, pictures and review status, and moves them across a
 * Parcel field by field in a fixed order.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 类描述：日常帖实体
 */

public class DailyEntity implements Parcelable, Initable {

    public String daily_id;
    public String daily_title;

    public String daily_content;
    public List<ImageEntry> picture_file_list;
    /**
     * Review status read by MomentEntity.getPublishStatus and getPublishTime, where 0, 2 and 4
     * show a review label instead of a time.
     */
    public int daily_status;

    public static final Parcelable.Creator<DailyEntity> CREATOR = new Parcelable.Creator<DailyEntity>() {
        @Override
        public DailyEntity createFromParcel(Parcel in) {
            return new DailyEntity(in);
        }

        @Override
        public DailyEntity[] newArray(int size) {
            return new DailyEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.daily_id);
        dest.writeString(this.daily_title);
        dest.writeString(this.daily_content);
        // A null list is written as a marker that createTypedArrayList turns back into null, so an
        // absent picture list stays absent after the round trip.
        dest.writeTypedList(this.picture_file_list);
        dest.writeInt(this.daily_status);
    }

    public DailyEntity() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected DailyEntity(Parcel in) {
        this.daily_id = in.readString();
        this.daily_title = in.readString();
        this.daily_content = in.readString();
        this.picture_file_list = in.createTypedArrayList(ImageEntry.CREATOR);
        this.daily_status = in.readInt();
    }
}
