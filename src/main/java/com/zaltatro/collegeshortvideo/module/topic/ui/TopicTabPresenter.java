/*
 * Shows the topic page's tabs as a SmartTabLayout over a ViewPager of fragments. The tab list
 * comes from HomeTabFactory.topicTabs() at construction, but the pager stays empty until setTitle
 * copies that list, with the topic and school, into the adapter. The adapter then creates one
 * fragment per tab, carrying those values as arguments. onViewEvent must run before setTitle,
 * since it looks up the tab layout and pager that setTitle uses. Tab views built by the custom
 * provider are kept by position so page changes can flip their selected look.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicTabPresenter implements TopicContract.TopicTitleView {

    SmartTabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Holders keyed by page position, filled as SmartTabLayout asks for tab views in
     * createTabView.
     */
    private SparseArray<TabViewHolder> tabViews = new SparseArray<TabViewHolder>();

    private final Context context;
    private final List<FragTabClassifyEntity> tabs;
    TabPagerAdapter pagerAdapter;
    /**
     * Each action is run and the list cleared at the end of onViewEvent.
     */
    private List<Runnable> pendingActions = new ArrayList<Runnable>();

    public TopicTabPresenter(Context context, Facade facade) {
        this.context = context;
        this.tabs = HomeTabFactory.topicTabs();
        // Casts the facade's activity to FragmentActivity, so construction fails for any other
        // activity type.
        pagerAdapter = new TabPagerAdapter(((FragmentActivity) facade.getActivity()).getSupportFragmentManager());
    }

    @Override
    public void onViewEvent(View rootView) {
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.aj);
        viewPager = (ViewPager) rootView.findViewById(R.id.am);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabViews != null) {
                    // Walks the holders by index and selects the one whose index equals the new
                    // page. When tabs were created for positions 0..n-1, index and position
                    // coincide.
                    for (int i = 0, size = tabViews.size(); i < size; i++) {
                        tabViews.valueAt(i).setSelectedState(i == position);
                    }
                }
                if (context instanceof AbsSlideFragmentActivity) {
                    AbsSlideFragmentActivity activity = (AbsSlideFragmentActivity) context;
                    // 只有第一个页面允许侧滑
                    activity.setSlidingEnabled(position == 0 ? true : false);
                }
            }
        });
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
    }

    @Override
    public void setTitle(TopicEntity topic, String school) {
        // The adapter is refilled first, so the layout reads the new count and titles when it
        // binds the pager below.
        pagerAdapter.update(topic, school, this.tabs);
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TabViewHolder item = new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.ce, container, false));
                item.titleView.setText(adapter.getPageTitle(position));
                // A new tab view starts selected only if it is the pager's current page; later
                // changes come from the page listener.
                item.setSelectedState(position == viewPager.getCurrentItem());
                // put replaces any holder already stored for this position, so rebinding the pager
                // does not leave stale views in the map.
                tabViews.put(position, item);
                return item.rootView;
            }
        });
        tabLayout.setViewPager(viewPager);
    }

    static class TabViewHolder {
        final View rootView;
        TextView titleView;
        View indicatorView;

        public TabViewHolder(View itemView) {
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.qh);
            indicatorView = itemView.findViewById(R.id.qi);
        }

        /**
         * Selection shows both as the title's selected state and as a visible indicator. INVISIBLE
         * rather than GONE keeps the tab's size the same either way.
         */
        public void setSelectedState(boolean selected) {
            titleView.setSelected(selected);
            indicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private final class TabPagerAdapter extends FragmentPagerAdapter {
        private List<FragTabClassifyEntity> items = new ArrayList<FragTabClassifyEntity>();
        private TopicEntity topic;
        private String school;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the tabs instead of keeping the caller's list, then notifies the pager so
         * getCount and getItem see the new data.
         */
        void update(TopicEntity topic, String school, List<FragTabClassifyEntity> tabs) {
            items.clear();
            items.addAll(tabs);
            this.topic = topic;
            this.school = school;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity item = items.get(position);
            Bundle args = new Bundle();
            // Each fragment gets the topic, the school and the tab's id as its sort type. No
            // "extra_page_type" is added, so a fragment that reads it with a default, as
            // TopicVideoFragment does, keeps that default of 1.
            args.putParcelable("extra_topic", topic);
            args.putString("school", school);
            args.putInt("extra_sort_type", item.getId());
            return android.support.v4.app.Fragment.instantiate(context, item.getFragClass().getName(), args);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are string resources named by the tab entity and resolved through the stored
            // context.
            return context.getString(items.get(position).getFragTabNameResId());
        }
    }

}
