package com.zaltatro.collegeshortvideo.module.wish.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;
import java.util.Objects;

/**
 * 许愿标签。The server's label list fills the label fields; wish_title and wish_options are what
 * the user wrote for a wish. A label is its label_id: the label list reloaded holds equal labels.
 */
public class WishEntity implements Parcelable, Initable {

    public String label_id;
    public String label_name;
    /**
     * -1 无标签 1 许愿 2 投票
     */
    public int label_type;
    public String label_color;
    public String action_name;
    public String wish_title;
    /**
     * The two choices of a vote (label_type 2).
     */
    public List<String> wish_options;

    public WishEntity() {
    }

    protected WishEntity(Parcel in) {
        label_id = in.readString();
        label_name = in.readString();
        label_type = in.readInt();
        label_color = in.readString();
        action_name = in.readString();
        wish_title = in.readString();
        wish_options = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label_id);
        dest.writeString(label_name);
        dest.writeInt(label_type);
        dest.writeString(label_color);
        dest.writeString(action_name);
        dest.writeString(wish_title);
        dest.writeStringList(wish_options);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WishEntity && Objects.equals(label_id, ((WishEntity) o).label_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(label_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
}
