/*
 * Holds one sub-category (id, name and icon) and carries it between components as a Parcelable.
 * Equality and hash code depend only on the id, so lists and sets treat two entries with the same
 * id as one, even when their name or icon differ.
 */
package com.zaltatro.fanxing.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * One video sub-category of the catalog: its id, name and icon. Two entries are the same
 * category when their ids match.
 */
public class SVCategorySubEntity implements Initable, Parcelable {

    public int id;
    public String name = "";
    public String ico = "";

    public SVCategorySubEntity() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. Changing one order without the other
     * swaps name and icon.
     */
    protected SVCategorySubEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ico = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ico);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVCategorySubEntity> CREATOR = new Creator<SVCategorySubEntity>() {
        @Override
        public SVCategorySubEntity createFromParcel(Parcel in) {
            return new SVCategorySubEntity(in);
        }

        @Override
        public SVCategorySubEntity[] newArray(int size) {
            return new SVCategorySubEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SVCategorySubEntity && ((SVCategorySubEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals.
        return id;
    }
}
