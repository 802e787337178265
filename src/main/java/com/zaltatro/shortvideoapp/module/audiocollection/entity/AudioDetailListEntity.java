/*
 * Wraps one AudioEntity and one AudioListEntity so both can cross an Intent or Bundle as a single
 * Parcelable. The Parcel constructor reads the two fields in the order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * An audio with a page of the videos that use it, handed to the audio screens in one Parcelable.
 */
public class AudioDetailListEntity implements Parcelable, Initable {

    /**
     * Either field may be null; writeParcelable and readParcelable carry null through.
     */
    private AudioEntity audio;
    private AudioListEntity list;

    public AudioDetailListEntity(AudioEntity audio, AudioListEntity list) {
        this.audio = audio;
        this.list = list;
    }

    protected AudioDetailListEntity(Parcel in) {
        // Each field is read with its own class loader so the nested Parcelable classes resolve.
        // The order must match writeToParcel: audio first, then list.
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        list = in.readParcelable(AudioListEntity.class.getClassLoader());
    }

    public AudioEntity getAudio() {
        return audio;
    }

    public AudioListEntity getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes would break the Parcel constructor, which reads in this order.
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(list, flags);
    }

    public static final Creator<AudioDetailListEntity> CREATOR = new Creator<AudioDetailListEntity>() {
        @Override
        public AudioDetailListEntity createFromParcel(Parcel in) {
            return new AudioDetailListEntity(in);
        }

        @Override
        public AudioDetailListEntity[] newArray(int size) {
            return new AudioDetailListEntity[size];
        }
    };
}
