/*
 * Carries one accompaniment track's text fields plus its download state, and lets the object cross
 * Android component boundaries as a Parcelable. writeToParcel flattens the fields in a fixed
 * order, and the CREATOR rebuilds an instance through the Parcel constructor, which must read them
 * back in that same order. Most fields are private behind getters and setters, while path, source,
 * isDownloading and url are public and set directly.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class AccompanyInfoEntity implements Parcelable, Initable {
    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an
     * instance and newArray to size typed arrays, whose slots start null.
     */
    public static final Parcelable.Creator<AccompanyInfoEntity> CREATOR = new Parcelable.Creator<AccompanyInfoEntity>() {
        public AccompanyInfoEntity createFromParcel(Parcel paramAnonymousParcel) {
            return new AccompanyInfoEntity(paramAnonymousParcel);
        }

        public AccompanyInfoEntity[] newArray(int paramAnonymousInt) {
            return new AccompanyInfoEntity[paramAnonymousInt];
        }
    };
    private String author_name;
    private String audio_name;
    private String audio_id;
    private String hash_flac;
    private String hash_320;
    private String hash_128;
    private String hash;
    private String realHash;
    public String path;
    public int source;
    /**
     * Starts false and travels through the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean isDownloading = false;
    public String url;

    public AccompanyInfoEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: eight strings, the download
     * byte, path, the source int, then url. Moving or adding a field on one side without the other
     * shifts every later read; for example, a missing byte read would make path start at the wrong
     * position.
     */
    protected AccompanyInfoEntity(Parcel in) {
        this.author_name = in.readString();
        this.audio_name = in.readString();
        this.audio_id = in.readString();
        this.hash_flac = in.readString();
        this.hash_320 = in.readString();
        this.hash_128 = in.readString();
        this.hash = in.readString();
        this.realHash = in.readString();
        // Any nonzero byte reads as true.
        this.isDownloading = in.readByte() != 0;
        this.path = in.readString();
        this.source = in.readInt();
        this.url = in.readString();
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public void setHash_flac(String hash_flac) {
        this.hash_flac = hash_flac;
    }

    public void setHash_320(String hash_320) {
        this.hash_320 = hash_320;
    }

    public void setHash_128(String hash_128) {
        this.hash_128 = hash_128;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getHash_flac() {
        return hash_flac;
    }

    public String getHash_320() {
        return hash_320;
    }

    public String getHash_128() {
        return hash_128;
    }

    public String getHash() {
        return hash;
    }

    public String getRealHash() {
        return realHash;
    }

    public void setRealHash(String realHash) {
        this.realHash = realHash;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout, so keep it in step with the Parcel constructor.
        dest.writeString(this.author_name);
        dest.writeString(this.audio_name);
        dest.writeString(this.audio_id);
        dest.writeString(this.hash_flac);
        dest.writeString(this.hash_320);
        dest.writeString(this.hash_128);
        dest.writeString(this.hash);
        dest.writeString(this.realHash);
        dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
        dest.writeInt(this.source);
        dest.writeString(this.url);
    }
}
