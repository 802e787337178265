/*
 * Shows a user's home page: a header filled by MineHeaderDelegate through MineHomePresenter, a
 * StickyNavLayout that scrolls the header away, and a ViewPager holding a moment fragment and a
 * photo album fragment under custom count tabs. showType, read from the arguments, decides where
 * the target id comes from: the logged-in session for 1, the facade's PlayerCache opus for 2 and
 * 3, and the argument id otherwise. Loading is lazy: lazyLoad builds the pager and loads the home
 * once, and later calls reload the target through loadTarget, which passes the presenter's args to
 * each sub-fragment. selfPage mirrors the presenter and drives the top bar actions, the draft
 * button, pager swiping and the bottom bar.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.college.kugouim.util.LogUtil;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVTopBarDelegate;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.UpdateCountEvent;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.header.MineHeaderDelegate;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Marker;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Offset;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.MineContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.MineHomePresenter;
import com.zaltatro.collegeshortvideo.module.moment.publish.task.MomentUploadTask;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the presenter's HomeCallback for tab counts, the SwipeViewPage swipe gate, and the
 * StickyNavLayout scroll listener that fades the header and title.
 */
public class SVMineHomeNestScrollFragment extends DelegateFragment implements MineContract.HomeCallback, SwipeViewPage.SwipeCallback, StickyNavLayout.ScrollListener{
    private static final String TAG = "SVMineHomeNestScrollFragment";

    /**
     * The argument keys read in onCreate; a missing id becomes -1 and a missing type becomes 1.
     */
    public static final String KEY_KG_ID = "KEY_KG_ID";
    public static final String KEY_SHOW_PAGE_IN_TYPE = "KEY_SHOW_PAGE_IN_TYPE";

    private StickyNavLayout stickyNavLayout;
    private SmartTabLayout tabLayout;

    private View headerView;
    private View bottomBar;

    private SVTopBarDelegate topBarDelegate;
    private TextView titleView;
    private ShareController shareController;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;

    private MineHeaderDelegate headerDelegate;

    private MineHomePresenter homePresenter;

    private SparseArray<TabHolder> tabHolders;

    /**
     * Starts false and changes only in updateSelfPageState, which copies the presenter's value and
     * rebuilds the top bar actions when it flips.
     */
    private boolean selfPage;

    private Facade facade;
    private PlayerCache playerCache;
    /**
     * Replaced from the session for type 1 and from the player opus for types 2 and 3, so it holds
     * the argument id only for other types or when no PlayerCache is found.
     */
    private long targetKugouId;
    /**
     * Created lazily by setDraftButtonVisibility and reused afterwards, so the button is added to
     * the top bar only once.
     */
    private View draftButton;

    /**
     * Delegates with an empty action id; the bundle carries only the target id and show type.
     */
    public static Bundle createArgs(long kg_id, int type){
        return createArgs(kg_id, type, "");
    }

