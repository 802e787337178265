/*
 * Holds the activity payload of a feed post and carries its one field, recommend_type, across a
 * Parcel.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 类描述：活动实体
 */

public class ActivityEntity implements Parcelable, Initable {

    public int recommend_type;

    public static final Creator<ActivityEntity> CREATOR = new Creator<ActivityEntity>() {
        @Override
        public ActivityEntity createFromParcel(Parcel in) {
            return new ActivityEntity(in);
        }

        @Override
        public ActivityEntity[] newArray(int size) {
            return new ActivityEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back only this one int, so any new field must be written
        // here and read there at the same position.
        dest.writeInt(this.recommend_type);
    }

    public ActivityEntity() {
    }

    protected ActivityEntity(Parcel in) {
        this.recommend_type = in.readInt();
    }
}
