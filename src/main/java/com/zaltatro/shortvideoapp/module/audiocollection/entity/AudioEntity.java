/*
 * Holds one audio track record, filled from JSON through Gson (see the SerializedName mapping) and
 * passed between Android components as a Parcelable. Server fields such as nickname, audio_img and
 * the high_start_time/high_end_time range are turned into the display fields author_name, cover,
 * start, end and duration only when transform() is called. isSame matches two records by audio_id
 * or, for local records, by path. getFilenameHash lazily fills filenameHash from filename. The
 * Parcel constructor and writeToParcel walk the fields in one fixed order that both must keep.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.TimeFormatter;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.Md5Util;

public class AudioEntity implements Parcelable, Initable {

	public String audio_id;//广告id
	public int status;//状态：1：拍摄可用，0：拍摄不可用
	
	/**
	 * Gson fills author_name from the JSON key "singer_name"; transform() may later overwrite it
	 * with a non-empty nickname.
	 */
	@SerializedName("singer_name")
	public String author_name;//歌手名
	
	public String audio_name;//音频名
	public String cover;//封面
	public String duration;//时长
	public int start;//开始时间（毫秒）
	public int end;//结束时间（毫秒）
	public String user_audio_id = "";//mix音频ID
	/**
	 * Starts as an empty string rather than null, and getFilenameHash only hashes it when it is
	 * non-empty.
	 */
	public String filename = "";//合并音乐文件的md5
	public String nick_name;//用户昵称
	public String song_name;//歌词名称
	public String img;
	public long kugou_id;//合成用户id
	public long use_users;//使用量
	public String user_audio_duration;//时长
	/**
	 * An empty value here is what getFilenameHash treats as "not yet computed".
	 */
	public String filenameHash = "";//云合成音乐  hash
	public int is_user_audio;//是否是混合音乐：0非混合，1混合
	public int audio_type = 0;//音频类型
	public String chords = "";//和弦
	public String dbeats = "";//节拍
	public String tonality = "";//起调
	public int playDurationMs;//播放时长
	public boolean isPlaying = false;//是否在播放
	public boolean isDownloading = false;//是否在下载
	public String path = "";//本地音频路径
	public AccompanyInfoEntity accompanyInfo;//伴奏信息
	public String lyricPath = "";//歌词路径
	
	public boolean has_singer;//	是否有原唱：true：有，false没有
	public String followId;//作品所歌曲的follow
	public long userid;//用户id
	public String nickname;//	展示的歌手名
	public String school;//	学校名字
	public String audio_img;//展示的音频封面
	public int audio_timelength;//	长度（毫秒）
	public String likes;//	点赞数
	public String views;//	浏览量
	public int cites;//	翻唱量
	public int high_start_time;//	高潮开始时间
	public int high_end_time;//	高潮结束时间
	/**
	 * The default -1 is kept until transform() copies this value into audio_type, replacing that
	 * field's default of 0.
	 */
	public int audio_source = -1;//音频来源，-1为未知
	public int has_accompany;//	是否自带伴奏：1有，0没有
	public String accompany_hash;//该伴奏hash
	public String accompany_url;//	该伴奏URL
	public int is_love;//	是否已收藏该音频0没有收藏 1已收藏
	/**
	 * Private, and read only through getFlag/setFlag and isSameStyle; both the copy constructor
	 * and the Parcel code carry it along.
	 */
	private int flag;
	
	
	/**
	 * Leaves every field at its declared default, e.g. path, chords and lyricPath empty and
	 * audio_source -1.
	 */
	public AudioEntity(){}
	/**
	 * Copies each field by assignment, so object references such as accompanyInfo are shared with
	 * the source record and changes to that object show in both; in must not be null.
	 */
	public AudioEntity(AudioEntity in){
		this.user_audio_id = in.user_audio_id;//mix音频ID
		this.audio_id = in.audio_id;//广告id
		this.status = in.status;//状态：1：拍摄可用，0：拍摄不可用
		this.author_name = in.author_name;//歌手名
		this.audio_name = in.audio_name;//音频名
		this.cover = in.cover;//封面
		this.duration = in.duration;//时长
		this.start = in.start;//开始时间（毫秒）
		this.end = in.end;//结束时间（毫秒）
		this.filename = in.filename;//合并音乐文件的md5
		this.nick_name = in.nick_name;//用户昵称
		this.song_name = in.song_name;//歌词名称
		this.img = in.img;
		this.kugou_id = in.kugou_id;//合成用户id
		this.use_users = in.use_users;//使用量
		this.user_audio_duration = in.user_audio_duration;//时长
		this.filenameHash = in.filenameHash;//云合成音乐  hash
		this.is_user_audio = in.is_user_audio;//是否是混合音乐：0非混合，1混合
		this.audio_type = in.audio_type;//音频类型
		this.chords = in.chords;//和弦
		this.dbeats = in.dbeats;//节拍
		this.tonality = in.tonality;//起调
		this.playDurationMs = in.playDurationMs;//播放时长
		this.isPlaying = in.isPlaying;//是否在播放
		this.isDownloading = in.isDownloading;//是否在下载
		this.path = in.path;//本地音频路径
		this.accompanyInfo = in.accompanyInfo;//伴奏信息
		this.lyricPath = in.lyricPath;//歌词路径
		this.flag = in.flag;
		this.has_singer = in.has_singer;//	是否有原唱：true：有，false没有
		this.followId = in.followId;//作品所歌曲的follow
		this.userid = in.userid;//用户id
		this.nickname = in.nickname;//	展示的歌手名
		this.school = in.school;//	学校名字
		this.audio_img = in.audio_img;
		this.audio_timelength = in.audio_timelength;//	长度（毫秒）
		this.likes = in.likes;//	点赞数
		this.views = in.views;//	浏览量
		this.cites = in.cites;//	翻唱量
		this.high_start_time = in.high_start_time;//	高潮开始时间
		this.high_end_time = in.high_end_time;//	高潮结束时间
		this.audio_source = in.audio_source;
		this.has_accompany = in.has_accompany;//	是否自带伴奏：1有，0没有
		this.accompany_hash = in.accompany_hash;//该伴奏hash
		this.accompany_url = in.accompany_url;//	该伴奏URL
		this.is_love = in.is_love;//	是否已收藏该音频
		this.isLocal = in.isLocal;
	}
	/**
	 * 对部分字段进行转译
	 * 歌手名优先用展示的歌手名，封面缺省用歌手头像，并按高潮区间计算时长
	 */
	public void transform() {

		// A non-empty nickname replaces the Gson-filled author_name; a null or empty nickname
		// keeps it.
		if (!TextUtils.isEmpty(nickname)) {
			author_name = nickname;
		}

		// audio_img falls back to singer_img, and cover always takes the result, so cover can end
		// up null or empty when both are.
		if (TextUtils.isEmpty(audio_img)) {
			audio_img = singer_img;
		}
		cover = audio_img;

		// The playback range becomes the high segment, overwriting any start and end already set.
		start = high_start_time;

		end = high_end_time;
		// Example: high_start_time 30000 and high_end_time 45000 give a duration formatted from
		// 15000 ms, while 0 and 0 make an empty range, so the full audio_timelength is formatted
		// instead.
		if ((end - start) == 0) {
			duration = TimeFormatter.formatDuration(audio_timelength);
		} else {
			duration = TimeFormatter.formatDuration(end - start);
		}

		// With an unknown source, audio_type becomes -1 after this step.
		audio_type = audio_source;
	}


	/**
	 * Returns true when both records have the same non-empty audio_id. Otherwise, if both are
	 * local, it returns true when their paths are equal by TextUtils.equals, where two null paths
	 * count as equal. Records with different non-empty ids still reach the path check, and a null
	 * argument gives false.
	 */
	public boolean isSame(AudioEntity data) {
		boolean result = false;

		if (data != null) {
			if (!TextUtils.isEmpty(this.audio_id) && !TextUtils.isEmpty(data.audio_id) && TextUtils.equals(this.audio_id, data.audio_id)) {
				result = true;
			}
			else if (this.isLocal && data.isLocal && (TextUtils.equals(this.path, data.path))) {
				result = true;
			}
		}

		return result;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 是否和原音同样  节目风格
	 *
	 * @return
	 */
	public boolean isSameStyle() {
		// Only flag values 3 and 4 give true; any other value, including the default 0, gives
		// false.
		return flag == 3 || flag == 4;
	}

	/**
	 * Computes the MD5 of filename once and stores it in filenameHash, so later calls return the
	 * cached value. A hash that is already set, from JSON or a Parcel, is returned unchanged, and
	 * an empty filename leaves filenameHash as it is.
	 */
	public String getFilenameHash(){
		if(!TextUtils.isEmpty(this.filename) && TextUtils.isEmpty(this.filenameHash)){
			this.filenameHash = Md5Util.md5(this.filename);
		}
		return this.filenameHash;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field added or moved on
	 * only one side shifts every later read onto the wrong data.
	 */
	protected AudioEntity(Parcel in) {
		this.audio_id = in.readString();        //广告id
		this.status = in.readInt();                //状态：1：拍摄可用，0：拍摄不可用

		this.author_name = in.readString();    //歌手名
		this.audio_name = in.readString();    //音频名

		this.cover = in.readString();            //封面
		this.duration = in.readString();        //时长
		this.start = in.readInt();                //开始时间（毫秒）
		this.end = in.readInt();                //结束时间（毫秒）
		
		this.user_audio_id = in.readString();        //mix音频ID
		this.filename = in.readString();        //合并音乐文件的md5

		this.nick_name = in.readString();        //用户昵称
		this.song_name = in.readString();        //歌词名称
		this.img = in.readString();
		this.kugou_id = in.readLong();        //合成用户id
		this.use_users = in.readLong();        //使用量
		this.user_audio_duration = in.readString(); //时长
		this.filenameHash = in.readString(); //hash

		this.is_user_audio = in.readInt();    //是否是混合音乐：0非混合，1混合
		this.audio_type = in.readInt();        //音频类型
		this.chords = in.readString();            //和弦
		this.dbeats = in.readString();            //节拍
		this.tonality = in.readString();        //起调

		this.playDurationMs = in.readInt();//播放时长
		this.isPlaying = in.readByte() != 0;//是否在播放
		this.isDownloading = in.readByte() != 0;//是否在下载
		this.path = in.readString();//本地音频路径
		// The nested accompaniment object is rebuilt with its own class loader, and a null written
		// by writeParcelable comes back as null.
		this.accompanyInfo = in.readParcelable(AccompanyInfoEntity.class.getClassLoader());//伴奏信息
		this.lyricPath = in.readString();//歌词路径
		this.flag = in.readInt();
		
		// From has_singer on, the fields follow the same order in writeToParcel.
		this.has_singer = in.readByte() != 0;
		this.followId = in.readString();
		this.userid = in.readLong();
		this.nickname = in.readString();
		this.school = in.readString();
		this.audio_img = in.readString();
		this.audio_timelength = in.readInt();
		this.likes = in.readString();
		this.views = in.readString();
		this.cites = in.readInt();
		this.high_start_time = in.readInt();
		this.high_end_time = in.readInt();
		this.audio_source = in.readInt();
		this.has_accompany = in.readInt();
		this.accompany_hash = in.readString();
		this.accompany_url = in.readString();
		this.is_love = in.readInt();
		this.isLocal = in.readByte()!=0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.audio_id);            //广告id
		dest.writeInt(this.status);                    //状态：1：拍摄可用，0：拍摄不可用

		dest.writeString(this.author_name);        //歌手名
		dest.writeString(this.audio_name);        //音频名

		dest.writeString(this.cover);                //封面
		dest.writeString(this.duration);            //时长
		dest.writeInt(this.start);                    //开始时间（毫秒）
		dest.writeInt(this.end);                    //结束时间（毫秒）


		dest.writeString(this.user_audio_id);        //mix音频ID
		dest.writeString(this.filename);            //合并音乐文件的md5

		dest.writeString(this.nick_name);            //用户昵称
		dest.writeString(this.song_name);            //歌词名称
		dest.writeString(this.img);
		dest.writeLong(this.kugou_id);                //合成用户id
		dest.writeLong(this.use_users);                //使用量
		dest.writeString(this.user_audio_duration);    //时长
		dest.writeString(this.filenameHash);    
		
		dest.writeInt(this.is_user_audio);            //是否是混合音乐：0非混合，1混合
		dest.writeInt(this.audio_type);                //音频类型
		dest.writeString(this.chords);                    //和弦
		dest.writeString(this.dbeats);                    //节拍
		dest.writeString(this.tonality);                //起调

		dest.writeInt(this.playDurationMs);//播放时长毫秒
		dest.writeByte((byte) (this.isPlaying ? 1 : 0));//是否在播放
		dest.writeByte((byte) (this.isDownloading ? 1 : 0));//是否在下载
		dest.writeString(this.path);//本地音频路径
		// The nested Parcelable receives the same write flags.
		dest.writeParcelable(this.accompanyInfo, flags);//伴奏信息
		dest.writeString(this.lyricPath);//歌词路径
		dest.writeInt(this.flag);
		
		dest.writeByte((byte) (this.has_singer ? 1 : 0));
		dest.writeString(this.followId);
		dest.writeLong(this.userid);
		dest.writeString(this.nickname);
		dest.writeString(this.school);
		dest.writeString(this.audio_img);
		dest.writeInt(this.audio_timelength);
		dest.writeString(this.likes);
		dest.writeString(this.views);
		dest.writeInt(this.cites);
		dest.writeInt(this.high_start_time);
		dest.writeInt(this.high_end_time);
		dest.writeInt(this.audio_source);
		dest.writeInt(this.has_accompany);
		dest.writeString(this.accompany_hash);
		dest.writeString(this.accompany_url);
		dest.writeInt(this.is_love);
		dest.writeInt((byte)(this.isLocal?1:0));
	}

	@Override
	public int describeContents() {
		// 0 means the parcelled contents hold no file descriptors.
		return 0;
	}

	/**
	 * Android calls createFromParcel to rebuild a record, which hands off to the protected Parcel
	 * constructor; newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<AudioEntity> CREATOR = new Parcelable.Creator<AudioEntity>() {
		@Override
		public AudioEntity createFromParcel(Parcel source) {
			return new AudioEntity(source);
		}

		@Override
		public AudioEntity[] newArray(int size) {
			return new AudioEntity[size];
		}
	};

	@Override
	public String toString() {
		// Prints only identity, type and range fields, not the whole record.
		return "AudioEntity{" +
				"audio_id='" + audio_id + '\'' +
				", author_name='" + author_name + '\'' +
				", audio_name='" + audio_name + '\'' +
				", cover='" + cover + '\'' +
				", filename='" + filename + '\'' +
				", nick_name='" + nick_name + '\'' +
				", song_name='" + song_name + '\'' +
				", audio_type=" + audio_type +
				", audio_source=" + audio_source +
				", start=" + start +
				", end=" + end +
				'}';
	}
	
	/**
	 * Read only by transform(), as the cover fallback when audio_img is empty.
	 */
	public String singer_img;//	歌手头像
	/**
	 * Only when both records have isLocal set does isSame fall back to comparing paths.
	 */
	public boolean isLocal;
	
}
