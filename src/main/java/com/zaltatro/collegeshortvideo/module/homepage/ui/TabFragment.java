/*
 * Base for a page of swipeable tabs: a FragmentTabBar above a ViewPager whose pages are built on
 * demand from tabEntities. A subclass must fill tabEntities and fragments before onViewCreated.
 * onCreate fetches the facade from the host activity, and initViews sizes the tab bar, offsets it
 * for the status bar and sets the bar and pager to the initial index. Taps on the bar go through
 * shouldSwitchTab, which reports a tracking event and dispatches host events 501 and 503 before
 * moving the pager; swipes update the bar through onPageSelected. Visibility changes toggle
 * TagManager statistics and pass the flag to the current child page. A double tap dispatches event
 * 502 with the page's class name, and a login result switches to tab 2.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.pkdetail.model.EmptyPkModel;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.List;

/**
 * 几个Tab标签切换的基本逻辑Fragment
 */
public class TabFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        FragmentTabBar.MainTabClickListener {
    /**
     * Pushed down by the status bar height when the window draws under a translucent status bar.
     */
    protected View statusBarPlaceholder;
    protected ViewPager viewPager;
    protected FragmentTabBar tabBar;

    // 所有要显示的Tab信息，子类中必须先初始化这个字段
    protected List<FragTabClassifyEntity> tabEntities;

    // 当前打开的Fragment的数组
    protected Fragment[] fragments;


    /**
     * Last tab chosen through shouldSwitchTab or the login result; it stays null until then, and
     * swipes do not update it.
     */
    protected FragTabClassifyEntity currentTab;

    /**
     * Used directly as the pager position, and shouldSwitchTab sets it from the tab id, so tab ids
     * must equal their positions.
     */
    protected int currentTabIndex;


    protected Facade facade;
    private FacadeHost host;

    private TabPagerAdapter pagerAdapter;

    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // The context must be a FacadeHost, or this cast throws ClassCastException.
        host = (FacadeHost) getContext();
        // Subclasses that use facade in onCreate must call super.onCreate first.
        facade = host.getFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.de, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Statistics start when the view is created; visibility changes later pause or resume
        // them.
        TagManager.getInstance().resume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reached only while this fragment is still the click listener of R.id.uh; a subclass
            // may replace it.
            case R.id.uh:
                showRefreshDialog();

