package com.zaltatro.collegeshortvideo.module.homepage.college.model;

/**
 *<加载回调>
 */
public interface CollegeLoadCallback {

    void onSuccess(int i);
    void onFailure(int i, int code);
    void onEmpty(int i);
}
