/*
 * Holds one moment: its id, type and status fields, whether it is local, the text, publish time
 * and images, the publisher's details, like and comment counts, a wish entity and the liked target
 * user. The constructor fixes isLocal and gives a non-null image list. Callers set every other
 * field afterwards.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeBean;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class Moment implements Initable {
    /** 一条moment记录的标识*/
    public String momentId;
    /**
     * Stays 0 until a caller sets another type code.
     */
    public int type = 0;

    public int momentStatus;
    /** 是否是本地消息*/
    public boolean isLocal;
    /** 发布状态*/
    public int publishStatus;
    /** 正文内容*/
    public String title;
    /** 发布时间*/
    public TimeBean timeBean = null;
    /** 图片列表*/
    public List<ImageEntry> images;

    /** 发布者的信息*/
    public int masterStatus;
    public int uid;
    public String userName;
    public String pic;
    public String school;

    /** 点赞数目及点赞状态*/
    public boolean isLike;
    public int likes;
    public int comments;
    /** 心愿的内容*/
    public WishEntity wishEntity;
    /** 灵感的title*/
    public String content;
    //被点赞的目标用户
    public long target_userid;
    public String target_nickname;

    public Moment(boolean isLocal) {
        this.isLocal = isLocal;
        // Starts empty with room for nine entries, so callers can add images without a null check;
        // the capacity does not limit the list size.
        this.images = new ArrayList<ImageEntry>(9);
    }


    @Override
    public String toString() {
        // Returns an empty string unless DebugLog.debug is set, so logging a Moment prints nothing
        // otherwise. In debug it lists most fields but leaves out type, wishEntity, content and
        // the target fields.
        if (!DebugLog.debug) return "";
        return "Moment{" +
                "momentId='" + momentId + '\'' +
                ", momentStatus=" + momentStatus +
                ", isLocal=" + isLocal +
                ", publishStatus=" + publishStatus +
                ", title='" + title + '\'' +
                ", timeBean=" + timeBean +
                ", images=" + images +
                ", masterStatus=" + masterStatus +
                ", uid=" + uid +
                ", userName='" + userName + '\'' +
                ", pic='" + pic + '\'' +
                ", school='" + school + '\'' +
                ", likes=" + likes +
                ", comments=" + comments +
                ", isLike=" + isLike +
                '}';
    }
}
