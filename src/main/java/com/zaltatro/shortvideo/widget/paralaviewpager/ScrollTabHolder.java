package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.widget.ScrollView;

/**
 * 视差ViewPager：页面与公共头部之间同步滚动位置
 */
public interface ScrollTabHolder {

    /**
     * 切到这一页时，按头部当前已滚动的高度调整页面的滚动位置
     */
    void adjustScroll(int scrollHeight, int headerHeight);

    /**
     * 第 pagePosition 页滚动了
     */
    void onScroll(ScrollView parent, int l, int t, int oldl, int oldt, int pagePosition);
}
