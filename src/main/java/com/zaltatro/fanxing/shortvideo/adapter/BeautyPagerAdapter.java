package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.shortvideo.controller.FilterCatalog;

/**
 * The filter pager over the camera preview: one see-through page per filter of the catalog, so a
 * sideways swipe steps to the next or previous filter.
 */
public class BeautyPagerAdapter extends CachedPagerAdapter<View> {
    private final FilterCatalog catalog;

    public BeautyPagerAdapter(FilterCatalog catalog, Context context) {
        super(context);
        this.catalog = catalog;
    }

    @Override
    public int getCount() {
        return catalog == null ? 0 : catalog.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = getCachedView();
        if (page == null) {
            page = new FrameLayout(getContext());
        }
        page.setContentDescription(catalog.getName(position));
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }
}
