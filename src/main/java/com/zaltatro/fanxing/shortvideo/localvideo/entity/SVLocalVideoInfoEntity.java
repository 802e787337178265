/*
 * Holds one local video's id, file path, cover path, duration, size and format-check result, and
 * carries them between screens as a Parcelable. writeToParcel and the Parcel constructor write and
 * read the six fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class SVLocalVideoInfoEntity implements Parcelable,Initable {

    /**
     * 无音频
     */
    public static final int CHECKTYPE_NOAUDIO = 3;
    /**
     * 视频合格
     */
    public static final int CHECKTYPE_OK = 0;

    public int videoId;
    /**
     * The defaults are empty strings, but the field constructor can replace them with null;
     * Parcel's writeString and readString carry null through.
     */
    public String videoPath = "";
    public String videoCoverPath = "";
    /**
     * Milliseconds: the list screen compares this against 5000 for its five-second minimum.
     */
    public long videoDuration;
    public long videoSize;
    /**
     * Stays 0 until a check runs. That equals CHECKTYPE_OK, so an entity that was never checked
     * reads as passing.
     */
    public int videoCheckType;

    public SVLocalVideoInfoEntity() {

    }

    /**
     * Leaves videoCheckType at its default; the scan may pass a null cover path here.
     */
    public SVLocalVideoInfoEntity(int videoId, String videoPath,
            String videoCoverPathpara, long videoDurationpara, long videoSizepara) {
        this.videoId = videoId;
        this.videoPath = videoPath;
        this.videoCoverPath = videoCoverPathpara;
        this.videoDuration = videoDurationpara;
        this.videoSize = videoSizepara;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(videoPath);
        dest.writeString(videoCoverPath);
        dest.writeLong(videoDuration);
        dest.writeLong(videoSize);
        dest.writeInt(videoCheckType);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Swapping two reads or writes would
     * shift every later field.
     */
    protected SVLocalVideoInfoEntity(Parcel in) {
        videoId = in.readInt();
        videoPath = in.readString();
        videoCoverPath = in.readString();
        videoDuration = in.readLong();
        videoSize = in.readLong();
        videoCheckType = in.readInt();
    }

    public static final Creator<SVLocalVideoInfoEntity> CREATOR = new Creator<SVLocalVideoInfoEntity>() {

        @Override
        public SVLocalVideoInfoEntity createFromParcel(Parcel in) {
            return new SVLocalVideoInfoEntity(in);
        }

        @Override
        public SVLocalVideoInfoEntity[] newArray(int size) {
            return new SVLocalVideoInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SVLocalVideoInfoEntity{" +
                "videoId=" + videoId +
                ", videoPath='" + videoPath + '\'' +
                ", videoCoverPath='" + videoCoverPath + '\'' +
                ", videoDuration=" + videoDuration +
                ", videoSize=" + videoSize +
                ", videoCheckType=" + videoCheckType +
                '}';
    }

}
