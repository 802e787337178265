/*
 * Describes one song download and, when taskType is 6, the download of that song's accompaniment.
 * The item is a mutable bean that crosses process boundaries as a Parcelable. The song and the
 * accompaniment each keep their own URL, path, status and byte counts. getStatus, setStatus and
 * getPath switch to the accompaniment fields for task type 6, so code that reads a generic status
 * or path gets the file the task is about. The Parcel constructor and writeToParcel must handle
 * the fields in the same order.
 */
package com.zaltatro.fanxing.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song download as DownloadManager2 reports it and SongStore keeps it: the song file, its
 * accompaniment file, their states and progress. Travels in the download-change broadcast.
 */
public class DownloadItem implements Parcelable {
    private String name;
    private String displayName;
    private String singer;
    private String hash;
    private String path;
    private String url;
    /** 0 waiting, 1 finished, 2 downloading, 3 paused, 4 failed, 5 progress update. */
    private int status;
    /** Total bytes of the song file. */
    private int fileSize;
    /** Bytes of the song file downloaded so far. */
    private int downloadedBytes;
    private int duration;
    private int bitRate;
    private String audioId;
    private int audioSource;
    private int multiTrack;
    private long singTime;
    private int singCount;
    private String accompanyHash;
    private String accompanyUrl;
    private String accompanyPath;
    private String accompanyFileName;
    /** Same codes as status, for the accompaniment file. */
    private int accompanyStatus;
    private int accompanyFileSize;
    private int accompanyDownloadedBytes;
    private int accompanyFlag;
    private int fileState;
    /**
     * 6 marks an accompaniment download; its file fields live in the accompany* fields, and
     * getStatus/setStatus/getPath stand for accompanyStatus/accompanyPath.
     */
    private int taskType;
    /** One of DownloadManager2's UPDATE_DATA_* codes (-2 network, -3 file, ...), 0 for none. */
    private int errorCode;
    private String errorMessage;
    private String extra1;
    private String extra2;
    private int highStartTime;
    private int highEndTime;

    /**
     * A new item has null strings and zero numbers, so it starts with status 0 (waiting) and
     * taskType 0, which makes it a song task.
     */
    public DownloadItem() {
    }

