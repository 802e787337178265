/*
 * Holds one audio item's public fields: ids and names, counts stored as strings, image strings, a
 * user id and an integer time length.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class AudioNewEntity implements Initable {

    public String audio_id;
    public String audio_name;
    public String likes;
    public String cites;
    public String views;
    public String pic;
    public String nickname;
    public String audio_bss_img;
    public String userid;
    public int audio_timelength;

}
