/*
 * Holds the header of a user-made mixed audio (its id, file name, singer and song names, image,
 * user id, use count and filenameHash) and passes it between Android components as a Parcelable.
 * Unlike AudioEntity, filenameHash is carried exactly as given and is never derived from filename.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.init.Initable;

public class UserAudioHeaderEntity implements Parcelable, Initable {

	public String user_audio_id;//	音频id
	public String filename;//		合并音频ID
	public String nick_name;//		歌手名
	public String song_name;//		歌名
	public String img;//				歌曲海报
	public long kugou_id;//			用户id
	public long use_users;//			该音频被合成使用总次数
	public String filenameHash;//云合成音乐  hash
	
	/**
	 * Leaves every string null and both counters at 0.
	 */
	public UserAudioHeaderEntity() {}

	/**
	 * Reads five strings, then the two longs kugou_id and use_users, then filenameHash, the same
	 * order writeToParcel uses; changing only one side misreads every field after the change.
	 */
	protected UserAudioHeaderEntity(Parcel in) {
		this.user_audio_id = in.readString();
		this.filename = in.readString();
		this.nick_name = in.readString();
		this.song_name = in.readString();
		this.img = in.readString();
		this.kugou_id = in.readLong();
		this.use_users = in.readLong();
		this.filenameHash = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.user_audio_id);
		dest.writeString(this.filename);
		dest.writeString(this.nick_name);
		dest.writeString(this.song_name);
		dest.writeString(this.img);
		dest.writeLong(this.kugou_id);
		dest.writeLong(this.use_users);
		dest.writeString(this.filenameHash);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android uses createFromParcel to rebuild a header through the protected Parcel constructor,
	 * and newArray for typed arrays.
	 */
	public static final Parcelable.Creator<UserAudioHeaderEntity> CREATOR = new Parcelable.Creator<UserAudioHeaderEntity>() {
		@Override
		public UserAudioHeaderEntity createFromParcel(Parcel source) {
			return new UserAudioHeaderEntity(source);
		}
		
		@Override
		public UserAudioHeaderEntity[] newArray(int size) {
			return new UserAudioHeaderEntity[size];
		}
	};
	
}