    /**
     * Parcel values carry no names, so adding, removing or moving any of these 32 reads without
     * the same change in writeToParcel shifts every later value into the wrong field.
     */
    protected DownloadItem(Parcel in) {
        name = in.readString();
        displayName = in.readString();
        singer = in.readString();
        hash = in.readString();
        path = in.readString();
        url = in.readString();
        // Fields are assigned directly rather than through setStatus, so both status and
        // accompanyStatus come back exactly as written, whatever taskType is read later.
        status = in.readInt();
        fileSize = in.readInt();
        downloadedBytes = in.readInt();
        duration = in.readInt();
        bitRate = in.readInt();
        audioId = in.readString();
        audioSource = in.readInt();
        multiTrack = in.readInt();
        // singTime is the only long field, so it must be read with readLong. Reading it as an int
        // would misalign everything after it.
        singTime = in.readLong();
        singCount = in.readInt();
        accompanyHash = in.readString();
        accompanyUrl = in.readString();
        accompanyPath = in.readString();
        accompanyFileName = in.readString();
        accompanyStatus = in.readInt();
        accompanyFileSize = in.readInt();
        accompanyDownloadedBytes = in.readInt();
        accompanyFlag = in.readInt();
        fileState = in.readInt();
        // taskType travels with the rest of the fields, so an accompaniment item is still type 6
        // after it is rebuilt, and getStatus still points at accompanyStatus.
        taskType = in.readInt();
        errorCode = in.readInt();
        errorMessage = in.readString();
        extra1 = in.readString();
        extra2 = in.readString();
        highStartTime = in.readInt();
        highEndTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(singer);
        dest.writeString(hash);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(fileSize);
        dest.writeInt(downloadedBytes);
        dest.writeInt(duration);
        dest.writeInt(bitRate);
        dest.writeString(audioId);
        dest.writeInt(audioSource);
        dest.writeInt(multiTrack);
        dest.writeLong(singTime);
        dest.writeInt(singCount);
        dest.writeString(accompanyHash);
        dest.writeString(accompanyUrl);
        dest.writeString(accompanyPath);
        dest.writeString(accompanyFileName);
        dest.writeInt(accompanyStatus);
        dest.writeInt(accompanyFileSize);
        dest.writeInt(accompanyDownloadedBytes);
        dest.writeInt(accompanyFlag);
        dest.writeInt(fileState);
        dest.writeInt(taskType);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeInt(highStartTime);
        dest.writeInt(highEndTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the item holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild items from a Parcel, for
     * example from the extras of the download-change broadcast.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return taskType == 6 ? accompanyPath : path;
    }

    /**
     * Unlike getPath, this setter does not switch on taskType and always writes the song path. An
     * accompaniment's path is set through setAccompanyPath.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Any taskType other than 6 reads the song's own status.
     */
    public int getStatus() {
        return taskType == 6 ? accompanyStatus : status;
    }

    public void setStatus(int status) {
        // This is the same switch getStatus uses, so a status written here is the one read back
        // for either kind of task. On a type-6 item, getStatus and getAccompanyStatus return the
        // same value.
        if (taskType == 6) {
            this.accompanyStatus = status;
        } else {
            this.status = status;
        }
    }

    /**
     * The byte counts do not switch on taskType: an accompaniment's sizes are in accompanyFileSize
     * and accompanyDownloadedBytes.
     */
    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getMultiTrack() {
        return multiTrack;
    }

    public void setMultiTrack(int multiTrack) {
        this.multiTrack = multiTrack;
    }

    public void setSingTime(long singTime) {
        this.singTime = singTime;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public String getAccompanyHash() {
        return accompanyHash;
    }

    public void setAccompanyHash(String accompanyHash) {
        this.accompanyHash = accompanyHash;
    }

    public String getAccompanyUrl() {
        return accompanyUrl;
    }

    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public String getAccompanyPath() {
        return accompanyPath;
    }

    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public String getAccompanyFileName() {
        return accompanyFileName;
    }

    public void setAccompanyFileName(String accompanyFileName) {
        this.accompanyFileName = accompanyFileName;
    }

    public int getAccompanyStatus() {
        return accompanyStatus;
    }

    public void setAccompanyStatus(int accompanyStatus) {
        this.accompanyStatus = accompanyStatus;
    }

    public int getAccompanyFileSize() {
        return accompanyFileSize;
    }

    public void setAccompanyFileSize(int accompanyFileSize) {
        this.accompanyFileSize = accompanyFileSize;
    }

    public int getAccompanyDownloadedBytes() {
        return accompanyDownloadedBytes;
    }

    public void setAccompanyDownloadedBytes(int accompanyDownloadedBytes) {
        this.accompanyDownloadedBytes = accompanyDownloadedBytes;
    }

    public void setAccompanyFlag(int accompanyFlag) {
        this.accompanyFlag = accompanyFlag;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public int getTaskType() {
        return taskType;
    }

    /**
     * Changing the task type changes which stored status and path the switching accessors use. No
     * values are copied between the song fields and the accompaniment fields.
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public int getHighStartTime() {
        return highStartTime;
    }

    public void setHighStartTime(int highStartTime) {
        this.highStartTime = highStartTime;
    }

    public int getHighEndTime() {
        return highEndTime;
    }

    public void setHighEndTime(int highEndTime) {
        this.highEndTime = highEndTime;
    }

    @Override
    public String toString() {
        // Prints the raw status and accompanyStatus rather than getStatus, followed by the song's
        // downloaded and total bytes, such as 512/2048, whatever the task type.
        return "DownloadItem{audioId=" + audioId + ", status=" + status + ", accompanyStatus=" + accompanyStatus
                + ", taskType=" + taskType + ", " + downloadedBytes + "/" + fileSize + "}";
    }
}
