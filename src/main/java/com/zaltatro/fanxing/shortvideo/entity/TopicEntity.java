/*
 * A topic carried between screens as a Parcelable. TopicEntity and its nested AudioInfo each write
 * their fields to a Parcel in a fixed order, and read them back in the same order through their
 * Parcel constructors and CREATORs. Both classes also implement Initable.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 发布时可选的话题。audios 不为空时，只有使用其中一首歌作为背景音乐才能参与该话题
 */
public class TopicEntity implements Parcelable, Initable {

    private String id;
    private String title;
    private String mark;
    /**
     * May be null, since writeTypedList and createTypedArrayList pass a null list through a parcel
     * as null.
     */
    private List<AudioInfo> audios;

    public TopicEntity() {
    }

    public TopicEntity(String id, String title, String mark, List<AudioInfo> audios) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.audios = audios;
    }

    /**
     * Reads id, title, mark and then audios, which is exactly the order writeToParcel writes them;
     * changing one order without the other would put values into the wrong fields.
     */
    protected TopicEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        audios = in.createTypedArrayList(AudioInfo.CREATOR);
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

    public List<AudioInfo> getAudios() {
        return audios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mark);
        // Each entry is written by AudioInfo.writeToParcel and read back by AudioInfo.CREATOR in
        // the Parcel constructor.
        dest.writeTypedList(audios);
    }

    /**
     * Android uses this static field to rebuild a TopicEntity from a parcel, and to make typed
     * arrays of it.
     */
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

    /**
     * 话题指定的歌曲，audio_id 与 hash 都相同才算同一首
     */
    public static class AudioInfo implements Parcelable, Initable {
        /**
         * Public fields with no accessors; a caller compares them directly.
         */
        public int audio_id;
        public String hash;

        public AudioInfo() {
        }

        public AudioInfo(int audio_id, String hash) {
            this.audio_id = audio_id;
            this.hash = hash;
        }

        /**
         * Reads the int and then the string, the same order that writeToParcel writes them.
         */
        protected AudioInfo(Parcel in) {
            audio_id = in.readInt();
            hash = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(audio_id);
            dest.writeString(hash);
        }

        public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }
}
