/*
 * Holds one ranking activity with its name, description, rules, image, status, times, school,
 * gender and a list of OpusInfo entries, exposed through getters and setters. It can pass through
 * a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with the same types, and CREATOR links that constructor to Android's unparceling.
 */
package com.zaltatro.collegeshortvideo.module.rank.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class BGRankItemEntity implements Parcelable, Initable {
    private int activity_id;
    private String activity_name;
    private String activity_desc;
    private String activity_rules;
    private String activity_img;
    private int activity_status;
    private String activity_rules_color;
    private String start_time;
    private String end_time;
    private List<OpusInfo> opus_list;
    /**
     * This list is not written to or read from the Parcel, so a copy rebuilt through CREATOR has
     * video_list null, whatever the original held.
     */
    private List<Object> video_list;
    private String school;
    private int gender;

    /**
     * Leaves every field at its default, 0 for ints and null for strings and lists, until the
     * setters fill them.
     */
    public BGRankItemEntity(){

    }


    @Override
    public int describeContents() {
        // Zero means the contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract: the Parcel constructor reads the same sequence. Adding,
        // removing or reordering a field here needs the identical change there, or later values
        // are read from the wrong slots.
        dest.writeInt(this.activity_id);
        dest.writeString(this.activity_name);
        dest.writeString(this.activity_desc);
        dest.writeString(this.activity_rules);
        dest.writeString(this.activity_img);
        dest.writeInt(this.activity_status);
        dest.writeString(this.activity_rules_color);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        // Each OpusInfo writes itself. A null list is recorded as length -1, so it comes back as
        // null rather than as an empty list.
        dest.writeTypedList(this.opus_list);
        dest.writeString(this.school);
        dest.writeInt(this.gender);
    }


    /**
     * In the shown code, only CREATOR calls this constructor. It reads the fields back in exactly
     * the order writeToParcel wrote them.
     */
    protected BGRankItemEntity(Parcel in) {
        this.activity_id = in.readInt();
        this.activity_name = in.readString();
        this.activity_desc = in.readString();
        this.activity_rules = in.readString();
        this.activity_img = in.readString();
        this.activity_status = in.readInt();
        this.activity_rules_color = in.readString();
        this.start_time = in.readString();
        this.end_time = in.readString();
        // OpusInfo.CREATOR rebuilds each element, so it must match how OpusInfo writes itself.
        this.opus_list = in.createTypedArrayList(OpusInfo.CREATOR);
        this.school = in.readString();
        this.gender = in.readInt();
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR. newArray only allocates an array of nulls.
     */
    public static final Creator<BGRankItemEntity> CREATOR = new Creator<BGRankItemEntity>() {
        @Override
        public BGRankItemEntity createFromParcel(Parcel source) {
            return new BGRankItemEntity(source);
        }

        @Override
        public BGRankItemEntity[] newArray(int size) {
            return new BGRankItemEntity[size];
        }
    };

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

    public List<Object> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<Object> video_list) {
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
        // Stores the caller's list itself, so later changes to that list show through
        // getOpus_list.
        this.opus_list = opus_list;
    }

    public String getActivity_rules_color() {
        return activity_rules_color;
    }

    public void setActivity_rules_color(String activity_rules_color) {
        this.activity_rules_color = activity_rules_color;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
