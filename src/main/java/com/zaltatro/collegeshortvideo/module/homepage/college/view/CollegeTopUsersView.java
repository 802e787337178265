/*
 * Contract for the two top-user slots: fill either one with user data or reset it to empty.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.module.homepage.college.entity.TopUser;

import java.util.List;

public interface CollegeTopUsersView extends BaseView {
    void showFirst(List<TopUser> data);

    void showSecond(List<TopUser> data);

    void clearFirst();

    void clearSecond();
}
