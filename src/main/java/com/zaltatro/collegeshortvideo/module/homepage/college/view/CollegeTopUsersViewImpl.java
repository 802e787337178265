/*
 * Drives two TopUserSlot instances in the host's header. Each is built with its own container id
 * and its own background, rank and default-head images. Both slots start empty. Each show or clear
 * call goes to one slot and leaves the other unchanged.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.view;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.TopUser;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;

import java.util.List;

public class CollegeTopUsersViewImpl implements CollegeTopUsersView {
    private TopUserSlot firstSlot;
    private TopUserSlot secondSlot;

    public CollegeTopUsersViewImpl(CollegeHost context) {
        firstSlot = new TopUserSlot(context,R.id.awe, R.drawable.a5, R.drawable.a6,R.drawable.a9g,R.drawable.a9j);
        secondSlot = new TopUserSlot(context,R.id.awd, R.drawable.a8, R.drawable.a9,R.drawable.a9h,R.drawable.a9k);
        firstSlot.showEmptySlot();
        secondSlot.showEmptySlot();
    }

    @Override
    public void showFirst(List<TopUser> data) {
        firstSlot.bind(data);
    }

    @Override
    public void showSecond(List<TopUser> data) {
        secondSlot.bind(data);
    }

    @Override
    public void clearFirst() {
        firstSlot.showEmptySlot();
    }

    @Override
    public void clearSecond() {
        secondSlot.showEmptySlot();
    }

}
