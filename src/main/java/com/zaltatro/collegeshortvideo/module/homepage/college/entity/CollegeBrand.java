/*
 * Public-field holder for a college's brand details: banner, badge, name and description.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 *<校园品牌>
 */
public class CollegeBrand implements Initable {
    public String banner;
    public String school_badge;
    public String school;
    public String school_desc;

    public CollegeBrand(String collegeName){
        school = collegeName;
    }

    /**
     * True only when all four fields are empty or null; a brand with any one field set counts as
     * usable.
     */
    public boolean isIllegal(){
        return TextUtils.isEmpty(banner)
                    && TextUtils.isEmpty(school_badge)
                    && TextUtils.isEmpty(school)
                    && TextUtils.isEmpty(school_desc);
    }
}
