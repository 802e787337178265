/*
 * Holds a singer's public id, name and image; singerLetter starts as an empty string, while the
 * other strings start null.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 歌手信息
 */
public class Singer implements Initable {
    public int id;
    public String name;
    public String singerLetter = "";
    public String img;

}
