/*
 * Carries a topic's id, title, mark, participant count and list of TopicEntity.AudioInfo items,
 * and can move them through a Parcel. Values come in either through the five-argument constructor
 * or through CREATOR, which calls the protected parcel constructor, and getters are the only way
 * to read them. writeToParcel and the parcel constructor must agree on one field order: three
 * strings, an int, then a typed list.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

@Deprecated
public class VideoTopicExtraInfoEntity implements Parcelable, Initable {

    public static final Creator<VideoTopicExtraInfoEntity> CREATOR = new Creator<VideoTopicExtraInfoEntity>() {
        public VideoTopicExtraInfoEntity readVideoTopicExtraInfo(Parcel source) {
            return new VideoTopicExtraInfoEntity(source);
        }

        public VideoTopicExtraInfoEntity[] newVideoTopicExtraInfoArray(int size) {
            return new VideoTopicExtraInfoEntity[size];
        }

        @Override
        public VideoTopicExtraInfoEntity createFromParcel(Parcel source) {
            return readVideoTopicExtraInfo(source);
        }

        @Override
        public VideoTopicExtraInfoEntity[] newArray(int size) {
            return newVideoTopicExtraInfoArray(size);
        }
    };

    /**
     * The empty-string defaults never survive construction, because both constructors assign every
     * field. A null passed in, or a null written to the parcel, therefore stays null.
     */
    private String id = "";
    private String title = "";
    private String mark = "";
    private int participants;
    private List<TopicEntity.AudioInfo> audioInfoList;

    /**
     * Reads in exactly the order writeToParcel writes. Reordering or adding a field on one side
     * only would shift every later read.
     */
    protected VideoTopicExtraInfoEntity(Parcel source) {
        this.id = source.readString();
        this.title = source.readString();
        this.mark = source.readString();
        this.participants = source.readInt();
        // A list written as null comes back as null, and an empty list comes back as an empty
        // ArrayList.
        this.audioInfoList = source.createTypedArrayList(TopicEntity.AudioInfo.CREATOR);
    }

    /**
     * Stores the list reference it is given, not a copy, so later changes the caller makes to that
     * list show through getAudioInfoList.
     */
    public VideoTopicExtraInfoEntity(String id, String title, String mark, int participants, List<TopicEntity.AudioInfo> audioInfoList) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.participants = participants;
        this.audioInfoList = audioInfoList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }

    public List<TopicEntity.AudioInfo> getAudioInfoList() {
        return audioInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mark);
        dest.writeInt(this.participants);
        dest.writeTypedList(this.audioInfoList);
    }
}
