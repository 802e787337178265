/*
 * A song record (id, name, hash and singer) that can be passed in a Parcel. writeToParcel and the
 * Parcel constructor must handle the four strings in the same order.
 */
package com.zaltatro.collegeshortvideo.module.distinguishsong;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class TrackSongEntity implements Parcelable, Initable {

    public String scid;  //歌曲id
    public String songname; //歌曲名
    public String hash_128; //歌曲hash
    public String singername;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scid);
        dest.writeString(this.songname);
        dest.writeString(this.hash_128);
        dest.writeString(this.singername);
    }

    public TrackSongEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side would
     * shift the values into the wrong fields.
     */
    protected TrackSongEntity(Parcel in) {
        this.scid = in.readString();
        this.songname = in.readString();
        this.hash_128 = in.readString();
        this.singername = in.readString();
    }

    /**
     * Used by the Parcelable framework to rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<TrackSongEntity> CREATOR = new Parcelable
            .Creator<TrackSongEntity>() {
        @Override
        public TrackSongEntity createFromParcel(Parcel source) {
            return new TrackSongEntity(source);
        }

        @Override
        public TrackSongEntity[] newArray(int size) {
            return new TrackSongEntity[size];
        }
    };
}
