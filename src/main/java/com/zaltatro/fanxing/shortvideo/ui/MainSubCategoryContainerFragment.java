/*
 * Shows a strip of tabs above a ViewPager, with one video-list page for each sub-category copied
 * from CategoryCache when the fragment is created, and opens on the sub-category passed in the
 * arguments. The inflated view is kept through a WeakReference across onDestroyView, so a later
 * onCreateView can return the same tree without running initViews again. Page selection, the first
 * window focus and the fragment's own focus changes all pass through notifyPageSelected. That
 * method finds each child page by the tag makeFragmentName builds for the pager id and position,
 * and tells only the page at the given index that it has focus. The host activity's sliding is
 * enabled only while the first tab is shown.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.modul.mainframe.listener.Refreshable;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFragmentListener;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.shortvideo.category.CategoryCache;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.shortvideo.common.util.ApiLevel;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：分类-子页面
 */
public class MainSubCategoryContainerFragment extends CommonTabFragment implements Refreshable {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Handler uiHandler;
    /**
     * Filled by reloadCategories from onCreate, before any view exists, so the adapter built in
     * initViews already has every entry for its count, titles and pages.
     */
    private List<SVCategorySubEntity> subCategories = new ArrayList<SVCategorySubEntity>();
    private int tabIndicatorHeight;

    /**
     * Set on every inflate and cleared the first time the window gains focus. The current page is
     * told it has focus only once.
     */
    private boolean pendingInitialSelect;
    private int statusBarHeight;

