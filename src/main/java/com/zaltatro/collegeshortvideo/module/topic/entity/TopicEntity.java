/*
 * Holds one topic's fields so it can be passed between Android components as a Parcelable.
 * Identity rests on topic_id alone: equals and hashCode ignore every other field, so list lookups
 * such as contains match entities built from just an id. writeToParcel and the Parcel constructor
 * write and read the same ten values in the same order, which is what lets CREATOR rebuild an
 * equal copy.
 */
package com.zaltatro.collegeshortvideo.module.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.Collections;
import java.util.List;

public class TopicEntity implements Parcelable,Initable{

    private String topic_id;
    private String topic_title;
    private String topic_desc;
    private int topic_total;
    private int topic_type;
    private long userid;
    private String nickname;
    private String pic;
    private int is_attention;

    /**
     * Starts as the shared immutable empty list, so adding to it before calling setOpusList throws
     * UnsupportedOperationException; an entity read from a Parcel gets the list built by
     * createTypedArrayList instead.
     */
    private List<OpusInfo>  opusList = Collections.emptyList();

    public TopicEntity(){
    }

    /**
     * Sets only the id and leaves the other fields null or zero, which is enough for equals and
     * hashCode.
     */
    public TopicEntity(String topicId){
        topic_id = topicId;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public String getTopic_desc() {
        return topic_desc;
    }

    public void setTopic_desc(String topic_desc) {
        this.topic_desc = topic_desc;
    }

    public int getTopic_total() {
        return topic_total;
    }

    public void setTopic_total(int topic_total) {
        this.topic_total = topic_total;
    }

    public int getTopic_type() {
        return topic_type;
    }

    public void setTopic_type(int topic_type) {
        this.topic_type = topic_type;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


    public List<OpusInfo> getOpusList() {
        return opusList;
    }

    public void setOpusList(List<OpusInfo> opusList) {
        this.opusList = opusList;
    }

    /**
     * True only when the raw flag is exactly 1; the default 0 or any other value reads as false.
     */
    public boolean isAttention() {
        return is_attention == 1;
    }

    /**
     * Compares ids only and treats two null ids as equal. Entities with id "12" but different
     * titles are equal, while a null id never equals a non-null one.
     */
    @Override
    public boolean equals(Object o){
        if (!(o instanceof TopicEntity)) {
            return false;
        }
        String otherId = ((TopicEntity) o).topic_id;
        return topic_id == null ? otherId == null : topic_id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return topic_id == null ? 0 : topic_id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries values without names, so the field order here must match the Parcel
     * constructor exactly; a new field has to go in the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topic_id);
        dest.writeString(this.topic_title);
        dest.writeString(this.topic_desc);
        dest.writeInt(this.topic_total);
        dest.writeInt(this.topic_type);
        dest.writeLong(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.pic);
        dest.writeInt(this.is_attention);
        dest.writeTypedList(this.opusList);
    }

    protected TopicEntity(Parcel in) {
        this.topic_id = in.readString();
        this.topic_title = in.readString();
        this.topic_desc = in.readString();
        this.topic_total = in.readInt();
        this.topic_type = in.readInt();
        this.userid = in.readLong();
        this.nickname = in.readString();
        this.pic = in.readString();
        this.is_attention = in.readInt();
        this.opusList = in.createTypedArrayList(OpusInfo.CREATOR);
    }

    public static final Creator<TopicEntity> CREATOR = new Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel source) {
            return new TopicEntity(source);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };
}
