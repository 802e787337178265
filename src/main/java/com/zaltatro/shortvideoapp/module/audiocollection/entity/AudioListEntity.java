/*
 * Wraps one page of OpusInfo items together with a hasNext flag that says whether more data
 * follows. It travels through a Parcel as one byte for the flag, followed by the typed list.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.init.Initable;

public class AudioListEntity implements Parcelable, Initable {

	//是否还有更多数据，true：是
	private boolean hasNext;

	//列表
	private java.util.List<OpusInfo> list;

	public AudioListEntity(boolean hasNext, java.util.List<OpusInfo> list) {
		this.hasNext = hasNext;
		this.list = list;
	}

	/**
	 * Reads the flag byte first and then the list through OpusInfo.CREATOR, matching the write
	 * order; a null list written by writeTypedList comes back as null.
	 */
	protected AudioListEntity(Parcel in) {
		this.hasNext = in.readByte() != 0;
		this.list = in.createTypedArrayList(OpusInfo.CREATOR);
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made by callers change this entity.
	 */
	public java.util.List<OpusInfo> getList() {
		return list;
	}

	public void setList(java.util.List<OpusInfo> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// true is stored as 1 and false as 0, and the Parcel constructor turns any non-zero byte
		// back into true.
		dest.writeByte(this.hasNext ? (byte) 1 : 0);
		dest.writeTypedList(this.list);
	}

	public static final Parcelable.Creator<AudioListEntity> CREATOR = new Parcelable.Creator<AudioListEntity>() {
		@Override
		public AudioListEntity createFromParcel(Parcel source) {
			return new AudioListEntity(source);
		}

		@Override
		public AudioListEntity[] newArray(int size) {
			return new AudioListEntity[size];
		}
	};
}