    public static Bundle createArgs(long kg_id, int type , String actionId){
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_KG_ID, kg_id);
        bundle.putInt(KEY_SHOW_PAGE_IN_TYPE, type);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.logIm(" EventBus has register");
    }

    /**
     * Set on the first full lazyLoad; afterwards lazyLoad reloads the target instead of building
     * the pager again.
     */
    private boolean lazyLoaded = false;
    /**
     * Set by every refreshDrafts call, so becoming visible triggers a draft load only once.
     */
    private boolean draftsLoaded = false;
    /**
     * Stays false until the first visible hint, so that first hint is not forwarded to the current
     * page by setUserVisibleHint.
     */
    private boolean visibilityDispatched = false;
    private int showType = 1; // 1.自己的个人页
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debugTag("dev","onCreate");
        ennableDelegateManager();
        Bundle args = getArguments();
        if (args != null) {
            showType = args.getInt(KEY_SHOW_PAGE_IN_TYPE, 1);
            targetKugouId = args.getLong(KEY_KG_ID, -1);
        }
        initHeaderDelegate();
        initPageData();
    }

    /**
     * For types 2 and 3 the facade comes from a FacadeHost context, and the presenter registered
     * here receives facade events; without such a host the facade stays null and the back button
     * and refreshTarget do nothing. Type 4 tracks a view event here unless the page is the user's
     * own.
     */
    private void initPageData() {
        if (showType == 2 || showType == 3) {
            if (getContext() instanceof FacadeHost){
                FacadeHost facadeHost = (FacadeHost) getContext();
                facade = facadeHost.getFacade();
                playerCache = facade.getService(PlayerCache.class);
                facadeHost.getFacade().addPresenter(new HomeFacadePresenter(facade));
            }
        } else if(showType == 1) {
            targetKugouId = UserSession.getKugouId();
        } else if (showType == 4) {
            if (!selfPage){
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13565));
            }

        }
    }

    /**
     * Gives the title equal left and right margins matching the top-right action area, so the
     * title stays centred however many actions are shown. It writes only when the width differs,
     * because setLayoutParams requests another layout and would otherwise fire this listener
     * again; for a width of 92 px both margins become 92.
     */
    private View.OnLayoutChangeListener topRightLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = topBarDelegate.getTopBar().getTopRightLayout().getWidth();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBarDelegate.getTopBar().getTitleTextView().getLayoutParams();
            if(params.rightMargin != width) {
                params.rightMargin = width;
                params.leftMargin = width;
                topBarDelegate.getTopBar().getTitleTextView().setLayoutParams(params);

                if (DebugLog.debug) {
                    DebugLog.infoTag(TAG, "layoutChangeListener onLayoutChange");
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated so the top bar does not keep a listener
        // bound to a destroyed view.
        topBarDelegate.getTopBar().getTopRightLayout().removeOnLayoutChangeListener(topRightLayoutListener);
    }

    @Override
    public void onDestroy() {
        // The facade is set only for types 2 and 3, so other types have nothing to unregister.
        if (facade != null) {
            facade.removePresenter(HomeFacadePresenter.class);
        }
        super.onDestroy();
    }

    /**
     * The presenter is built around the header delegate with the fragment's arguments, and
     * updateSelfPageState then copies its self-page result into selfPage.
     */
    private void initHeaderDelegate() {
        headerDelegate = new MineHeaderDelegate(getActivity());
        headerDelegate.setUpdateListener(this);
        addDelegate(headerDelegate);
        homePresenter = new MineHomePresenter(headerDelegate ,getArguments());
        updateSelfPageState();
    }
    @Override
    protected boolean isEnableTitleDelegate() {
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ov, container, false );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.i4);
        bottomBar = view.findViewById(R.id.ayx);
        headerView = findView(view, R.id.ah);
        viewPager = (ViewPager) findView(view, R.id.sv_view_pager);
        tabLayout = (SmartTabLayout) findView(view, R.id.aj);
        stickyNavLayout.setScrollListener(this);
        // Type 1 leaves a 45 dp gap at the bottom; initPagers subtracts the same 45 dp from the
        // page height.
        if (showType == 1) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickyNavLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, AndroidUtils.dpToPx(getContext(), 45.0F));
        }

        // Runs after the views are found because lazyLoad needs viewPager and the top bar
        // delegate; if the fragment is already visible the pager is built here.
        initTopBar();
        syncHeaderFromOpus();
        lazyLoad();

        if (viewPager instanceof SwipeViewPage) {
            SwipeViewPage swipeViewPage = (SwipeViewPage) viewPager;
            swipeViewPage.setSwipeCallback(this);
            // On the user's own page horizontal swiping of the pager is switched off.
            if (selfPage) {
                swipeViewPage.disableSwipe();
            }
        }

        if (selfPage) {
            // Creates the draft button hidden; refreshDrafts shows it once drafts are found.
            setDraftButtonVisibility(View.GONE);
        }
        //mTopRightLayout 重置rightMargin
        topBarDelegate.getTopBar().getTopRightLayout().addOnLayoutChangeListener(topRightLayoutListener);
        //msg center
        MsgBadgeManager.getInstance().postUnreadCount();
    }

    /**
     * Home-as-up is hidden for type 1 and shown otherwise. The back action depends on showType: 4
     * finishes the activity, 2 and 3 dispatch facade events 504 and 114 with extra_key_int set to
     * 0, and nothing happens for other types or when no facade was found.
     */
    private void initTopBar(){
        topBarDelegate = getTitleDelegate();
        if (topBarDelegate != null) {
            topBarDelegate.setTopBarBackground(R.color.si);
            topBarDelegate.setHomeAsUpVisible(View.GONE);
            titleView = topBarDelegate.getTitleView();
            if (showType ==  1){
                topBarDelegate.setHomeAsUpVisible(View.GONE);
            } else {
                topBarDelegate.setHomeAsUpVisible(View.VISIBLE);
                topBarDelegate.setOnBackClickListener(new SVTopBarDelegate.BackClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showType == 4) {
                            getActivity().finish();
                        } else if (showType == 2) {
                            if (facade != null) {
                                Bundle bundle =new Bundle();
                                bundle.putInt("extra_key_int",  0);
                                facade.getFacadeHost().dispatchEvent(504, bundle);
                            }
                        } else if (showType == 3) {
                            if (facade != null) {
                                Bundle bundle =new Bundle();
                                bundle.putInt("extra_key_int",  0);
                                facade.getFacadeHost().dispatchEvent(114, bundle);
                            }
                        }
                    }
                });

            }
            updateTopBarActions();
        }
    }

    /**
     * Any draft event reloads the draft list to show or hide the draft button.
     */
    public void onEventMainThread(DraftEvent event) {
        refreshDrafts();
    }
    /**
     * Marks drafts as loaded even when it is not the user's own page, where no load happens. The
     * async callback shows the button only for a non-null, non-empty list, and hides it for null
     * or empty.
     */
    public void refreshDrafts() {
        draftsLoaded = true;
        if (selfPage) {
            DraftManager.getInstance().loadDraftsAsync(new DraftManager.DraftListenerAdapter(){
                @Override
                public void onDraftsLoaded(List<VideoDraft> drafts) {
                    super.onDraftsLoaded(drafts);
                    if (DebugLog.debug) {
                        DebugLog.infoTag(TAG, String.format("VideoDraft size:%s", drafts == null ? "null" : drafts.size()));
                    }
                    setDraftButtonVisibility(drafts != null && !drafts.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Code 16 on the user's own page switches to the first page and resets only the horizontal
     * scroll, keeping the vertical one. The payload is cast to MomentUploadTask and handed to page
     * 0, which initPagers fills with the moment fragment.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && event.code == 16){
            if (homePresenter.isSelfPage() ){
                int index = 0;
                viewPager.setCurrentItem(index);
                stickyNavLayout.scrollTo(0, stickyNavLayout.getScrollY());
                Fragment fragment = pagerAdapter.getItem(index);
                if (fragment instanceof SVMomentFragment){
                    ((SVMomentFragment)fragment).attachPublishTask((MomentUploadTask) event.payload);
                }
            }

        }
    }

    /**
     * The button is 46 dp wide, fills the bar's height, and is inserted at index 0 so it sits
     * before the other top-right actions. Fast repeat taps are ignored before VideoDraftActivity
     * opens.
     */
    private void setDraftButtonVisibility(int visibility) {
        if (draftButton == null) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtils.dpToPx(FxApplication.appContext, 46.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(R.drawable.r_);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isFastClick()) {
                        Intent intent = new Intent(getActivity(), VideoDraftActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });
            topBarDelegate.getTopBar().getTopRightLayout().addView(imageView, 0);
            draftButton = imageView;
        }
        draftButton.setVisibility(visibility);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When shown, this tracks a view event for someone else's page, runs lazyLoad only with a
     * network, and loads drafts once for a logged-in user. It then passes the visibility to each
     * sub-fragment as a focus change. It also forwards the hint to the current page once the first
     * visible hint has passed; the empty branch skips a true hint for a page that is not yet
     * visible and has no fragment manager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.debug(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            if (!selfPage) {
                BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13565));
            }
            if (NetworkUtils.isNetworkAvailable(FxApplication.appContext)) {
                lazyLoad();
            }
            if (!draftsLoaded && UserSession.isLoggedIn()) {
                refreshDrafts();
            }
        }

        if (mViewCreate && pagerAdapter != null ) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment longItem = pagerAdapter.getItem(i);
                if (longItem instanceof SVMineSubNestScrollFragment) {
                    ((SVMineSubNestScrollFragment)longItem).onWindowFocusChanged(isVisibleToUser);
                }
            }
        }

        if(visibilityDispatched && pagerAdapter != null) {
            int pos  = viewPager.getCurrentItem();
            if(pagerAdapter.getItem(pos) != null) {
                Fragment fragment = pagerAdapter.getItem(pos);
                if (!fragment.getUserVisibleHint() && isVisibleToUser && pagerAdapter.getItem(pos).getFragmentManager() == null) {
                } else {
                    pagerAdapter.getItem(pos).setUserVisibleHint(isVisibleToUser);
                }
            }
        }
        if(isVisibleToUser) {
            visibilityDispatched = true;
        }
    }

    @Override
    protected void lazyLoad() {
        if (getUserVisibleHint() && viewPager != null) {
            if (!lazyLoaded) {
                lazyLoaded = true;
                if (showType == 2 || showType == 3) {
                    if (playerCache != null) {
                        targetKugouId = 0;
                        OpusInfo opusInfo = playerCache.getOpusInfo();
                        if (opusInfo != null) {
                            targetKugouId = opusInfo.getKugou_id();
                        }
                        syncHeaderFromOpus();
                        if (getArguments() != null) {
                            getArguments().putLong(KEY_KG_ID, targetKugouId);
                        }
                    }
                } else if (showType == 1) {
                    targetKugouId = UserSession.getKugouId();
                }
                initPagers();
                if (homePresenter != null) {
                    homePresenter.setTarget(targetKugouId, showType);
                    homePresenter.loadHome();
                }
            } else {
                if (showType == 1) {
                    loadTarget(UserSession.getKugouId(), true);
                } else if (showType == 3 || showType == 2) {
                    reloadCurrent(getUserVisibleHint());
                } else {
                    loadTarget(targetKugouId, true);
                }
            }
        }
    }

    /**
     * Fills the header from the player's opus so it shows before the home request returns; before
     * the view exists onViewCreated does it. star_status becomes 1 only when the opus value is
     * exactly 1, and 0 for any other value.
     */
    private void syncHeaderFromOpus() {
        if (mViewCreate && playerCache != null && homePresenter != null) {
            OpusInfo opusInfo = playerCache.getOpusInfo();
            if (opusInfo != null) {
                // Only the identity fields are copied; the entity's other fields keep whatever a
                // new entity holds.
                SVMineHomeEntity entity = new SVMineHomeEntity();
                entity.kugou_id = opusInfo.getKugou_id();
                entity.img = opusInfo.getImg();
                entity.user_id = opusInfo.getUser_id();
                entity.nick_name = opusInfo.getNick_name();
                entity.star_status = opusInfo.getStar_status() == 1 ? 1:0;
                homePresenter.updateHome(entity);
            }
        }
    }

    /**
     * The adapter is created once; later calls only reattach it and the tab listeners. Page height
     * is screen height minus the sticky top offset, minus 45 dp more for type 1: with a 1920 px
     * screen, an offset of 150, and 45 dp at density 3 (135 px), it is 1635. An offset of 0 means
     * the layout has not run yet, so a posted runnable works out the height again after layout and
     * pushes it through updateFragmentOffset.
     */
    protected void initPagers(){
        if (pagerAdapter == null) {
            List<SVMineSubNestScrollFragment> fragmentList = new ArrayList<>();
            int offset = stickyNavLayout.getTopOffsetHeight();
            int height = AndroidUtils.getScreenHeight(getActivity()) - offset;
            if (showType == 1) {
                height -= AndroidUtils.dpToPx(getActivity(), 45.0F);
            }
            if (offset == 0) {
                //防止在onViewCreated时候还没控件layout
                stickyNavLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int layoutHeight = AndroidUtils.getScreenHeight(getActivity()) - stickyNavLayout.getTopOffsetHeight();
                        if (showType == 1) {
                            layoutHeight -= AndroidUtils.dpToPx(getActivity(), 45.0F);
                        }
                        updateFragmentOffset(layoutHeight);
                    }
                });
            }
            fragmentList.add(SVMomentFragment.newInstance(3,height, getArguments()));
            fragmentList.add(SVMinePhotoAlbumFragment.newInstance(4, height, getArguments()));
            pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragmentList);
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both page fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Marks the matching tab holder as selected and lets an AbsSlideFragmentActivity slide
        // only while the first page is shown, so swipes on later pages go to the pager.
        tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (tabHolders != null){
                    int size = tabHolders.size();
                    for (int index = 0; index < size; index++) {
                        tabHolders.valueAt(index).setSelected(index == i);
                    }
                }
                Activity activity = getActivity();
                if (activity instanceof AbsSlideFragmentActivity){
                    AbsSlideFragmentActivity absSlideFragmentActivity = (AbsSlideFragmentActivity) activity;
                    absSlideFragmentActivity.setSlidingEnabled(i == 0);
                }
            }
        });

        // Holders are kept by position so count updates can find the tab for each page later; each
        // tab starts selected if it matches the pager's current item.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
                if (tabHolders == null){
                    tabHolders = new SparseArray<>();
                }
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.p1, viewGroup, false);
                TabHolder tabHolder = new TabHolder(inflate);
                tabHolder.titleView.setText(pagerAdapter.getPageTitle(position));
                tabHolder.setSelected(position == viewPager.getCurrentItem());
                tabHolders.put(position, tabHolder);
                return tabHolder.getView();
            }
        });
        // Only a tap on tab 1 is tracked: the first label depends on whether this is the user's
        // own page, and the second on whether addAlbumCount, called with 0, returns 0.
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                if (position == 1) {
                    ItemStatEvent event = new ItemStatEvent(getActivity(), TrackEvent.event14168);
                    event.setSvar1Value(homePresenter.isSelfPage() ? "主态" : "客态");
                    event.setSvar2Value(headerDelegate.addAlbumCount(0) == 0 ? "相册空" : "相册非空");
                    BiController.getInstance().track(event);
                }
            }
        });
        // Attached last, after the custom tab provider and listeners are set, because
        // SmartTabLayout builds its tabs when the pager is attached.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Pushes the new page height to every sub-fragment; it does nothing before the adapter exists.
     */
    public void updateFragmentOffset(int offset) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment longItem = pagerAdapter.getItem(i);
                if (longItem instanceof SVMineSubNestScrollFragment) {
                    SVMineSubNestScrollFragment nestScrollFragment = (SVMineSubNestScrollFragment) longItem;
                    nestScrollFragment.setPageOffset(offset);
                }
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        refreshDrafts();
    }

    /**
     * Besides reloading drafts, both tab counts drop to 0 when both tabs exist, the header is
     * cleared only on the user's own page, and type 1 scrolls back to the top.
     */
    @Override
    public void onLogout() {
        super.onLogout();
        refreshDrafts();
        if (tabHolders != null && tabHolders.size() == 2) {
            TabHolder tabHolder = tabHolders.get(0);
            if (tabHolder != null) {
                tabHolder.countView.setText(String.valueOf(0));
            }
            tabHolder = tabHolders.get(1);
            if (tabHolder != null) {
                tabHolder.countView.setText(String.valueOf(0));
            }
        }

        if (headerDelegate != null && homePresenter != null && homePresenter.isSelfPage()){
            headerDelegate.clearHeader();
        }

        if(stickyNavLayout != null && showType ==  1) {
            stickyNavLayout.scrollTo(0, 0);
        }
    }

    public void onEventMainThread(UpdateCountEvent event) {
        switch (event.type) {
            case ALL:
                break;
        }
        // Any count update event reloads the whole home rather than patching a single count.
        if (homePresenter != null) {
            homePresenter.loadHome();
        }
    }

    /**
     * Reloads only on the user's own page. waitUntilOnResume, keyed "update_user_info", may hold
     * the reload until resume; when it returns false the reload runs now.
     */
    public void onEventMainThread(final Marker marker) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (selfPage && homePresenter != null){
                    homePresenter.loadHome();
                }
            }
        };
        if (!waitUntilOnResume("update_user_info", runnable)) {
            runnable.run();
        }

    }

    /**
     * setTarget runs before updateSelfPageState because the self-page result can change with the
     * target. The home then reloads, and each sub-fragment receives the presenter's args with
     * loadData.
     */
    private void loadTarget(long targetKugouId, boolean loadData) {
        if (homePresenter != null) {
            homePresenter.setTarget(targetKugouId, showType);
            updateSelfPageState();
            homePresenter.loadHome();
            if (pagerAdapter != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment longItem = pagerAdapter.getItem(i);
                    if (longItem instanceof SVMineSubNestScrollFragment) {
                        SVMineSubNestScrollFragment nestScrollFragment = (SVMineSubNestScrollFragment) longItem;
                        nestScrollFragment.loadWithArgs(homePresenter.getArgs(), loadData);
                    }
                }
            }
        }
    }

    private void updateSelfPageState() {
        if (selfPage != homePresenter.isSelfPage()) {
            selfPage = homePresenter.isSelfPage();
            updateTopBarActions();
        }
    }

    /**
     * The user's own page gets a settings action, which starts settings with a true flag only for
     * type 1, and a wallet action created with visibility GONE. Any other page only shows
     * home-as-up here. Fast repeat taps are ignored on both actions.
     */
    private void updateTopBarActions() {
        if (shareController != null) {
            shareController.setShowTipOffs(!selfPage);
        }
        if (topBarDelegate != null) {
            if (selfPage) {
                topBarDelegate.setActionMenu(R.drawable.a_u, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickUtils.isFastClick()) {
                            SettingMainActivity.start(getActivity(), showType == 1 ? true : false);
                            BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event13572));
                        }
                    }
                });
                topBarDelegate.setActionMore(R.drawable.qa, View.GONE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickUtils.isFastClick()) {
                            BiController.getInstance().dispatch(TrackEvent.event14016);
                            AppNavigator.openWalletPage(getActivity(), true);
                        }
                    }
                });
            } else {
                topBarDelegate.setHomeAsUpVisible(View.VISIBLE);
            }
        }
    }

    @Override
    public void onHomeLoaded(SVMineHomeEntity entity) {
        // Counts apply only when both tabs exist: tab 0 shows moments and tab 1 shows album_photo;
        // earlier results are not replayed.
        if (entity != null && tabHolders != null && tabHolders.size() == 2) {
            TabHolder tabHolder = tabHolders.get(0);
            if (tabHolder != null) {
                tabHolder.countView.setText(Integer.toString(entity.moments));
            }
            tabHolder = tabHolders.get(1);
            if (tabHolder != null) {
                tabHolder.countView.setText(Integer.toString(entity.album_photo));
            }
        }
    }

    /**
     * The header delegate adjusts the album count by the event's offset, and tab 1 shows the total
     * it returns.
     */
    public void onEventMainThread(Offset offset){
        if (offset != null) {
            if (headerDelegate != null && tabHolders != null) {
                TabHolder tabHolder = tabHolders.get(1);
                if (tabHolder != null){
                    tabHolder.countView.setText(Integer.toString(headerDelegate.addAlbumCount(offset.getOffset())));
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int x, int y) {
        FxLogger.debug(TAG , "scrollTo() called with: x = [" + x + "], y = [" + y + "]" + ",getTopViewHeight=" + stickyNavLayout.getTopViewHeight()  + ",top=" + stickyNavLayout.getTop());
        int[] location = new int[2];
        headerView.getLocationOnScreen(location);
        FxLogger.debug(TAG, "scrollTo:" + Arrays.toString(location));
        // Uses the vertical scroll of the sticky layout as the fade offset.
        updateTitleAlpha(y);
    }

    @Override
    public void onTopScroll(int dy) {
        FxLogger.debug(TAG, "onTopSlideDownStart() called with: dy = [" + dy + "]");
    }

    @Override
    public void onScrollStopped() {
        FxLogger.debug(TAG, "onTopSlideDownEnd() called");
    }

    /**
     * Ignored on the user's own page. Movements of 2 px or less are ignored; a positive dy shows
     * the bottom bar and a negative one hides it, so dy 5 shows it and dy -1 changes nothing.
     */
    @Override
    public void onPreScroll(int dy) {
        if (selfPage) {
            return;
        }
        if(Math.abs(dy) > 2) {
            if (dy > 0) {
                ViewUtils.show(bottomBar);
            } else {
                ViewUtils.hide(bottomBar);
            }
        }
    }

    /**
     * The header alpha falls linearly as offset approaches the top view height h. The title stays
     * hidden while more than one title height of header remains, then fades in over the last title
     * height. With h 600 and titleHeight 150: offset 300 gives header alpha 0.5 and v = 2, so the
     * title is hidden; offset 525 gives v = 0.5 and title alpha 0.5; offset 600 gives header 0 and
     * title 1.
     */
    private void updateTitleAlpha(float offset) {
        if (titleView != null) {
            // The nick name is re-set on every scroll and target change so the title matches the latest header data.
            titleView.setText(headerDelegate.getNickName());
            int titleHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.bh);
            int h = stickyNavLayout.getTopViewHeight();
            float plush = h - offset;
            float translationY = offset / h;
            float v = plush / titleHeight;
            headerView.setAlpha(1.0f - translationY);
            if (v > 1) {
                titleView.setAlpha(0.0f);
            } else {
                titleView.setAlpha(1.0f - v);
            }
        }
    }

    /**
     * False without an adapter or on the first page, so SwipeViewPage lets the swipe go elsewhere
     * at the left edge.
     */
    @Override
    public boolean canSwipeToPrevious() {
        if (pagerAdapter != null) {
            return viewPager.getCurrentItem() != 0;
        }
        return false;
    }

    @Override
    public boolean canSwipeToNext() {
        if ( pagerAdapter != null ) {
            // False on the last page, checked against the adapter's page count.
            return viewPager.getCurrentItem() != pagerAdapter.getCount() - 1;
        }
        return false;
    }

    /**
     * Event 103 returns the pager to its first page and reloads the current target. Event 112
     * reloads only if the player's target id changed. Both pass the fragment's visibility as
     * loadData, and other events are ignored.
     */
    class HomeFacadePresenter extends FacadePresenter implements EventPresenter{

        public HomeFacadePresenter(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle data) {
            switch (eventId){
                case 103:{
                    if (viewPager != null && viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    reloadCurrent(getUserVisibleHint());
                }
                break;
                case 112:{
                    refreshTarget(true ,getUserVisibleHint());
                }
                break;
                default:
                    break;
            }
        }
    }

    static class TabHolder{
        View rootView;
        TextView titleView;
        TextView countView;
        View indicatorView;

        public TabHolder(View rootView) {
            this.rootView = rootView;
            titleView = (TextView) rootView.findViewById(R.id.qh);
            countView = (TextView) rootView.findViewById(R.id.az9);
            indicatorView = rootView.findViewById(R.id.qi);
        }

        /**
         * Selection marks the root view and shows the indicator only for the selected tab.
         */
        public void setSelected(boolean selected){
              rootView.setSelected(selected);
              indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        public View getView(){
            return rootView;
        }
    }

    /**
     * Adds no members to Presenter; HomeFacadePresenter implements it.
     */
    interface EventPresenter extends Presenter {
    }

    /**
     * getItem returns the instances built in initPagers rather than new ones, so the fragment's
     * own getItem calls reach the live page fragments. Titles come from each page.
     */
    private static class HomePagerAdapter extends FragmentStatePagerAdapter{
        private List<SVMineSubNestScrollFragment> fragments;

        public HomePagerAdapter(FragmentManager fm ,List<SVMineSubNestScrollFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVMineSubNestScrollFragment fragment = fragments.get(position);
            return fragment.getPageTitle();
        }
    }

    /**
     * Does nothing without playerCache. The id is 0 when no opus is loaded. A changed id refreshes
     * the header and, once the view exists, the title at once. Data loads only after the first lazy load, and when targetChanged is
     * true only if the id actually changed.
     */
    public void refreshTarget(boolean targetChanged, boolean loadData) {
        int id = 0;
        if (playerCache != null ) {
            OpusInfo opusInfo = playerCache.getOpusInfo();
            if (opusInfo != null) {
                id = opusInfo.getKugou_id();
            }
            // The long field is compared with the int id, so a missing opus (id 0) counts as a
            // change whenever a non-zero target was held.
            boolean changed = targetKugouId != id;
            if(changed) {
                targetKugouId = id;
                syncHeaderFromOpus();
                if (mViewCreate) {
                    updateTitleAlpha(stickyNavLayout.getScrollY());
                }
            }
            if(lazyLoaded && (!targetChanged || changed)) {
                loadTarget(id, loadData);
            }
        }

    }

    /**
     * Passes targetChanged as false, so once the first lazy load has run it reloads even when the
     * id is unchanged.
     */
    public void reloadCurrent(boolean loadData){
        refreshTarget(false ,loadData);
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        // Returns false only for type 4, whose view event is tracked in initPageData instead.
        return showType !=4;
    }

    @Override
    protected String getPageName() {
        return "个人页";
    }
}
