/*
 * Holds recording length bounds in both seconds and milliseconds, with value equality, hashing and
 * Parcel support over all four fields. The two-argument constructor derives the millisecond values
 * from the seconds. The setters and the no-argument constructor leave each of the four fields
 * independent.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 录制视频时长限制
 */
public class SvRecordTimeLimit implements Parcelable, Initable {

    private int mMin;
    private int mMinMs;
    private int mMax;
    private int mMaxMs;

    public SvRecordTimeLimit() {
    }

    public SvRecordTimeLimit(int min,int max){
        this.mMin = min;
        // Example: min 5 and max 15 give mMinMs 5000 and mMaxMs 15000; the int multiplication
        // overflows above 2147483 seconds.
        this.mMinMs = min*1000;
        this.mMax = max;
        this.mMaxMs = max*1000;
    }

    public int getMax() {
        return mMax;
    }

    public int getMin() {
        return mMin;
    }

    public int getMinMs() {
        return mMinMs;
    }

    public int getMaxMs() {
        return mMaxMs;
    }

    /**
     * Changes only mMin and leaves mMinMs at its old value, so the seconds and ms pair must be set
     * together to stay consistent.
     */
    public void setMin(int min) {
        mMin = min;
    }

    public void setMinMs(int minMs) {
        mMinMs = minMs;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setMaxMs(int maxMs) {
        mMaxMs = maxMs;
    }

    @Override
    public boolean equals(Object obj) {
        if(this==obj) {
            return true;
        }
        if(obj==null || !(obj instanceof  SvRecordTimeLimit)) {
            return false;
        }
        // Equal only when all four fields match, so bounds set through mismatched setters differ
        // from ones built by the two-argument constructor.
        SvRecordTimeLimit sli = (SvRecordTimeLimit) obj;
        return this.mMin == sli.mMin && this.mMinMs == sli.mMinMs && this.mMax == sli.mMax
                && this.mMaxMs == sli.mMaxMs;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields in the same order with factor 31, so equal objects hash
        // alike.
        int result = mMin;
        result = 31 * result + mMinMs;
        result = 31 * result + mMax;
        result = 31 * result + mMaxMs;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMin);
        dest.writeInt(mMinMs);
        dest.writeInt(mMax);
        dest.writeInt(mMaxMs);
    }
    protected SvRecordTimeLimit(Parcel in) {

        // Reads in the same order writeToParcel writes: mMin, mMinMs, mMax, mMaxMs.
        this.mMin = in.readInt();
        this.mMinMs = in.readInt();
        this.mMax = in.readInt();
        this.mMaxMs = in.readInt();
    }

    public static final Creator<SvRecordTimeLimit> CREATOR = new Creator<SvRecordTimeLimit>() {
        @Override
        public SvRecordTimeLimit createFromParcel(Parcel source) {
            return new SvRecordTimeLimit(source);
        }

        @Override
        public SvRecordTimeLimit[] newArray(int size) {
            return new SvRecordTimeLimit[size];
        }
    };
    /**
     * Equal to the ms values that an instance built with (5, 15) holds.
     */
    public static final int MIN_LIMIT = 5000;
    public static final int MAX_LIMIT = 15000;
}
