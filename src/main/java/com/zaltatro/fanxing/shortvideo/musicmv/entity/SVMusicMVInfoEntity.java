/*
 * One row of the music MV list, held in public fields with no logic. The list screen turns
 * audio_id into a string when a row is tapped.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 音乐 MV 列表中的一首歌：歌曲信息和用它拍摄的视频数
 */
public class SVMusicMVInfoEntity implements Initable {
    public long audio_id;
    public String song_name;
    public String author_name;
    public String cover;
    /**
     * 使用这首歌的视频数
     */
    public long videos;
}
