/*
 * Section ids for the college page; each model returns one from getType and reports it through its
 * load callback.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.common;

/**
 * 用于页面占位区域
 */

public class CollegePlaceholder {
    public static final int BRAND_TYPE = 2;// 品牌
    public static final int LANDMARK_TYPE = 4;// 地标
    public static final int RANK_TYPE = 3;// 榜单
    public static final int MOMENT_TYPE = 8;// 动态流
    public static final int PK_TYPE = 7;// pk活动
}
