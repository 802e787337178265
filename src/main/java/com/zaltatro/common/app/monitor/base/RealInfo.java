/*
 * Parcelable holder for eight values: flags, three scale factors, a CPU count, a timestamp, an
 * enabled flag and a ratio. writeToParcel and the Parcel constructor must handle the fields in the
 * same order and with the same types, because a Parcel is read back positionally.
 */
package com.zaltatro.common.app.monitor.base;

import android.os.Parcel;
import android.os.Parcelable;

public class RealInfo implements Parcelable {
    public static final Creator<RealInfo> CREATOR = new Creator<RealInfo>() {
        @Override
        public RealInfo createFromParcel(Parcel source) {
            return new RealInfo(source);
        }

        @Override
        public RealInfo[] newArray(int size) {
            return new RealInfo[size];
        }
    };
    private int flags;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    private int cpuCount;
    private long timestamp;
    private boolean enabled;
    private float ratio;

    public RealInfo() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flags);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeFloat(this.scaleZ);
        dest.writeInt(this.cpuCount);
        dest.writeLong(this.timestamp);
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.ratio);
    }

    /**
     * Reads in the exact order of writeToParcel; adding a field means adding it at the same
     * position in both methods.
     */
    protected RealInfo(Parcel in) {
        this.flags = in.readInt();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.scaleZ = in.readFloat();
        this.cpuCount = in.readInt();
        this.timestamp = in.readLong();
        this.enabled = in.readByte() != 0;
        this.ratio = in.readFloat();
    }
}
