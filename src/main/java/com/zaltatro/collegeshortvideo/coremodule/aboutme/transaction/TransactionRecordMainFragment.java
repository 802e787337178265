/*
 * Hosts two tabs over a ViewPager: position 0 holds the income record list and position 1 the
 * withdrawal record list. Tab taps move the pager, and page changes move the tab indicator. Page
 * changes also turn the host activity's slide gesture on only for the first page. Each page is
 * created through TabPagerAdapter with its record type in the arguments.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class TransactionRecordMainFragment extends DelegateFragment {
    private SwipeTabView tabView;
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.co, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tabView = (SwipeTabView) view.findViewById(R.id.aj);
        tabView.setBottomLineColor(getContext().getResources().getColor(R.color.ry));
        tabView.setTitleColor(R.drawable.kd);
        // The two titles map to positions 0 and 1, which match the income and withdrawal pages
        // built in getItem.
        tabView.setTabArrays(R.string.c0, R.string.c1);
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        // Pages are added to this fragment's child fragment manager.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = ViewUtils.findView(view, R.id.am);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabView.setCurrentItem(position);
                // Sliding is enabled only on page 0, and only when the host is an
                // AbsSlideFragmentActivity.
                setSwipeEnabled(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With two pages, a limit of 1 keeps both pages alive, so switching tabs does not rebuild
        // a list.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    private void setSwipeEnabled(boolean enable) {
        // In any other activity this does nothing.
        if (getActivity() instanceof AbsSlideFragmentActivity) {
            AbsSlideFragmentActivity activity = (AbsSlideFragmentActivity) getActivity();
            activity.setSlidingEnabled(enable);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle arg = new Bundle();
            // Position 0 gets TYPE_INCOME; every other position gets TYPE_WITHDRAW.
            arg.putInt(TransactionRecordItemFragment.typeArgKey, position == 0 ?
                    TransactionRecordItemFragment.TYPE_INCOME : TransactionRecordItemFragment.TYPE_WITHDRAW);
            // FragmentPagerAdapter calls getItem only when no fragment for that position exists in
            // the child manager yet.
            return Fragment.instantiate(getActivity(), TransactionRecordItemFragment.class.getName(), arg);
        }

        @Override
        public int getCount() {
            // Must match the two tab titles set in initViews.
            return 2;
        }
    }


}
