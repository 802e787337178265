/*
 * Home tab page built on TabFragment with three discovery tabs. It adds a cash red-packet entry
 * and a filter button to the header. It asks SpreadSchoolProtocol whether to show the red packet
 * for the current user and school, and posts the answer as an ActiveState on the EventBus;
 * onEventMainThread then shows or hides the entry. An exposure event is reported when the entry is
 * visible while the fragment is resumed and visible to the user. This is checked on resume, on
 * visibility hint changes and when the entry first appears. The inner PrimaryEventHandler, added
 * to the shared facade, renames tab 1 from event 505 and reports whether tab 1 is selected; login
 * and logout reload the spread state.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.ActivityFilterDialog;
import com.zaltatro.collegeshortvideo.module.homepage.model.ActiveState;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * 首页
 *
 * @see TabFragment 基本Fragment
 */
public class PrimaryFragment extends TabFragment {

    public PrimaryFragment() {
        // tabEntities must be set before onViewCreated because TabFragment sizes the tab bar and
        // the pager from it; the pager adapter writes fragments[position], so the list must not
        // exceed three entries.
        tabEntities = HomeTabFactory.discoveryTabs();
        fragments = new Fragment[3];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because TabFragment.onCreate is what obtains facade from the
        // host activity.
        facade.addPresenter(new PrimaryEventHandler(facade));

    }

    @Override
    protected int getInitialTabIndex() {
        // Opens on the first tab.
        return 0;
    }

    View cashRedPacketView;
    ImageView filterView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header entry for the cash red packet; its visibility is driven by ActiveState events.
        cashRedPacketView = ViewUtils.findViewById(view, R.id.uf);
        cashRedPacketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click before opening the red-packet web page.
                BiController.getInstance().dispatch(TrackEvent.event14584);
                AppNavigator.openWebPageWithOptions(getActivity(),
                        "现金红包", "https://h5.cashpage.example/1822/cashpage/dist/index.html",
                        false, true);

            }
        });
        filterView = (ImageView) ViewUtils.findViewById(view, R.id.uh);
        // Any click listener attached earlier to this view is replaced by the one below, so a tap
        // opens the filter dialog.
        filterView.setImageResource(R.drawable.rf);
        filterView.setVisibility(View.VISIBLE);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is a per-activity instance; checking isDialogShowing keeps repeated
                // taps from showing it twice.
                if (!ActivityFilterDialog.getInstance(getBaseActivity()).isDialogShowing()) {
                    ActivityFilterDialog.getInstance(getBaseActivity()).show();
                }
            }
        });
        // Fetches the red-packet state each time the view is created.
        loadCityInfo();
    }

    private void loadCityInfo() {
        // A raw Action1 delivers the result as Object, so call casts it to Boolean before posting.
        SpreadSchoolProtocol.shouldShowSpread(UserSession.getUserId(), UserSession.getSchool()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                postState((Boolean) o);
            }

            public void postState(Boolean aBoolean) {
                // Posting through EventBus delivers the state to onEventMainThread on the main
                // thread.
                EventBus.getDefault().post(new ActiveState(aBoolean));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A change in visibility may make an already visible entry count as exposed.
        reportVisibleExposure();
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The filter button appears only on page 0 and is removed from layout on every other page.
        filterView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(ActiveState event) {
        // A null event or a false state hides the entry.
        if (event != null && event.getActived()) {
            // Exposure is reported only when the entry changes from GONE to visible, so repeated
            // true states do not report again.
            if (cashRedPacketView.getVisibility() == View.GONE) {
                cashRedPacketView.setVisibility(View.VISIBLE);
                reportVisibleExposure();
            }
        } else {
            cashRedPacketView.setVisibility(View.GONE);
        }
    }

    public ImageView getFilterView() {
        return this.filterView;
    }

    /**
     * Lets other presenters on the facade ask which home tab is selected.
     */
    public interface PrimaryTabEvents extends Presenter {
        /**
         * 当前是否选中位置为1的Tab
         */
        boolean isPrimaryTabSelected();
    }

    /**
     * Inner, not static, so it reads the outer fragment's tabBar and currentTabIndex.
     */
    public class PrimaryEventHandler extends FacadePresenter implements PrimaryTabEvents {

        public PrimaryEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle args) {
            switch (eventId) {
                case 505:
                    // Event 505 supplies a city name, which becomes the text of tab 1; it is
                    // skipped while tabBar is null before the view exists.
                    String cityName = args.getString("extra_key_string");
                    if (tabBar != null) {
                        tabBar.setTabText(1, cityName);
                    }
                    break;
            }
        }

        @Override
        public boolean isPrimaryTabSelected() {
            // Reads the outer currentTabIndex, which shouldSwitchTab, the login result and
            // EmptyPkModel events update.
            return currentTabIndex == 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportVisibleExposure();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // The red-packet state depends on the user and school, so it is reloaded after login.
        loadCityInfo();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        loadCityInfo();
        // Clears the filter dialog's selection along with the reload.
        ActivityFilterDialog.getInstance(getBaseActivity()).reset();
    }

    private void reportVisibleExposure() {
        // All four conditions must hold: resumed, visible to the user, entry bound and entry
        // VISIBLE.
        if (isResumed() && getUserVisibleHint() && cashRedPacketView != null
                && cashRedPacketView.getVisibility() == View.VISIBLE) {
            BiController.getInstance().dispatch(TrackEvent.event14583);
        }
    }

    @Override
    protected String getPageName() {
        return "首页";
    }
}
