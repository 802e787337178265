/*
 * Carries the header summary of one audio (a numeric id, names, hash, cover, duration text and
 * start/end range) between Android components as a Parcelable; the Parcel constructor reads the
 * eight fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class AudioHeaderEntity implements Parcelable, Initable {

	public int audio_id;//广告id
	public String author_name;//歌手名
	public String audio_name;//音频名
	public String hash;//	该音频的hash
	public String cover;//封面
	public String duration;//时长
	public int start;//开始时间（毫秒）
	public int end;//结束时间（毫秒）

	public AudioHeaderEntity() {}

	/**
	 * Must mirror writeToParcel field for field, because a change on one side only makes every
	 * later read pick up the wrong value.
	 */
	protected AudioHeaderEntity(Parcel in) {
		// Here audio_id is an int written with writeInt, unlike the String audio_id of
		// AudioEntity.
		audio_id = in.readInt();		//广告id
		author_name = in.readString();	//歌手名
		audio_name = in.readString();	//音频名
		hash = in.readString();	//	该音频的hash
		cover = in.readString();			//封面
		duration = in.readString();		//时长
		start = in.readInt();				//开始时间（毫秒）
		end = in.readInt();				//结束时间（毫秒）
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.audio_id);			//广告id
		dest.writeString(this.author_name);	//歌手名
		dest.writeString(this.audio_name);		//音频名
		dest.writeString(this.hash);		//	该音频的hash
		dest.writeString(this.cover);			//封面
		dest.writeString(this.duration);	//时长
		dest.writeInt(this.start);				//开始时间（毫秒）
		dest.writeInt(this.end);				//结束时间（毫秒）
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android calls createFromParcel to rebuild a header from a Parcel, and newArray to make typed
	 * arrays.
	 */
	public static final Parcelable.Creator<AudioHeaderEntity> CREATOR = new Parcelable.Creator<AudioHeaderEntity>() {
		@Override
		public AudioHeaderEntity createFromParcel(Parcel source) {
			return new AudioHeaderEntity(source);
		}
		
		@Override
		public AudioHeaderEntity[] newArray(int size) {
			return new AudioHeaderEntity[size];
		}
	};
	
}
