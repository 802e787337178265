/*
 * Parcelable wrapper for a list of window name strings. The list is the only state, written with
 * writeStringList and read back with createStringArrayList, so a null list is returned as null.
 */
package com.zaltatro.common.app.monitor.component.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MetricsWindowNames implements Parcelable {

    List<String> names;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
    }

    public static final Creator<MetricsWindowNames> CREATOR = new Creator<MetricsWindowNames>() {
        @Override
        public MetricsWindowNames createFromParcel(Parcel in) {
            return new MetricsWindowNames(in);
        }

        @Override
        public MetricsWindowNames[] newArray(int size) {
            return new MetricsWindowNames[size];
        }
    };

    public MetricsWindowNames() {
    }

    protected MetricsWindowNames(Parcel in) {
        names = in.createStringArrayList();
    }
}
