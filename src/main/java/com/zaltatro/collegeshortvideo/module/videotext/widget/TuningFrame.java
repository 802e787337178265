/*
 * Holds a timed frame (start and end time, frame index and bounds) and carries it through an
 * Android Parcel.
 */
package com.zaltatro.collegeshortvideo.module.videotext.widget;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class TuningFrame implements Parcelable{

    /**
     * Compared against timestamps for visibility and multiplied by beatDuration to give
     * milliseconds.
     */
    public float startTime;

    public float endTime;

    public int frameIndex;

    public RectF bounds;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as frameIndex, startTime, endTime, bounds; the Parcel constructor reads them in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frameIndex);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeParcelable(bounds, flags);
    }

    public TuningFrame() {
    }

    protected TuningFrame(Parcel in) {
        frameIndex = in.readInt();
        startTime = in.readFloat();
        endTime = in.readFloat();
        bounds = in.readParcelable(RectF.class.getClassLoader());
    }

    public static final Creator<TuningFrame> CREATOR = new Creator<TuningFrame>() {
        @Override
        public TuningFrame createFromParcel(Parcel source) {
            return new TuningFrame(source);
        }

        @Override
        public TuningFrame[] newArray(int size) {
            return new TuningFrame[size];
        }
    };
}
