/*
 * Holds one page of received likes: entries with a time, user fields and a video's id, title and
 * cover, plus a hasNext flag.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

/**
 * 作用：点赞列表(我获赞的)
 */

public class SVMineLikeListEntity implements Initable {

    public List<SVMineLikeEntity> list;
    public boolean hasNext;

    public static class SVMineLikeEntity implements Initable{
        public long time;
        public String img;
        public String title;
        public String nick_name;
        public int user_id;
        public String cover;
        public String video_id;
        public int kugou_id;
    }

}
