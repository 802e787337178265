/*
 * Describes one media file by its path, an accompany flag and a start and end time in
 * milliseconds. It can be sent through a Parcel, and it can check that the file exists as a
 * regular file of at least 10240 bytes.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.init.Initable;

import java.io.File;

public class FileSegment implements Parcelable, Initable, Cloneable {
    public String path;
    public boolean accompany;
    public long startms;
    public long endms;
    public static final int MEDIA_AUDIO = 0;
    public static final int MEDIA_VIDEO = 1;
    /**
     * Smallest accepted file size in bytes: 10 * 1024 = 10240.
     */
    private static final int VALIDATE_SIZE = 10 * 1024;

    /**
     * The isAudio argument is stored in the accompany field.
     */
    public FileSegment(String path, boolean isAudio, long startms, long endms) {
        this.path = path;
        this.accompany = isAudio;
        this.startms = startms;
        this.endms = endms;
    }

    /**
     * Path-only form: accompany is false and both times are 0.
     */
    public FileSegment(String path) {
        this.path = path;
        accompany = false;
        startms = 0;
        endms = 0;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; the boolean comes back from a single
     * byte, where any non-zero value means true.
     */
    protected FileSegment(Parcel in) {
        path = in.readString();
        accompany = in.readByte() != 0;
        startms = in.readLong();
        endms = in.readLong();
    }

    public static final Creator<FileSegment> CREATOR = new Creator<FileSegment>() {
        @Override
        public FileSegment createFromParcel(Parcel in) {
            return new FileSegment(in);
        }

        @Override
        public FileSegment[] newArray(int size) {
            return new FileSegment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // A boolean is written as one byte, 1 or 0, to match the read in the Parcel constructor.
        dest.writeByte((byte) (accompany ? 1 : 0));
        dest.writeLong(startms);
        dest.writeLong(endms);
    }

    /**
     * This is a shallow copy; the path String is shared, and the other fields are primitives.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        FileSegment segment = (FileSegment) super.clone();
        return segment;
    }

    /**
     * Returns true when the path is missing, is not a regular file such as a directory, or is
     * under 10240 bytes; a 10239-byte file is invalid and a 10240-byte file is valid.
     */
    public boolean isFileSizeInvalid() {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return true;
        }
        long len = file.length();
        FxLogger.debug("licx","isFileSizeInvalid: " + len);
        return len < VALIDATE_SIZE;
    }
}
