/*
 * Groups user labels under a category with a name and an icon, and carries the group across
 * Android Parcels. The public constructor starts with an empty list that addHobby appends to; a
 * Parcel rebuilds the name, icon and list in the order writeToParcel wrote them.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签
 *
 */
public class LabelCategoryEntity implements Parcelable, Initable {
    private String name;
    private String icon;
    private List<UserLabelEntity> details;

    public LabelCategoryEntity(String name, String icon) {
        this.name = name;
        this.icon = icon;
        // The list must exist before addHobby is called, because addHobby adds to it without a
        // null check; an ArrayList keeps insertion order and accepts duplicates.
        this.details = new ArrayList<UserLabelEntity>();
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the live list, so adding to it has the same effect as addHobby.
     */
    public List<UserLabelEntity> getDetails() {
        return details;
    }

    public void addHobby(UserLabelEntity userHobbyEntity) {
        details.add(userHobbyEntity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeTypedList(this.details);
    }

    protected LabelCategoryEntity(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        // createTypedArrayList rebuilds each element with UserLabelEntity.CREATOR and must mirror
        // the writeTypedList call in writeToParcel.
        this.details = in.createTypedArrayList(UserLabelEntity.CREATOR);
    }

    public static final Parcelable.Creator<LabelCategoryEntity> CREATOR = new Parcelable.Creator<LabelCategoryEntity>() {
        public LabelCategoryEntity fromParcel(Parcel parcel) {
            return new LabelCategoryEntity(parcel);
        }

        public LabelCategoryEntity[] createArray(int size) {
            return new LabelCategoryEntity[size];
        }

        @Override
        public LabelCategoryEntity createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public LabelCategoryEntity[] newArray(int size) {
            return createArray(size);
        }
    };
}