    /**
     * Read from the "KEY_SUB_CATEGORY_DATA" argument and found in the cache's list with indexOf,
     * so a match depends on SVCategorySubEntity's equals.
     */
    private SVCategorySubEntity initialCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pending callbacks and messages on this main-thread handler are dropped in onDestroy.
        uiHandler = new Handler(Looper.getMainLooper());
        tabIndicatorHeight = (int) getResources().getDimension(R.dimen.ew);
        readArguments(getArguments());
        reloadCategories();
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            initialCategory = arguments.getParcelable("KEY_SUB_CATEGORY_DATA");
        }
    }


    /**
     * A weak reference, so the old view tree can still be collected; when it has been,
     * onCreateView inflates and initializes a fresh one.
     */
    private WeakReference<View> cachedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // When the old tree is still reachable it is returned unchanged and initViews is skipped,
        // so the tabLayout, viewPager and adapter from the earlier inflate stay in use.
        if (cachedView != null) {
            view = cachedView.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.oo, container,
                    false);
            initViews(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusBarHeight = AndroidUtils.getStatusBarHeightFromWindow(getActivity());
        // The R.id.a07 placeholder is resized only when a positive height is reported; otherwise
        // it keeps its layout height.
        if (statusBarHeight > 0) {
            View viewStatus = findView(view, R.id.a07);
            ViewGroup.LayoutParams lpStatus = viewStatus.getLayoutParams();
            lpStatus.height = statusBarHeight;
            viewStatus.setLayoutParams(lpStatus);
        }
        // Runs on every onViewCreated, including when a cached view is returned, so the pager
        // jumps back to the initial tab each time.
        scrollToInitialCategory();
    }

    /**
     * 切换到传入的初始分类tab
     */
    public void scrollToInitialCategory() {
        if (null != initialCategory) {
            List<SVCategorySubEntity> datas = CategoryCache.getInstance().getCategories();
            // The index comes from the cache's current list, not from subCategories; -1 (not
            // found) leaves the pager where it is, and a hit jumps there without animation.
            int pos = datas.indexOf(initialCategory);
            if (pos >= 0) {
                if (null != viewPager) {
                    viewPager.setCurrentItem(pos, false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // pendingInitialSelect is set only in initViews, so the current page is sent focus at most
        // once per inflate, on the first window focus gain.
        if (hasFocus && pendingInitialSelect) {
            notifyPageSelected(viewPager.getCurrentItem());
            pendingInitialSelect = false;
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (viewPager != null) {
            int pos = viewPager.getCurrentItem();
            if (hasFocus) {
                notifyPageSelected(pos);
            } else {
                // -1 matches no position, so every created page gets onFocusChanged(false).
                notifyPageSelected(-1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new reference is stored only when none is held, so a cached tree that is still alive
        // is never replaced.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<View>(getView());
        }
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // A null token removes every pending callback and message from this handler.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews(View view) {
        pendingInitialSelect = true;
        tabLayout = (SmartTabLayout) view.findViewById(R.id.y8);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // BaseUIActivity sliding is turned on at position 0 and off for every other tab.
                setSwipeEnabled(position == 0);
                notifyPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.gz);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // setPageTransformer and View.setAlpha are used only from Honeycomb on.
        if (ApiLevel.hasHoneycomb()) {
            viewPager.setPageTransformer(false,
                    new ViewPager.PageTransformer() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void transformPage(View page, float offset) {
                            // Pages fade with their distance from the centre: offset -0.5 gives
                            // alpha 0.5 and 0.25 gives 0.75. Exactly 1.0 gives 0, and any other
                            // offset beyond ±1 resets alpha to 1.
                            if (offset <= -1.0f) {
                                page.setAlpha(1.0f);
                            } else if (offset <= 0.0f) {
                                page.setAlpha(1 + offset);
                            } else if (offset <= 1.0f) {
                                page.setAlpha(1.0f - offset);
                            } else {
                                page.setAlpha(1.0f);
                            }
                        }
                    }
            );
        }
        // The adapter must be set before bindTabsToPager, because SmartTabLayout builds its tabs
        // from the pager's adapter.
        viewPager.setAdapter(pagerAdapter);
        bindTabsToPager();

        findViewAndClick(view, R.id.axg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        //解决初始化第一个Fragment 无focus的问题
        viewPager.post(new Runnable() {
            // Posted so it runs after the pager is attached. setCurrentItem(0) is repeated only
            // when the pager still shows position 0, so an initial-category jump is not undone.
            public void run() {
                if (viewPager.getCurrentItem() == 0) {
                    // trigger
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * The host activity must be a BaseUIActivity, or this cast throws ClassCastException.
     */
    private void setSwipeEnabled(boolean val) {
        ((BaseUIActivity) getActivity()).setSlidingEnabled(val);
    }

    /**
     * Replaces the contents in place, so the adapter keeps reading the same list object.
     */
    public void reloadCategories() {
        subCategories.clear();
        subCategories.addAll(CategoryCache.getInstance().getCategories());
    }

    @Override
    public void refresh() {
        // Does nothing before initViews. Only the visible page is refreshed, and only if it
        // exists, is attached and implements Refreshable.
        if (viewPager == null || pagerAdapter == null) return;
        int currentItem = viewPager.getCurrentItem();
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag(makeFragmentName(viewPager.getId(), currentItem));
        if (f != null && !f.isDetached() && f instanceof Refreshable) {
            ((Refreshable) f).refresh();
        }
    }

    private void bindTabsToPager() {
        if (tabLayout != null && viewPager != null) {
            // Drops page listeners already on the pager so that binding again does not stack them
            // before the tab layout registers its own.
            viewPager.clearOnPageChangeListeners();
            tabLayout.setViewPager(viewPager);
            resetTabTypefaces(tabLayout, pagerAdapter.getCount());
        }
    }

    /**
     * 重置tab 的字体为常规样式
     */
    public static void resetTabTypefaces(SmartTabLayout tabLayout, int tabCount) {
        // Only tabs that are TextViews are changed; each gets the default family in the normal
        // style.
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabLayout.getTabAt(i);
            if (tabView != null && tabView instanceof TextView) {
                TextView tv = (TextView) tabView;
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void notifyPageSelected(int index) {
        if (pagerAdapter == null || viewPager == null) return;
        FragmentManager fm = getChildFragmentManager();
        // Every position is checked, and pages the adapter has not created yet have no fragment
        // under that tag and are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = fm.findFragmentByTag(makeFragmentName(viewPager.getId(), i));
            if (fragment != null && !fragment.isDetached() && fragment instanceof TabFragmentListener) {
                ((TabFragmentListener) fragment).onFocusChanged(i == index);
            }
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called by FragmentPagerAdapter only when no fragment exists under that position's tag.
         * It wraps the sub-category's id, name and ico in a ShortVideoLabel of type
         * TYPE_SUB_CATEGORY_MV and passes it, with the position, as arguments to a new
         * BaseSubCategoryVideoListFragment.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            SVCategorySubEntity subCategory = subCategories.get(position);
            Bundle extras = new Bundle();
            extras.putInt("KEY_PAGE_INDEX", position);
            ShortVideoLabel videoCategory = new ShortVideoLabel();
            videoCategory.setId(subCategory.id);
            videoCategory.setName(subCategory.name);
            videoCategory.setPicUrl(subCategory.ico);
            videoCategory.setType(ShortVideoLabel.TYPE_SUB_CATEGORY_MV);
            extras.putParcelable("KEY_CATEGORY_INFO", videoCategory);
            Fragment frgs = Fragment.instantiate(
                    MainSubCategoryContainerFragment.this.getActivity(),
                    BaseSubCategoryVideoListFragment.class.getName(), extras);
            return frgs;
        }

        @Override
        public int getCount() {
            return subCategories == null ? 0 : subCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVCategorySubEntity subCategory = subCategories.get(position);
            return subCategory.name;
        }
    }
}
