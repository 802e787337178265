/*
 * Enumerates the main bottom tabs, each with a tab index, icon resource, name resource and
 * fragment class. OPENRECORD has -1 values and a null class, so getTabClass returns null for it.
 * Indices run 0 to 3 and skip it, so NOTIFICATION and MINE have indices one below their ordinals.
 * Every icon resource is -1.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.fanxing.shortvideo.player.ui.EmptyFragment;

public enum MainTab {
    PLAYER(0, -1, R.string.sm, HomePageFragment.class),
    CATEGORY(1, -1, R.string.sb, MainCategoryFragment.class),
    /**
     * Placeholder without a fragment; its index, icon and name are all -1.
     */
    OPENRECORD(-1, -1, -1, null),
    NOTIFICATION(2, -1, R.string.sk, EmptyFragment.class),
    MINE(3, -1, R.string.sh, SVMineHomeNestScrollFragment.class);

    private int resIcon;
    private int resName;
    private int index;
    private Class<?> clz;

    MainTab(int index, int resIcon, int resName, Class<?> clz) {
        this.index = index;
        this.resIcon = resIcon;
        this.resName = resName;
        this.clz = clz;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Enum constants are single shared instances, so this setter and the other two change the
     * value for every user in the process.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getResourceIcon() {
        return resIcon;
    }

    public int getResourceName() {
        return resName;
    }

    public void setResourceName(int resourceName) {
        this.resName = resourceName;
    }

    public Class<?> getTabClass() {
        return this.clz;
    }

    public void setTabClass(Class<?> clz) {
        this.clz = clz;
    }

}
