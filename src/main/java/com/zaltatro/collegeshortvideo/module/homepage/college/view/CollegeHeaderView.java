/*
 * Contract for the college header: show a full brand with images, or just a name.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.homepage.college.entity.CollegeBrand;

public interface CollegeHeaderView extends BaseView {
    void showBrand(CollegeBrand collegeBrand);
    void showCollegeName(String collegeName);
}
