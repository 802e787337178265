/*
 * Carries the two captcha strings between components by parcel; writeToParcel and the parcel
 * constructor must keep the same order, ticket then randstr, or the fields swap.
 */
package com.zaltatro.fanxing.modul.verifycode.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a passed captcha hands back: the ticket and the random string that go with the next
 * request.
 */
public class ThirdVerifyInfo implements Parcelable {

    public String ticket;
    public String randstr;

    public ThirdVerifyInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; either string may come back null.
     */
    protected ThirdVerifyInfo(Parcel in) {
        ticket = in.readString();
        randstr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
        dest.writeString(randstr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ThirdVerifyInfo> CREATOR = new Creator<ThirdVerifyInfo>() {
        @Override
        public ThirdVerifyInfo createFromParcel(Parcel in) {
            return new ThirdVerifyInfo(in);
        }

        @Override
        public ThirdVerifyInfo[] newArray(int size) {
            return new ThirdVerifyInfo[size];
        }
    };
}
