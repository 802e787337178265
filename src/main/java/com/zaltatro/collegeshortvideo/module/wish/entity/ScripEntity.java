package com.zaltatro.collegeshortvideo.module.wish.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 小纸条: a note another user sent to the owner of a wish.
 */
public class ScripEntity implements Initable {
    public long userid;
    public String nickname;
    public String pic;
    public int gender;
    public String school;
    public String grade;
    public String profession;
    public int master_status;
    public String apply_content;
    /**
     * 1 已通过
     */
    public int apply_status;
}
