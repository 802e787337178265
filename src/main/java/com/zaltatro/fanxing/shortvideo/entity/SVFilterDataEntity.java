/*
 * Describes one filter: platform identities, an image, a display name, a model string and an
 * android strength value, passed between components through Parcel. The name-only constructor
 * keeps the field defaults for everything else, empty strings and a strength of 0.5. The parcel
 * constructor replaces those defaults with the values it reads.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class SVFilterDataEntity implements Parcelable, Initable {
    private String android_identity = "";//滤镜标识android_identity
    private String img = "";//滤镜img
    private String ios_identity = "";//滤镜标识 ios_identify
    private String name;//滤镜名称
    private float android_strength = 0.5f;//滤镜值
    private String model = "";

    protected SVFilterDataEntity(Parcel in) {
        // Read order must match writeToParcel: android_identity, img, ios_identity, name, then
        // android_strength.
        android_identity = in.readString();
        img = in.readString();
        ios_identity = in.readString();
        name = in.readString();
        android_strength = in.readFloat();
    }

    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the protected
     * constructor.
     */
    public static final Creator<SVFilterDataEntity> CREATOR = new Creator<SVFilterDataEntity>() {
        @Override
        public SVFilterDataEntity createFromParcel(Parcel in) {
            return new SVFilterDataEntity(in);
        }

        @Override
        public SVFilterDataEntity[] newArray(int size) {
            return new SVFilterDataEntity[size];
        }
    };

    public SVFilterDataEntity(String name) {
        this.name = name;
    }

    public String getAndroid_identity() {
        return android_identity;
    }

    public void setAndroid_identity(String android_identity) {
        this.android_identity = android_identity;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIos_identity() {
        return ios_identity;
    }

    public void setIos_identity(String ios_identity) {
        this.ios_identity = ios_identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public float  getAndroid_strength() {
        return android_strength;
    }

    public void setAndroid_strength(float android_strength) {
        this.android_strength = android_strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads these five fields back in this order, so adding a field
        // means changing both methods in step.
        dest.writeString(android_identity);
        dest.writeString(img);
        dest.writeString(ios_identity);
        dest.writeString(name);
        dest.writeFloat(android_strength);
    }
}
