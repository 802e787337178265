/*
 * Parcelable summary of frame metrics: total, janky and frozen frame counts, average frame rate,
 * jank rate, and a list of per-frame entries. writeToParcel and the Parcel constructor must keep
 * the same field order and types. Each per-frame entry is a nested Parcelable holding a frame id
 * and an array of times, parceled through its own CREATOR.
 */
package com.zaltatro.common.app.monitor.component.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MetricsEntity implements Parcelable {
    private int totalFrames;
    private int jankyFrames;
    private int frozenFrames;
    private float averageFps;
    private float jankRate;

    private List<FMetricEntity> frameMetrics;

    public static final Creator<MetricsEntity> CREATOR = new Creator<MetricsEntity>() {
        @Override
        public MetricsEntity createFromParcel(Parcel in) {
            return new MetricsEntity(in);
        }

        @Override
        public MetricsEntity[] newArray(int size) {
            return new MetricsEntity[size];
        }
    };

    public MetricsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalFrames);
        dest.writeInt(jankyFrames);
        dest.writeInt(frozenFrames);
        dest.writeFloat(averageFps);
        dest.writeFloat(jankRate);
        // Android writes a null list as a -1 length, and createTypedArrayList then gives null
        // back. An empty list comes back as an empty list.
        dest.writeTypedList(frameMetrics);
    }

    /**
     * One frame's id and its time values; parceled inside MetricsEntity's list.
     */
    static class FMetricEntity implements Parcelable {

        public int frameId;
        public long[] frameTimes;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(frameId);
            // A null array is written as -1 and read back as null by createLongArray.
            dest.writeLongArray(frameTimes);
        }

        public static final Creator<FMetricEntity> CREATOR = new Creator<FMetricEntity>() {
            @Override
            public FMetricEntity createFromParcel(Parcel in) {
                return new FMetricEntity(in);
            }

            @Override
            public FMetricEntity[] newArray(int size) {
                return new FMetricEntity[size];
            }
        };

        public FMetricEntity() {
        }

        protected FMetricEntity(Parcel in) {
            frameId = in.readInt();
            frameTimes = in.createLongArray();
        }
    }

    /**
     * Mirrors writeToParcel: three ints, two floats, then the typed list read through
     * FMetricEntity.CREATOR.
     */
    protected MetricsEntity(Parcel in) {
        totalFrames = in.readInt();
        jankyFrames = in.readInt();
        frozenFrames = in.readInt();
        averageFps = in.readFloat();
        jankRate = in.readFloat();
        frameMetrics = in.createTypedArrayList(FMetricEntity.CREATOR);
    }

}
