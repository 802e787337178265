/*
 * Holds one PK contest activity: its id, name, school, description, rules, images, status, display
 * colours, start and end time strings, a video count, redirect data, and two lists (PK videos and
 * OpusInfo works). Some fields are public and others are reached through getters and setters, and
 * no accessor copies or checks what it is given. The class is Parcelable, so it can be passed
 * between Android components: writeToParcel flattens the fields in a fixed order, the Parcel
 * constructor reads them back in that same order, and CREATOR is the entry point the framework
 * uses to rebuild it.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：PK 赛大主题实体
 */
public class PKItemEntity implements  Parcelable, Initable {
    private int activity_id;
    private String activity_name;
    public String school;
    private String activity_desc;
    private String activity_rules;
    private String activity_img;
    public String school_activity_img;
    private int activity_status;// 活动状态
    private String activity_rules_color;// 活动规则字段颜色
    public String backgroud_color;// 文字标签的背景色
    public String label_color;// 文字标签的颜色

    private String start_time;
    private String end_time;
    private List<PKVideo> video_list;
    private List<OpusInfo> opus_list;
    public int video_count;
    /**
     * 跳转链接
     */
    public String redirect_url;

    public int redirect_status;

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this entity.
     */
    public List<PKVideo> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<PKVideo> video_list) {
        this.video_list = video_list;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    public String getActivity_rules() {
        return activity_rules;
    }

    public void setActivity_rules(String activity_rules) {
        this.activity_rules = activity_rules;
    }

    public int getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(int activity_status) {
        this.activity_status = activity_status;
    }

    public String getActivity_img() {
        return activity_img;
    }

    public void setActivity_img(String activity_img) {
        this.activity_img = activity_img;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public List<OpusInfo> getOpus_list() {
        return opus_list;
    }

    public void setOpus_list(List<OpusInfo> opus_list) {
        this.opus_list = opus_list;
    }

    public String getActivity_rules_color() {
        return activity_rules_color;
    }

    public void setActivity_rules_color(String activity_rules_color) {
        this.activity_rules_color = activity_rules_color;
    }

    /**
     * Has no fields. It is Serializable so that Parcel.writeList can write each list element as a
     * serialized value.
     */
    public static class PKVideo implements Serializable {
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel needs special handling such as a file
        // descriptor.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest,  int flags) {
        dest.writeInt(this.activity_id);
        dest.writeString(this.activity_name);
        dest.writeString(this.activity_desc);
        dest.writeString(this.activity_rules);
        dest.writeString(this.activity_img);
        dest.writeString(this.school_activity_img);
        dest.writeInt(this.activity_status);
        dest.writeString(this.activity_rules_color);
        dest.writeString(this.backgroud_color);
        dest.writeString(this.label_color);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeInt(this.video_count);
        dest.writeString(this.school);
        dest.writeString(this.redirect_url);
        dest.writeInt(this.redirect_status);
        // A null list is written as length -1. On reading, video_list comes back as an empty
        // ArrayList, while a null opus_list comes back as null from createTypedArrayList.
        dest.writeList(this.video_list);
        // writeTypedList calls OpusInfo's own writeToParcel, so OpusInfo must be Parcelable and
        // must expose the CREATOR used when reading.
        dest.writeTypedList(this.opus_list);
    }

    /**
     * Leaves every field at its Java default: ints are 0, and strings and lists are null.
     */
    public PKItemEntity() {
    }

    /**
     * Called only through CREATOR. Its reads must match writeToParcel one for one, in the same
     * order and with the same types.
     */
    protected PKItemEntity( Parcel in) {
        this.activity_id = in.readInt();
        this.activity_name = in.readString();
        this.activity_desc = in.readString();
        this.activity_rules = in.readString();
        this.activity_img = in.readString();
        this.school_activity_img = in.readString();
        this.activity_status = in.readInt();
        this.activity_rules_color = in.readString();
        this.backgroud_color = in.readString();
        this.label_color = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.video_count = in.readInt();
        this.school = in.readString();
        this.redirect_url = in.readString();
        this.redirect_status = in.readInt();
        // readList fills a list that already exists, so a fresh list has to be created before it
        // is called.
        this.video_list = new ArrayList<PKVideo>();
        in.readList(this.video_list, PKVideo.class.getClassLoader());
        this.opus_list = in.createTypedArrayList(OpusInfo.CREATOR);
    }

    /**
     * Parcelable requires a public static field named CREATOR so the framework can rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<PKItemEntity> CREATOR = new Parcelable.Creator<PKItemEntity>() {
        @Override
        public PKItemEntity createFromParcel( Parcel source) {
            return new PKItemEntity(source);
        }

        @Override
        public PKItemEntity[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new PKItemEntity[size];
        }
    };
}
