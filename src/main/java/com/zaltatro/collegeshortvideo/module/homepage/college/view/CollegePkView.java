/*
 * Contract for the college PK list: show items, clear it, or react to a load error.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;

import java.util.List;

public interface CollegePkView extends BaseView {
    void showPkItems(List<PKItemEntity> data);

    void showEmpty();

    void showError(int errorCode, String errorMsg);
}
