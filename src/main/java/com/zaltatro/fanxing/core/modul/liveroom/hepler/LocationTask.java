/*
 * Declares shared location types: a static slot for the last known location, a Parcelable
 * LocationInfo holding coordinates and place names, and a listener that receives either an error
 * code or a located result. writeToParcel and the CREATOR's readFromParcel must keep the same
 * field order (latitude, longitude, city, district, address), because a Parcel reads values back
 * by position.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取定位信息的通用接口
 */
public abstract class LocationTask {
    /**
     * Static and mutable, so every user of the class shares one value; it stays null until some
     * code assigns it, so readers must check for null.
     */
    public static LocationInfo lastLocation = null;

    public static class LocationInfo implements Parcelable {
        public double latitude;
        public double longitude;
        public String city;
        public String district;
        public String address;

        @Override
        public int describeContents() {
            // Zero means the parcel carries no special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
            dest.writeString(this.city);
            dest.writeString(this.district);
            dest.writeString(this.address);
        }

        public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
            @Override
            public LocationInfo createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public LocationInfo[] newArray(int size) {
                return createArray(size);
            }

            // Reads fields in exactly the order writeToParcel wrote them; adding or moving a field
            // means changing both methods together.
            public LocationInfo readFromParcel(Parcel in) {
                LocationInfo info = new LocationInfo();
                info.latitude = in.readDouble();
                info.longitude = in.readDouble();
                info.city = in.readString();
                info.district = in.readString();
                info.address = in.readString();
                return info;
            }

            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects from newArray.
            public LocationInfo[] createArray(int size) {
                return new LocationInfo[size];
            }
        };
    }

    public interface LocationListener {
        public void onError(int error);

        public void onLocation(LocationInfo locationInfo, int locationType);
    }

}
