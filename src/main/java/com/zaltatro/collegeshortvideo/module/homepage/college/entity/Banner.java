/*
 * Public-field data holder for a banner entry, pairing a user's profile and ranking with a video's
 * title, id and preview images.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class Banner implements Initable {
    public int gender;
    public String nickname;
    public String pic;
    public int ranking;
    public int userid;
    public int master_status;
    public String video_bss_img;
    public String video_bss_gif;
    public String video_title;
    public String video_id;

    /**
     * Builds a banner that carries only an image URL; every other field keeps its Java default.
     */
    public Banner(String url){
        video_bss_img = url;
    }
}
