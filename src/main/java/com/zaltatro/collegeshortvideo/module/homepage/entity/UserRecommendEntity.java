/*
 * Mutable holder for one recommended user: a numeric id, three strings that start empty rather
 * than null, and a follow flag that starts false.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 推荐用户：头像、昵称、签名和是否已关注
 */
public class UserRecommendEntity implements Initable {
    private long user_id;
    /**
     * Because of the empty defaults, a field that is never set reads as an empty string, not null;
     * a setter can still store null.
     */
    private String nick_name = "";
    private String img = "";
    private String sign = "";
    private boolean follow;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * Changes only this object's flag; nothing here sends the change anywhere.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
