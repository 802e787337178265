/*
 * Data holder with two public strings, banner and url, both null until filled.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * 明星计划广告：横幅图片和点击打开的网页
 */
public class StarPlan implements Initable {
    public String banner;
    public String url;
}
