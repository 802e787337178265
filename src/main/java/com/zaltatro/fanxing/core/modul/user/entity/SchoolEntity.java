/*
 * Holds one entry of a school, province or city list, with an id, names, a description, a pyKey
 * and an isFirst flag, and carries it across Android Parcels. writeToParcel and the Parcel
 * constructor move the seven fields in the same order.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 用于展示学校、省份、城市的实体
 *
 */
public class SchoolEntity implements Parcelable, Initable {
    public int id;
    public String school;
    public String schoolDesc;
    public String city;
    public String province;
    public String pyKey;
    public boolean isFirst;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.school);
        dest.writeString(this.schoolDesc);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.pyKey);
        // The boolean goes out as one byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
    }

    /**
     * Fills only school, schoolDesc and pyKey; id stays 0, city and province stay null, and
     * isFirst stays false.
     */
    public SchoolEntity(String mSchool, String mSchoolDesc, String mKey) {
        this.school = mSchool;
        this.schoolDesc = mSchoolDesc;
        this.pyKey = mKey;
    }

    public SchoolEntity() {
    }

    /**
     * Reads in the write order of writeToParcel; a change to one side must be matched on the
     * other.
     */
    protected SchoolEntity(Parcel in) {
        this.id = in.readInt();
        this.school = in.readString();
        this.schoolDesc = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.pyKey = in.readString();
        this.isFirst = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SchoolEntity> CREATOR = new Parcelable.Creator<SchoolEntity>() {
        public SchoolEntity fromParcel(Parcel parcel) {
            return new SchoolEntity(parcel);
        }

        public SchoolEntity[] createArray(int size) {
            return new SchoolEntity[size];
        }

        @Override
        public SchoolEntity createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public SchoolEntity[] newArray(int size) {
            return createArray(size);
        }
    };
}
