/*
 * Drives the collection screen's tab pager. The constructor chooses the tab list from the audio
 * type and creates a fragment adapter, but views are only looked up in onViewEvent, which installs
 * the adapter and listeners and sizes the pager. Sticky header scrolling is reported to the facade
 * as event 1511 with a scroll ratio. Each page selection sends 1506 to the facade and 1507 to the
 * host to toggle sliding. setCurrentPage is ignored until onViewEvent has run.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.PresenterWrapper;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.widget.AudioStickyNavLayout;

import java.util.List;

public class AudioCollectionTabs extends PresenterWrapper implements AudioCollectionContracts.AudioTabsView {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Facade facade;
    private List<FragClassifyEntity> classifyEntities;
    private AudioStickyNavLayout stickyNavLayout;
    private int currentIndex = 0;

    public AudioCollectionTabs(Facade facade, Presenter presenter) {
        super(presenter);
        this.facade = facade;
        // Needs the AudioState service already registered on the facade; type 4 picks the video
        // follow tabs and every other type picks the audio tabs.
        int type = facade.getService(AudioState.class).getAudioType();
        classifyEntities = type == 4 ?
                HomeTabFactory.videoFollowClassifies():HomeTabFactory.audioClassifies();
        pagerAdapter = new TabPagerAdapter(
                ((FragmentActivity) facade.getActivity()).getSupportFragmentManager());
    }



    @Override
    public void onViewEvent(View content) {
        stickyNavLayout = (AudioStickyNavLayout) content.findViewById(R.id.acv);

        stickyNavLayout.setScrollListener(new AudioStickyNavLayout.ScrollListener() {

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onScrollChanged(int l, int t) {
                final Bundle bundle = new Bundle();
                // Ratio of scroll offset to header height: t = 150 with a 300 px header gives 0.5.
                // The float cast avoids integer division, and a zero header height yields infinity
                // or NaN instead of an exception.
                bundle.putFloat("extra_key_float", (float) t / stickyNavLayout.getTopViewHeight());
                facade.dispatchEvent(1511, bundle);
            }

            @Override
            public void onScrollDistance(int factor) {

            }
        });

        viewPager = (ViewPager) content.findViewById(R.id.am);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                final Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", i);
                facade.dispatchEvent(1506, bundle);

                final Bundle sliding = new Bundle();
                // Page 1 disables sliding and every other page enables it; the host reads
                // extra_key_boolean in its 1507 handler.
                if(i == 1){
                    BiController.getInstance().dispatch(TrackEvent.secondTabSelected);
                    sliding.putBoolean("extra_key_boolean", false);
                }else {
                    BiController.getInstance().dispatch(TrackEvent.otherTabSelected);
                    sliding.putBoolean("extra_key_boolean", true);
                }
                // Sent to the host rather than the facade so the activity can apply it; the host
                // then also forwards it to the facade.
                facade.getFacadeHost().dispatchEvent(1507,sliding);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        View mPopTitle = content.findViewById(R.id.adn);
        View mTabView = content.findViewById(R.id.aj);
        StatusBarUtils.setUpMarginTopByStatusBar((Context) facade.getActivity(), mPopTitle.findViewById(R.id.ado));
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Pager height is the real screen height minus the title and tab bar heights, e.g. 1920 -
        // 150 - 120 = 1650 px. Both bars need fixed layout heights, because MATCH_PARENT and
        // WRAP_CONTENT are negative constants and would enlarge the result.
        params.height = AndroidUtils.getRealScreenHeight(facade.getActivity()) - mPopTitle.getLayoutParams().height -
                mTabView.getLayoutParams().height;
        viewPager.setLayoutParams(params);
    }


    @Override
    public void setCurrentPage(int index) {
        // viewPager is null until onViewEvent runs, so earlier calls are dropped.
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_index", position);
            FragClassifyEntity entity = classifyEntities.get(position);
            return Fragment.instantiate(facade.getActivity(), entity.getFragClass().getName(), bundle);
        }

        @Override
        public int getCount() {
            return classifyEntities.size();
        }
    }

}
