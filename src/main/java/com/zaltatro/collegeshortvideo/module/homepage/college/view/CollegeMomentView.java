/*
 * Contract for the college moment feed: show a list of moments or an error.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;

import java.util.List;

public interface CollegeMomentView extends BaseView {
    void showMoments(List<MomentEntity> moments);

    void showError(int errorCode, String errorMsg);
}
