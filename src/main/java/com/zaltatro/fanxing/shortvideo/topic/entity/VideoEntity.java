/*
 * Makes a Parcelable subtype of OpusInfo for topic video lists. It adds no fields of its own, so
 * its parcel constructor and writeToParcel just hand off to OpusInfo.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

public class VideoEntity extends OpusInfo {

    /**
     * Android looks this public static CREATOR field up by name when it rebuilds a VideoEntity
     * from a parcel. The two overrides only forward to the helper methods above them.
     */
    public static final Parcelable.Creator<VideoEntity> CREATOR = new Parcelable.Creator<VideoEntity>() {
        public VideoEntity readVideoEntity(Parcel source) {
            return new VideoEntity(source);
        }

        public VideoEntity[] newVideoEntityArray(int size) {
            return new VideoEntity[size];
        }

        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return readVideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return newVideoEntityArray(size);
        }
    };

    public VideoEntity() {
        super();
    }


    public VideoEntity(Parcel in) {
        super(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond what OpusInfo writes, which keeps it in step with the parcel
        // constructor, since that also reads only through super.
        super.writeToParcel(dest, flags);
    }
}
