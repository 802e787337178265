/*
 * Binds the vertical video pager and an empty-state view to the player page presenter. The adapter
 * reads its page count from the opus list taken from PlayerCache at construction and asks the
 * presenter to create each page's fragment. Calls to showPage that arrive before onViewEvent are
 * queued and replayed once the views exist. Page scroll callbacks go to the presenter, and a drag
 * that ends on the first page without moving raises event 116 on the facade host. Network,
 * visibility and play-status changes are forwarded to the PlayerFragment at or around the current
 * page.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.PresenterWrapper;
import com.zaltatro.collegeshortvideo.module.player.adapter.FragmentStatePagerAdapter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.player.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPagerViewImpl extends PresenterWrapper implements PlayerContract.PlayerPagerView {
    private VerticalViewPager viewPager;
    private Facade facade;
    private Resources resources;
    /**
     * Taken once from PlayerCache in the constructor and read by the adapter; later calls to
     * getOpusList are not made.
     */
    private ArrayList<OpusInfo> opusList;
    private FragmentManager fragmentManager;
    private PlayerPagerAdapter pagerAdapter;
    private PlayerContract.PlayerPagePresenter pagePresenter;
    /**
     * Holds showPage calls made before onViewEvent; onViewEvent runs and removes them in order.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private View rootView;
    private ImageView guideImage;
    private TextView hintText;

    /**
     * The presenter must also implement PlayerPagePresenter and its activity must be a
     * FragmentActivity, or the casts below throw ClassCastException.
     */
    public PlayerPagerViewImpl(Facade facade, Presenter presenter) {
        super(presenter);
        this.facade = facade;
        PlayerCache cacheService = this.facade.getService(PlayerCache.class);
        resources = this.presenter.getActivity2().getResources();
        opusList = cacheService.getOpusList();
        pagePresenter = (PlayerContract.PlayerPagePresenter) presenter;
        fragmentManager = ((FragmentActivity) presenter.getActivity2()).getSupportFragmentManager();
        pagerAdapter = new PlayerPagerAdapter(fragmentManager);
    }

    @Override
    public void onViewEvent(View view) {
        rootView = view.findViewById(R.id.qq);
        guideImage = (ImageView) rootView.findViewById(R.id.qr);
        guideImage.setImageDrawable(presenter.getActivity2().getResources().getDrawable(R.drawable.a_r));
        hintText = (TextView) rootView.findViewById(R.id.qs);
        // Tapping the empty-state view asks for a refresh only when connected; offline it shows a
        // toast and returns.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(presenter.getActivity2())){
                    ToastUtils.makeText(presenter.getActivity2(),presenter.getActivity2().getResources().getString(R.string.vw));
                    return;
                }
                pagePresenter.onClickRefresh();
            }
        });
        hintText.setText(presenter.getActivity2().getResources().getString(R.string.acn));
        viewPager = (VerticalViewPager) view.findViewById(R.id.b1q);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setBackground(resources.getDrawable(R.drawable.a1z));
        // Runs after viewPager is set, so a replayed showPage takes the direct branch instead of
        // queueing again.
        Iterator<Runnable> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            Runnable r = iterator.next();
            r.run();
            iterator.remove();
        }
    }

    @Override
    public void showPage(final int curItem) {
        if (viewPager == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    showPage(curItem);
                }
            });
        } else {
            // Sets the current adapter on every call, so repeated calls rebind the same adapter
            // before moving to curItem.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(curItem);
        }
    }

    /**
     * Requires onViewEvent to have run, since viewPager is used without a null check. A non-empty
     * list gets a new adapter, so every page fragment is rebuilt, whereas onDataChanged only
     * notifies the existing adapter.
     */
    @Override
    public void onPageListUpdated(int curItem) {
        // An empty list shows the empty-state view and its background instead of pages.
        if (pagerAdapter.getCount() == 0) {
            viewPager.setBackground(resources.getDrawable(R.drawable.a1z));
            setVisible(true);
        } else {
            setVisible(false);
            pagerAdapter = new PlayerPagerAdapter(fragmentManager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(curItem);
            viewPager.setBackground(resources.getDrawable(R.drawable.m1));
        }
    }

    @Override
    public void onDataChanged() {
        if (pagerAdapter.getCount() == 0) {
            viewPager.setBackground(resources.getDrawable(R.drawable.a1z));
            setVisible(true);
        } else {
            setVisible(false);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setBackground(resources.getDrawable(R.drawable.m1));
        }
    }

    @Override
    public void setVisible(boolean show) {
        if (show) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBackground() {
        viewPager.setBackground(resources.getDrawable(R.drawable.m1));
    }

    @Override
    public View getPagerView() {
        return viewPager;
    }

    @Override
    public void onNetworkChanged(boolean isConnect) {
        if (viewPager != null) {
            final int position = viewPager.getCurrentItem();
            // Only the fragment at the current page is told about the network change.
            PlayerFragment playerFragment = (PlayerFragment) pagerAdapter.getFragmentAt(position);
            if (playerFragment != null) {
                playerFragment.onNetworkChanged(isConnect);
            }
        }
    }

    @Override
    public void setPageUserVisible(boolean isVisibleToUser) {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            PlayerFragment playerFragment = (PlayerFragment) pagerAdapter.getFragmentAt(position);
            if (playerFragment != null) {
                playerFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void updatePageStatus(int status) {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            // Covers the current page and one page on each side; for position 0 that means -1, 0
            // and 1, and the null check skips any index with no fragment.
            for (int i = position - 1; i <= position + 1; i++) {
                PlayerFragment playerFragment = (PlayerFragment) pagerAdapter.getFragmentAt(i);
                if (playerFragment != null) {
                    playerFragment.onPlayStatusChanged(status);
                }
            }
        }
    }

    /**
     * Tracks the page of the last scroll callback and the largest offset seen since the last
     * non-idle state, in order to detect a drag that never left page 0.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int lastPosition;
        private float maxOffset;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pagePresenter.onPageScrolled(position, positionOffset, positionOffsetPixels);
            lastPosition = position;
            // For example, offsets 0.1, 0.4 and 0.2 leave 0.4, while a pull at page 0 that never
            // moves keeps it at 0.
            maxOffset = Math.max(positionOffset, maxOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // The presenter is told first, then the fragment now on that page, if one exists.
            pagePresenter.onPageSelected(position);
            PlayerFragment playerFragment = (PlayerFragment) pagerAdapter.getFragmentAt(position);
            if (playerFragment != null) {
                playerFragment.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagePresenter.onPageScrollStateChanged(state);
            // Idle with lastPosition 0 and maxOffset 0 dispatches event 116 to the facade host;
            // any movement, or ending on another page, does not.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // still on the first page without any scroll offset
                if (lastPosition == 0 && maxOffset == 0f) {
                    facade.getFacadeHost().dispatchEvent(116, null);
                }
            } else {
                // Reset on every dragging or settling state, so only offsets from the latest phase
                // before idle count.
                maxOffset = 0f;
            }
        }
    };

    class PlayerPagerAdapter extends FragmentStatePagerAdapter {

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions outside the list, or a null list, return null instead of calling the
            // presenter.
            if (position < 0 || opusList == null || position >= opusList.size()) {
                return null;
            }
            return pagePresenter.createPageFragment(position);
        }

        @Override
        public int getCount() {
            return opusList != null ? opusList.size() : 0;
        }
    }
}
