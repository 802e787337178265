/*
 * Plain mutable holder for one set of filter choices: a range, a grade, a single label and a
 * gender value, with no logic of its own.
 */
package com.zaltatro.collegeshortvideo.module.homepage.discovery.filter;

import com.zaltatro.collegeshortvideo.module.homepage.discovery.ui.SearchFilterDialog;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;

public class FilterCondition {
    public SearchFilterDialog.Range range;
    public SearchFilterDialog.Grade grade;
    public UserLabelEntity label;
    public int gender;
}