                break;
            default:
                break;
        }
    }

    /**
     * Shows a confirm dialog whose two buttons only dismiss it. Before showing, the content text
     * is wrapped in a ScrollView 240 dp high so long text scrolls, and the dismiss listener
     * restores the original layout.
     */
    private void showRefreshDialog() {
        Dialog showDialog = DialogUtils.showConfirmDialog(getActivity(), "更新列表", getActivity().getResources().getString(R.string.ae5), "确认", "取消",
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        showDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 关闭时把内容文本从ScrollView中移回原容器
                View content = showDialog.getWindow().findViewById(R.id.yo);
                // Each instanceof check skips the restore when the layout is not in the wrapped
                // shape.
                if (content instanceof ViewGroup) {
                    View contentView = ((ViewGroup) content).getChildAt(0);
                    if (contentView instanceof ScrollView) {
                        View contentText = ((ViewGroup) contentView).getChildAt(0);
                        if (contentText instanceof TextView) {
                            ((TextView) contentText).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            ((ViewGroup) content).removeView(contentView);
                            ((ScrollView) contentView).removeView(contentText);
                            ((ViewGroup) content).addView(contentText);
                        }
                    }
                }
            }
        });
        // 把内容文本放进限高的ScrollView中
        View content = showDialog.getWindow().findViewById(R.id.yo);
        // Only wraps when the container's first child is a TextView.
        if (content instanceof ViewGroup) {
            View contentText = ((ViewGroup) content).getChildAt(0);
            if (contentText instanceof TextView) {
                ((ViewGroup) contentText.getParent()).removeView(contentText);
                ScrollView scrollView = new ScrollView(getActivity());
                // Fixed height of 240 dp converted to pixels; longer text scrolls inside it.
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(getActivity(), 240.0F)));
                ((TextView) contentText).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                scrollView.addView(contentText);
                ((ViewGroup) content).addView(scrollView);
            }
        }

    }



    private void initViews(View view) {
        statusBarPlaceholder = view.findViewById(R.id.ue);
        viewPager = (ViewPager) view.findViewById(R.id.am);
        tabBar = (FragmentTabBar) view.findViewById(R.id.ug);
        tabBar.setEnableIndicator(true);
        ViewGroup.LayoutParams layoutParams = tabBar.getLayoutParams();
        // Each tab gets 62 dp, so three tabs give a bar 186 dp wide, converted to pixels.
        layoutParams.width = tabEntities.size() * AndroidUtils.dpToPxSystem(62.0F);
        tabBar.setLayoutParams(layoutParams);

        // The translucent status bar exists only from KitKat on, so older versions need no offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = AndroidUtils.getStatusBarHeightFromWindow(getActivity());
            // A positive height becomes the placeholder's top margin. If the height reads 0, the
            // translucent flag is cleared instead so content does not sit under the status bar.
            if (statusBarHeight > 0) {
                ViewGroup.MarginLayoutParams stubLp = (ViewGroup.MarginLayoutParams) statusBarPlaceholder.getLayoutParams();
                stubLp.topMargin = statusBarHeight;
                statusBarPlaceholder.setLayoutParams(stubLp);
            } else {
                // 取不到状态栏高度时取消透明状态栏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Subclasses choose the starting tab through getInitialTabIndex.
        currentTabIndex = getInitialTabIndex();

        tabBar.setOnMainTabClick(this);
        findViewAndClick(view, R.id.uh, TabFragment.this);

        tabBar.setupTabBar(tabEntities);
        tabBar.setCurrentItem(currentTabIndex);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Keeps two pages on each side alive, so with three tabs no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // false jumps without animation to the initial tab.
        viewPager.setCurrentItem(currentTabIndex, false);
        // The listener is added after the initial setCurrentItem, so that first selection does not
        // call onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    private int selectedPosition;

    @Override
    public void onPageSelected(int position) {
        // Kept for onActivityResult, which passes it back to the tab bar.
        selectedPosition = position;
        tabBar.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * 初始选中的Tab位置，子类可覆盖
     */
    protected int getInitialTabIndex() {
        return 0;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.debug("dbg", "PrimaryFragment isVisibleToUser = " + isVisibleToUser + " mViewCreate " + mViewCreate);
        // Before the view exists, viewPager is null, so nothing is forwarded.
        if (mViewCreate) {
            toggleStatistics(isVisibleToUser);
            // On tab id 1, every visibility change dispatches event 501 with false.
            if (currentTab != null &&
                    currentTab.getId() == 1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);
            }

            int pos = viewPager.getCurrentItem();
            // The slot stays null until the adapter has built that page.
            if (fragments[pos] != null) {
                fragments[pos].setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    private void toggleStatistics(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            TagManager.getInstance().resume();
        } else {
            TagManager.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops anything still queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        TagManager.getInstance().pause();
    }

    private int savedTabIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6000 with a logged-in user switches to tab index 2.
        if (requestCode == 6000) {
            if (UserSession.isLoggedIn()) {
                currentTabIndex = 2;
                viewPager.setCurrentItem(currentTabIndex);
                tabBar.setCurrentItem(currentTabIndex);
                tabBar.onThemeChanged(savedTabIndex);
                tabBar.setSelectedPosition(selectedPosition);

                // Setting currentTab lets shouldSwitchTab recognise a later tap on the same tab.
                currentTab = tabEntities.get(currentTabIndex);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", 1);
                host.dispatchEvent(503, bundle);
            }
        }
    }

    @Override
    public boolean shouldSwitchTab(FragTabClassifyEntity tabEntity) {

        // A tap is ignored only when both the stored tab and the pager position match the tapped
        // id; the pager position is compared with the id, so ids double as positions.
        if (this.currentTab != null && this.currentTab.getId() == tabEntity.getId() &&
                this.viewPager.getCurrentItem() == tabEntity.getId()) {
            if (DebugLog.debug) {
                DebugLog.infoTag("PrimaryFragment", "In current tab!");
            }
        } else {

            // Each known id reports its own tracking event, then dispatches 501 with false and 503
            // with 1, except id 1, which sends 2; an unknown id skips the events but still
            // switches.
            if (tabEntity.getId() == 0) {
                BiController.getInstance().dispatch(TrackEvent.event13617);
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle dataBundle = new Bundle();
                dataBundle.putInt("extra_key_int", 1);
                host.dispatchEvent(503, dataBundle);
            } else if (tabEntity.getId() == 2) {
                BiController.getInstance().dispatch(TrackEvent.event13579);

                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle dataBundle = new Bundle();
                dataBundle.putInt("extra_key_int", 1);
                host.dispatchEvent(503, dataBundle);
            } else if (tabEntity.getId() == 1) {
                BiController.getInstance().dispatch(TrackEvent.event13450);


                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle dataBundle = new Bundle();
                dataBundle.putInt("extra_key_int", 2);
                host.dispatchEvent(503, dataBundle);

            } else if (tabEntity.getId() == 3) {
                BiController.getInstance().dispatch(TrackEvent.event13452a);

                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_key_boolean", false);
                host.dispatchEvent(501, bundle);

                Bundle dataBundle = new Bundle();
                dataBundle.putInt("extra_key_int", 1);
                host.dispatchEvent(503, dataBundle);
            }

            this.currentTab = tabEntity;
            // The tab id is used as the pager index.
            this.currentTabIndex = tabEntity.getId();

            // Animated switch; the pager then calls onPageSelected, which moves the bar.
            viewPager.setCurrentItem(currentTabIndex);


        }
        // Returns true for every tab, including a repeated tap on the current one.
        return true;
    }

    @Override
    public void onTabDoubleTapped(FragTabClassifyEntity maintab) {
        // Without a network connection, only a toast is shown and no refresh event is sent.
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
            return;
        }

        Bundle bundle = new Bundle();
        // The page class name lets receivers of event 502 tell which tab was double-tapped.
        bundle.putString("extra_key_string", maintab.getFragClass().getName());
        host.dispatchEvent(502, bundle);
    }


    public void onEventMainThread(EmptyPkModel event) {
        // Jumps to tab index 1 without updating currentTab.
        currentTabIndex = 1;
        viewPager.setCurrentItem(currentTabIndex);
    }

    // 控制Fragment的创建
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Each page receives its position as "fragment_index".
            args.putInt("fragment_index", position);
            FragClassifyEntity entity = tabEntities.get(position);
            Fragment fragment = Fragment.instantiate(facade.getActivity(),
                    entity.getFragClass().getName(), args);
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
            // so a slot can stay null until the page is first built here.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return tabEntities.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager on notifyDataSetChanged that every page's position has
            // changed, so it re-adds all pages.
            return POSITION_NONE;
        }
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        // Returns true, opting this page into recording through setUserVisibleHint.
        return true;
    }

    @Override
    protected String getPageName() {
        return "首页";
    }
}
