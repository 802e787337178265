/*
 * Builds a ViewPager of menu pages from two array resources named by styled attributes: one of
 * description strings and one of icon resource ids. Both are wrapped in an anonymous FilterCatalog
 * that MenuPageAdapter reads. The enabled flag comes from the attributes and goes to the adapter
 * when it is created. setEnable can change it later, passing it to the adapter and refreshing the
 * pages. The layout intercepts every touch event, so touches reach its own onTouchEvent rather
 * than its children, the pager included.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.adapter.MenuPageAdapter;
import com.zaltatro.fanxing.shortvideo.controller.FilterCatalog;

public class RecorderMenuItem extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int descArrayId, iconArrayId;
    private boolean enabled;

    /**
     * This constructor neither reads attributes nor inflates the layout, so viewPager stays null
     * and setEnable only records the flag.
     */
    public RecorderMenuItem(Context context) {
        super(context);
    }


    public RecorderMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public RecorderMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(21)
    public RecorderMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    void readAttributes(Context context, AttributeSet attr) {
        TypedArray ar = context.obtainStyledAttributes(attr, ShortVideoStyles.StyleableAttrs.RecorderMenuItem);
        // Index 0 names the icon array, index 1 the description array and index 2 the enabled
        // flag; the defaults are R.array.z, R.array.y and true.
        iconArrayId = ar.getResourceId(0, R.array.z);
        descArrayId = ar.getResourceId(1, R.array.y);
        enabled = ar.getBoolean(2, true);
        ar.recycle();
    }

    void initView(Context context) {
        // Inflating with this as the root attaches the content to this view, so mRoot is this
        // layout itself.
        View mRoot = LayoutInflater.from(context).inflate(R.layout.k3, this);
        viewPager = (ViewPager) mRoot.findViewById(R.id.ain);
        try {
            final String[] mDescArray = getResources().getStringArray(descArrayId);
            TypedArray ar = context.getResources().obtainTypedArray(iconArrayId);
            final int len = ar.length();
            // Icon ids are copied into a plain array because the TypedArray is recycled before the
            // adapter uses them.
            final int[] resIds = new int[len];
            for (int i = 0; i < len; i++) {
                resIds[i] = ar.getResourceId(i, 0);
            }
            ar.recycle();
            viewPager.setAdapter(new MenuPageAdapter(context, new FilterCatalog() {
                @Override
                public String getFilterPath(int index) {
                    // Path, description and order are fixed values; only the icon and the name
                    // vary by index.
                    return null;
                }

                @Override
                public int getIconRes(int index) {
                    return resIds[index];
                }

                @Override
                public String getName(int index) {
                    return mDescArray[index];
                }

                @Override
                public String getDescription(int index) {
                    return null;
                }

                @Override
                public int getOrder(int index) {
                    return 0;
                }

                @Override
                public int getCount() {
                    // The page count follows the description array, and getIconRes uses the same
                    // index into resIds.
                    return mDescArray.length;
                }
            }, enabled));
            viewPager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnable(boolean enable) {
        // A call with the current value does nothing.
        if (enable != this.enabled) {
            this.enabled = enable;
            if (viewPager != null && viewPager.getAdapter() != null) {
                PagerAdapter smp = viewPager.getAdapter();
                if (smp instanceof MenuPageAdapter) {
                    ((MenuPageAdapter) smp).setEnabled(enable);
                }
                // This runs for any adapter type, so the pages are refreshed even when the adapter
                // is not a MenuPageAdapter.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event, including the first down, means children never receive
        // touches.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null) {
            FxLogger.debug("RecorderMenuItem", "onPageScrolled, position:" + position + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (viewPager != null) {
            FxLogger.debug("RecorderMenuItem", "onPageSelected:" + position);
            // Moves the pager to the page just reported as selected.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
