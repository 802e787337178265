/*
 * Extends FileSegment with removed, damaged, reversed and accompaniment flags plus a speed value,
 * and carries them through Parcel after the parent's fields. reverse builds a new segment of the
 * same length that starts where this one ends. The parcel constructor reads the extra fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.player.liveplayer.mvplayer.FileSegment;

/**
 * 描述录像文件
 */
public class RecordFileSegment extends FileSegment implements Cloneable {
    private boolean isRemoved;

    /**
     * 是否损坏的文件， 是true，还有问题
     */
    private boolean isDamaged = false;
    /**
     * 是否已翻转 true 翻转后的?
     */
    private boolean isReversed;
    /**
     * Stays Integer.MIN_VALUE until setSpeed is called, and that value is parceled as it is.
     */
    private int speed = Integer.MIN_VALUE;

    /**
     * 是否开启伴奏
     */
    private boolean isOpenAccompany;


    public void setDamaged(boolean damaged) {
        isDamaged = damaged;
    }

    public boolean isDamaged() {
        return isDamaged;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public boolean isReversed() {
        return isReversed;
    }

    public final int getDuration() {
        // Span in ms taken from the parent's startms and endms, cast from long to int.
        return (int) (endms - startms);
    }

    protected RecordFileSegment(Parcel in) {
        super(in);
        // Must match writeToParcel: removed, reversed, damaged, accompany, then speed, with each
        // flag stored as one byte.
        isRemoved = in.readByte() != 0;
        isReversed = in.readByte() != 0;
        isDamaged = in.readByte() != 0;
        isOpenAccompany = in.readByte() != 0;
        speed = in.readInt();
    }

    public static final Parcelable.Creator<RecordFileSegment> CREATOR = new Parcelable.Creator<RecordFileSegment>() {
        @Override
        public RecordFileSegment createFromParcel(Parcel in) {
            return new RecordFileSegment(in);
        }

        @Override
        public RecordFileSegment[] newArray(int size) {
            return new RecordFileSegment[size];
        }
    };

    public RecordFileSegment(String path) {
        super(path);
    }

    public String getPath() {
        return path;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public boolean isOpenAccompany() {
        return isOpenAccompany;
    }

    public void setOpenAccompany(boolean openAccompany) {
        isOpenAccompany = openAccompany;
    }

    public RecordFileSegment(String path, boolean accompany, long startMs, long endMs) {
        super(path, accompany, startMs, endMs);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * 处理视频时间翻转
     */
    public final RecordFileSegment reverse() {
        // Example: startms 1000 and endms 4000 give a new segment from 4000 to 7000 with the same
        // 3000 ms length; path and accompany pass through.
        RecordFileSegment f =  new RecordFileSegment(path, accompany, endms, endms + (endms - startms));
        f.setRemoved(isRemoved());
        // Only the removed flag is copied and the reversed flag is flipped; damaged, accompany and
        // speed start at their field defaults.
        f.setReversed(!isReversed());
        return f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that super(in) in the parcel constructor reads them before the
        // extra bytes.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRemoved ? 1 : 0));
        dest.writeByte((byte) (isReversed ? 1 : 0));
        dest.writeByte((byte) (isDamaged ? 1 : 0));
        dest.writeByte((byte) (isOpenAccompany ? 1 : 0));
        dest.writeInt(speed);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (RecordFileSegment) super.clone();
    }
}
