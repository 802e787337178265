/*
 * Describes a feed label by type code, id, name and picture URL. Predicates test the type against
 * the constants, and Parcel support lets the label pass between components.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class ShortVideoLabel implements Parcelable, Initable {
    /*类型 1热门作品 2关注作品 3最新作品 4同城作品 5按日期取数据*/
    public static final int TYPE_HOT = 1;
    public static final int TYPE_FOCUS = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_CITY = 4;
    public static final int TYPE_DAY_MV = 5;
    public static final int TYPE_SUB_CATEGORY_MV = 6; //子分类MV
    private int type;//类型 1热门作品 2关注作品 3最新作品 4同城作品
    private int id;
    private String name = "";
    private String picUrl = "";

    /**
     * Each is* method compares type with one constant, so at most one of them returns true for a
     * given label.
     */
    public boolean isSubCategoryMv() {
        return type == TYPE_SUB_CATEGORY_MV;
    }

    public boolean isDayMv() {
        return type == TYPE_DAY_MV;
    }

    public boolean isHotMv() {
        return type == TYPE_HOT;
    }

    public boolean isFocusMv() {
        return type == TYPE_FOCUS;
    }

    public boolean isNewsMv() {
        return type == TYPE_NEWS;
    }

    public boolean isCityMv() {
        return type == TYPE_CITY;
    }

    /**
     * Leaves type at 0, which matches none of the constants, so every is* predicate returns false
     * until setType is called.
     */
    public ShortVideoLabel() {

    }

    /**
     * id stays 0 and picUrl keeps its field initializer.
     */
    public ShortVideoLabel(int type, String name) {
        this.type = type;
        this.name = name;
    }

    protected ShortVideoLabel(Parcel in) {
        // Reads type, id, name and picUrl in the order writeToParcel writes them; changing one
        // side alone misaligns every later field.
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        picUrl = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(picUrl);
    }

    public static final Creator<ShortVideoLabel> CREATOR = new Creator<ShortVideoLabel>() {
        @Override
        public ShortVideoLabel createFromParcel(Parcel in) {
            return new ShortVideoLabel(in);
        }

        @Override
        public ShortVideoLabel[] newArray(int size) {
            return new ShortVideoLabel[size];
        }
    };
}
