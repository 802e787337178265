/*
 * Carries the parameters of a college video list request and lets Android pass them between
 * components as a Parcelable; writeToParcel flattens the four fields and CREATOR rebuilds them
 * through the Parcel constructor.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CollegeVideoRequest implements Parcelable {

    public String college;
    public String lastVideoId;
    public int type;
    public int page;

    public CollegeVideoRequest(String college, String lastVideoId, int type, int page) {
        this.college = college;
        this.lastVideoId = lastVideoId;
        this.type = type;
        this.page = page;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, or values land in
        // the wrong fields.
        dest.writeString(this.college);
        dest.writeString(this.lastVideoId);
        dest.writeInt(this.type);
        dest.writeInt(this.page);
    }

    protected CollegeVideoRequest(Parcel in) {
        this.college = in.readString();
        this.lastVideoId = in.readString();
        this.type = in.readInt();
        this.page = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<CollegeVideoRequest> CREATOR = new Creator<CollegeVideoRequest>() {
        @Override
        public CollegeVideoRequest createFromParcel(Parcel source) {
            return new CollegeVideoRequest(source);
        }

        @Override
        public CollegeVideoRequest[] newArray(int size) {
            return new CollegeVideoRequest[size];
        }
    };
}
