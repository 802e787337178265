/*
 * Wraps another PagerAdapter so a ViewPager can scroll through its pages without end. It reports a
 * large page count and maps each virtual position back to the wrapped adapter through
 * getRealPosition. Item creation, destruction, update and state calls are then forwarded to the
 * wrapped adapter.
 */
package com.zaltatro.collegeshortvideo.module.homepage.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

    private PagerAdapter pagerAdapter;
    private View primaryView; // 当前显示
    /**
     * getCount uses this as the virtual count when positive; zero selects the fixed default.
     */
    private int maxCount = 0;

    public InfiniteLoopViewPagerAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    /**
     * Only records the primary page view; the call is not passed on to the wrapped adapter.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryView = (View) object;
    }

    @Override
    public int getCount() {
        // With 0 or 1 real pages there is nothing to loop, so the real count is reported
        // unchanged.
        return getRealCount() <= 1 ? getRealCount() :
                (maxCount > 0 ? maxCount : 120960); // ViewPager 不支持 Integer.MAX_VALUE 个数量
    }

    public int getRealCount() {
        return pagerAdapter.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = getRealPosition(position);
        pagerAdapter.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        position = getRealPosition(position);
        return pagerAdapter.instantiateItem(container, position);
    }

    /**
     * Empty adapters map every position to 0. For 2 or 3 real pages the modulus doubles: with 3
     * pages, position 7 gives 7 % 6 = 1 and position 4 stays 4. With 5 pages, position 7 gives 2.
     */
    private int getRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount < 4 && realCount > 1) {
            realCount *= 2; // 数量为 2 或 3 时按两倍数量取模
        }
        return realCount <= 0 ? 0 : position % realCount;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        pagerAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return pagerAdapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        pagerAdapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return pagerAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        pagerAdapter.startUpdate(container);
    }

}
