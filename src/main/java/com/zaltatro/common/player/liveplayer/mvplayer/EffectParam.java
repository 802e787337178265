/*
 * Holds one effect as a type, a start time and an end time, plus an index that is set separately
 * and defaults to 0. Instances can be sent through an Android Parcel and copied with clone.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The constructor leaves mIndex at 0, so callers that need an index must call setmIndex
 * afterwards.
 */
public class EffectParam implements Parcelable, Cloneable{

    int mEffectType;

    int mStartTime;

    int mEndTime;

    int mIndex;

    public EffectParam(int effectType, int startTime, int endTime) {
        this.mEffectType = effectType;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getmEffectType() {
        return mEffectType;
    }

    public void setmEffectType(int mEffectType) {
        this.mEffectType = mEffectType;
    }

    public int getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(int mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    @Override
    public String toString() {
        return "EffectParam{" +
                "mEffectType=" + mEffectType +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mIndex=" + mIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four ints in a fixed order: type, start, end, index; the Parcel constructor reads
     * them back in exactly this order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mEffectType);
        dest.writeInt(this.mStartTime);
        dest.writeInt(this.mEndTime);
        dest.writeInt(this.mIndex);
    }

    /**
     * Used only by CREATOR; it reads the ints in the same order that writeToParcel wrote them.
     */
    protected EffectParam(Parcel in) {
        this.mEffectType = in.readInt();
        this.mStartTime = in.readInt();
        this.mEndTime = in.readInt();
        this.mIndex = in.readInt();
    }

    public static final Parcelable.Creator<EffectParam> CREATOR = new Parcelable.Creator<EffectParam>() {
        @Override
        public EffectParam createFromParcel(Parcel source) {
            return new EffectParam(source);
        }

        @Override
        public EffectParam[] newArray(int size) {
            return new EffectParam[size];
        }
    };

    /**
     * Object.clone copies every field, and all four are ints, so the copy can be changed without
     * affecting the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectParam segment = (EffectParam) super.clone();
        return segment;
    }
}
