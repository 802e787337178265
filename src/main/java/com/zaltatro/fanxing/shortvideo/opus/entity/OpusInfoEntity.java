/*
 * A Parcelable work entity that adds an integer type, one of the three OPUS_TYPE constants here,
 * to the player's opus info. It writes the parent's fields first and appends the type after them.
 */
package com.zaltatro.fanxing.shortvideo.opus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

public class OpusInfoEntity extends OpusInfo {

    public static final int OPUS_TYPE_VIDEO = 1;
    public static final int OPUS_TYPE_CLIMAX = 2; // 高潮
    public static final int OPUS_TYPE_MV = 3; // 音乐MV

    public int type;

    protected OpusInfoEntity(Parcel in) {
        super(in);
        // The type must be read after the parent's fields, mirroring writeToParcel. In any other
        // order every value would come from the wrong offset.
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
    }

    /**
     * The Parcelable contract needs this creator so the framework can rebuild this subclass,
     * including its type, from a Parcel.
     */
    public static final Parcelable.Creator<OpusInfoEntity> CREATOR = new Parcelable.Creator<OpusInfoEntity>() {

        @Override
        public OpusInfoEntity createFromParcel(Parcel in) {

            return new OpusInfoEntity(in);
        }

        @Override
        public OpusInfoEntity[] newArray(int size) {
            return new OpusInfoEntity[size];
        }
    };
}
