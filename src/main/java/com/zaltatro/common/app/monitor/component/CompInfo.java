/*
 * Carries one component timing report (key, state, frame rate, dropped frames, interval,
 * wall-clock timestamp, a device string and an open-page flag) across a Parcel. Values go in only
 * through the setters and come out only by parceling. The Parcel constructor must read the fields
 * in the same order and with the same types as writeToParcel writes them, or every later field is
 * misread.
 */
package com.zaltatro.common.app.monitor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class CompInfo implements Parcelable {

    private String compKey;
    private int compState;
    private int fps;
    private int droppedFrame;
    private int interval;
    private long timestamp;
    /**
     * Stays at this default unless setDeviceInfo is called; a Parcel read replaces it with
     * whatever string was written, null included.
     */
    private String deviceInfo = "deviceInfo";
    private int openPage;

    public CompInfo() {

    }

    public void setCompKey(String compKey) {
        this.compKey = compKey;
    }

    public void setCompState(int compState) {
        this.compState = compState;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setDroppedFrame(int droppedFrame) {
        this.droppedFrame = droppedFrame;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOpenPage(int openPage) {
        this.openPage = openPage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, five ints and a long, string, int.
     * Adding or moving a field means changing both methods together.
     */
    protected CompInfo(Parcel in) {
        compKey = in.readString();
        compState = in.readInt();
        fps = in.readInt();
        droppedFrame = in.readInt();
        interval = in.readInt();
        timestamp = in.readLong();
        deviceInfo = in.readString();
        openPage = in.readInt();
    }

    /**
     * Lets the Parcelable framework rebuild a CompInfo through the protected Parcel constructor
     * and size arrays of them.
     */
    public static final Creator<CompInfo> CREATOR = new Creator<CompInfo>() {
        @Override
        public CompInfo createFromParcel(Parcel in) {
            return new CompInfo(in);
        }

        @Override
        public CompInfo[] newArray(int size) {
            return new CompInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(compKey);
        dest.writeInt(compState);
        dest.writeInt(fps);
        dest.writeInt(droppedFrame);
        dest.writeInt(interval);
        dest.writeLong(timestamp);
        dest.writeString(deviceInfo);
        dest.writeInt(openPage);
    }
}
