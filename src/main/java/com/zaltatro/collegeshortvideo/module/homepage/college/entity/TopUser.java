/*
 * Public-field holder for one ranked user; RankModel overwrites ranking by list position.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 *<TopUser数据Bean>
 */
public class TopUser implements Initable {
    public int ranking;
    public int userid;
    public String nickname;
    public String pic;
}
