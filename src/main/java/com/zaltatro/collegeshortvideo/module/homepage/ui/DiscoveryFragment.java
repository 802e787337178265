/*
 * Hosts the discovery tabs from HomeTabFactory in the pager managed by TabFragment, and adds a
 * filter icon that is visible only while the first page is selected. Tapping the icon records a
 * tracking event and sends logged-out users to the login page. For logged-in users it shows a
 * loading dialog while label categories load, then opens the shared filter dialog. Tab switches
 * use a tab's id directly as the pager index, so tab ids must match page positions.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.ui.SearchFilterDialog;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * this use to 发现频道
 */
public class DiscoveryFragment extends TabFragment {
    /**
     * Created on first use and reused for every later load.
     */
    private Dialog loadingDialog;
    private ImageView searchFilterIcon;

    @Override
    protected String getPageName() {
        return "发现";
    }

    /**
     * Allocates one fragment slot per tab entity, so the tab list sets the page count.
     */
    public DiscoveryFragment() {
        tabEntities = HomeTabFactory.searchTabs();
        fragments = new Fragment[tabEntities.size()];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchFilterIcon = (ImageView) ViewUtils.findViewById(view, R.id.uh);
        searchFilterIcon.setImageResource(R.drawable.rf);
        searchFilterIcon.setVisibility(View.VISIBLE);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.am);
        // Keeps the icon in step with the page: position 0 shows it and any other position hides
        // it. This matches the visible state set above because getInitialTabIndex returns 0.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    searchFilterIcon.setVisibility(View.VISIBLE);
                } else {
                    searchFilterIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        // Skipping show while the dialog is already visible keeps repeated taps from stacking show
        // calls.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean shouldSwitchTab(FragTabClassifyEntity tabEntity) {
        // Counts as no change only when both the stored tab and the pager already sit on this id.
        // For example, with currentTab id 2 but the pager on page 0, the else branch still moves
        // the pager to page 2.
        if (currentTab != null
                && currentTab.getId() == tabEntity.getId() && viewPager.getCurrentItem() == tabEntity.getId()) {
            if (DebugLog.DEBUG) {
                DebugLog.infoTag("DiscoveryFragment", "In current tab!");
            }
        } else {
            if (tabEntity.getId() == 1) {
            }
            currentTab = tabEntity;
            currentTabIndex = currentTab.getId();
            viewPager.setCurrentItem(currentTabIndex);
        }
        // Returns true on both paths, whether or not a switch happened.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uh:
                if(!ClickUtils.isFastDoubleClick())
                {
                    // The event is dispatched before the login check, so taps by logged-out users
                    // are counted too.
                    BiController.getInstance().dispatch(TrackEvent.DISCOVERY_FILTER_CLICK);
                    if (!UserSession.isLoggedIn()){
                        AppNavigator.openLoginPage(getActivity());
                        return;}
                    showLoadingDialog();
                    LabelCategoryProtocol.loadCategories(
                            getActivity(), new LabelCategoryProtocol.LabelListCallback() {
                                @Override
                                public void onLoaded() {
                                    dismissLoadingDialog();
                                    // Checks the singleton dialog first so that a second load
                                    // finishing does not reopen it.
                                    if (!SearchFilterDialog.getInstance(getActivity()).isDialogShowing()) {
                                        SearchFilterDialog.getInstance(getActivity()).showDialog();
                                    }
                                }
                            }
                    );
                }
                break;
        }
    }

    @Override
    protected int getInitialTabIndex() {
        return 0;
    }

    /**
     * Returns the filter icon, which is null until onViewCreated has run.
     */
    public ImageView showRefreshDialog(){
        return searchFilterIcon;
    }
}
