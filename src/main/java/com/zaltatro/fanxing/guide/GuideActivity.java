/*
 * Shows a swipeable intro of four pages, each a GuideImageFragment built from one entry of a
 * static configuration list. The activity wires a ViewPager to a fragment adapter and a circle
 * indicator, keeps sliding disabled until the last page is selected, and closes with a custom exit
 * animation when the close view is clicked.
 */
package com.zaltatro.fanxing.guide;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseUIActivity {

    /**
     * Shared by every instance; list order is page order and the list size is the page count.
     */
    private static final List<GuideConfiguration> configurations;

    static {
        configurations = new ArrayList<GuideConfiguration>() {{
            add(new GuideConfiguration(R.string.am, R.string.aq, R.drawable.aap, 0xFFF26D78, 0xFFF26D78, 0.3f));
            add(new GuideConfiguration(R.string.an, R.string.ar, R.drawable.aaq, 0xFF4C87D9, 0xFF4C87D9, 0.5f));
            add(new GuideConfiguration(R.string.ao, R.string.as, R.drawable.aar, 0xFF26BFBF, 0xFF26BFBF, 0.5f));
            add(new GuideConfiguration(R.string.ap, R.string.at, R.drawable.aas, 0xFFF28561, 0xFFF28561, 0.3f));
        }};
    }

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);

        pager = (ViewPager) findViewById(R.id.ix);
        indicator = (CirclePageIndicator) findViewById(R.id.iy);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);

        if (getSlidingMenu() != null) {
            getSlidingMenu().setMode(1);
        }
        // Sliding starts disabled because page 0 is showing; the listener below turns it back on
        // only at the last page, e.g. with four pages position 3 gives 3 >= 4 - 1.
        getActivity().setSlidingEnabled(false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActivity().setSlidingEnabled(position >= pagerAdapter.getCount() - 1);
            }
        });
        findViewAndClick(R.id.iz, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the given animations replace the default transition for any
        // finish, including the close click.
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {

        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh Bundle carrying its configuration under the "configuration"
            // key that GuideImageFragment.onCreate reads back; the cast relies on
            // GuideConfiguration being Parcelable.
            Bundle bundle = new Bundle();
            bundle.putParcelable("configuration", (Parcelable) configurations.get(position));
            return Fragment.instantiate(GuideActivity.this, GuideImageFragment.class.getName(), bundle);
        }

        @Override
        public int getCount() {
            return configurations.size();
        }
    }
}
