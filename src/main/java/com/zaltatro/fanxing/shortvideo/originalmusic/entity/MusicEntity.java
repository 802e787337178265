package com.zaltatro.fanxing.shortvideo.originalmusic.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so adding, removing or retyping fields changes the default one
 * and older serialized instances stop deserializing. Elements put in "at" must be Serializable
 * too, or writing the entity throws NotSerializableException.
 */
public class MusicEntity implements Serializable{

	public int id;
	public String displayname;
	public  String path;//设备路径路径
	public String type;
	public int duration;//设备内歌曲时长
	public int clip_timelength;//设备内拉去截取时长
	public String musicname;//歌名，去掉了歌手名
	public long size;//大小
	public boolean isFirst;
	public String singer = "";//歌手名
	public String album = "";//专辑名
	public String arrangement = ""; //编曲者
	public String image;//歌手图片
	public String lyric = "";//歌词
	public String audio_hash = "";// 标清歌曲 hash 指纹
	public String audio_name = "";// 标清歌曲 名称
	public String audio_bss_bucket = "";// 标清歌曲 bucket
	public String audio_bss_filename = "";// 标清歌曲 file name
	public String audio_bss_img_bucket = "";// 标清歌曲 图片 bucket
	public String audio_bss_img = "";// 标清歌曲 图片 file name
	public long audio_filesize = 0;// 标清歌曲 文件大小
	public int audio_timelength = 0;// 标清歌曲 时间长度
	public int audio_rate = 0;// 标清歌曲 码率
	public String accompany_hash = "";// 伴奏 hash 指纹
	public String accompany_bss_filename = "";// 伴奏 file name
	public long accompany_filesize = 0;// 伴奏 文件大小
	public int accompany_timelength = 0;// 伴奏 时间长度
	public int accompany_rate = 0;// 伴奏 码率
	public List<Object> at;
	public String high_hash = "";// 高清 hash 指纹
	public String high_bss_filename = "";// 高清 file name
	public int high_filesize = 0;// 高清 文件大小
	public int high_timelength = 0;// 高清 时间长度
	public String language = "";//歌曲语言
	public String lyricist_bss_bucket = "";// 歌词bucket
	public String lyricist_bss_filename = "";// 歌词文件名
	public int is_open = 0; //是否已开启验证
	public String area_name = ""; //演出地点
	public String topic_id = ""; //话题ID
	public String topic_title = ""; //话题的name
	/**
	 * Sort key for MusicLetterComparator. Values other than "A" to "Z" or "#" sort last.
	 */
	public String letter;
	public int start_time=-1;
	public int end_time=-1;
	public String filename;
	public String cut_path;
	public String durationShow;
}
