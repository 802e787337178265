package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;

import java.util.List;

/**
 * Landmark strip; isMyCollege is passed through to the adapter.
 */
public interface CollegeLandmarkView extends BaseView {
    void showLandmarks(List<LandMarkEntity> landMarks, boolean isMyCollege);

    void showEmpty();

    void showLoading();
}
