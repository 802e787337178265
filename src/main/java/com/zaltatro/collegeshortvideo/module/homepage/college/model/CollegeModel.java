package com.zaltatro.collegeshortvideo.module.homepage.college.model;

/**
 *<数据接口>
 */
public interface CollegeModel {

    void refresh();

    void loadMore();

    void setVisible(boolean visible);

    void setCollege(String collegeName);

    void release();
}
