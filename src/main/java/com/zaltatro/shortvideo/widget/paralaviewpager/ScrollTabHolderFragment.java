/*
 * Abstract fragment page that keeps a ScrollTabHolder, set from outside, in a protected field for
 * subclasses; the two ScrollTabHolder methods it implements are left to subclasses.
 */
package com.zaltatro.shortvideo.widget.paralaviewpager;

import android.support.v4.app.Fragment;

/**
 * 视差ViewPager中的一页；滚动时通知宿主设置的 ScrollTabHolder
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    public ScrollTabHolder getScrollTabHolder() {
        return mScrollTabHolder;
    }
}
