package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter that keeps the page views it removes, so instantiateItem can reuse one through
 * getCachedView instead of inflating a new page.
 */
public abstract class CachedPagerAdapter<T extends View> extends PagerAdapter {
    private final Context context;
    private final LinkedList<T> cache = new LinkedList<>();

    public CachedPagerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A page view removed earlier, or null when none is kept.
     */
    protected T getCachedView() {
        return cache.poll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            cache.add((T) object);
        }
    }
}
