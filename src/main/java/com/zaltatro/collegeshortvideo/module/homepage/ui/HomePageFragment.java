/*
 * Hosts the home screen: a ViewPager of tab fragments driven by a bottom FragmentTabBar, plus a
 * floating publish menu that opens from the bar's middle entry. The tab entities come from
 * HomeTabFactory in onCreate; the bar shows all of them, but the pager has one fewer page because
 * the entity at list index 2 has no fragment class, so indexOfTab and getTabEntity shift positions
 * past it by one. Taps reach shouldSwitchTab, which may ask for login first; onActivityResult then
 * finishes the tab switch or menu opening that matches the request code. Tab switches are reported
 * to the host's facade by event id, and main-thread bus events collapse the menu, show upload
 * progress or refresh tags.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.moment.MomentPublishFragment;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.MsgCenterStateEvent;
import com.zaltatro.collegeshortvideo.module.msgcenter.event.MsgCenterTagEvent;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.publish.PublishConstants;
import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.modul.auth.verify.RecordEntryHelper;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;
import com.zaltatro.fanxing.shortvideo.controller.impl.UploadView;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.upload.HideUploadViewMsg;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.tag.manager.TagManager;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 首页容器
 *
 */

public class HomePageFragment extends BaseFragment implements FragmentTabBar.MainTabClickListener {

    private FragmentTabBar tabBar;
    private RecordEntryHelper authHelper;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    public static String currentTag = "";
    /**
     * Set only when the hosting context is a FacadeHost, so it can stay null; selectTab checks for
     * null before dispatching.
     */
    private FacadeHost facadeProvider;
    private Animation rotateInAnim;
    private Animation rotateOutAnim;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private View addButton;
    private View photoButton;
    private View recordButton;
    private View closeView;
    private View maskView;
    /**
     * Holds the root view weakly from onDestroyView so that onCreateView can hand back the same
     * view instead of inflating again, as long as it has not been collected.
     */
    private WeakReference<View> cachedView;
    private View publishButton;
    /**
     * Filled in onCreate; index 2 is the menu entry with no fragment class, and collapseMenu reads
     * that entry's icon, so the list needs at least three entries.
     */
    private List<FragTabClassifyEntity> tabEntities;
    //是否调用了requestLogin
    private boolean loginPending = false;
    /**
     * Main-looper handler for the delayed tab switches; onDestroy drops all its pending callbacks
     * so they cannot run after the fragment is gone.
     */
    private Handler mainHandler;
    /**
     * Upload progress panel; attachShortVideoView replaces it with a new UploadView whenever no
     * upload is running.
     */
    private RecordPanel shortVideoController;
    /**
     * Looked up from the facade in onCreate; stays null when the host has no facade.
     */
    private PlayerCache playerController;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DebugLog.debug) {
            DebugLog.infoTag("HomePageFragment", "onSaveInstanceState: outState" + outState);
        }
        UserSession.saveState(outState);//保存session
        if (outState != null) {
            // Stores the pager's page index under "tabIndex" so that restoreTabState can tell
            // whether a page other than the first was showing.
            outState.putInt("tabIndex", viewPager.getCurrentItem()); //保存当前tab位置
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session is restored before super.onCreate and before the isLoggedIn check below, so
        // both see the state written by onSaveInstanceState.
        UserSession.restoreState(savedInstanceState);

        super.onCreate(savedInstanceState);
        if (DebugLog.debug) {
            DebugLog.infoTag("HomePageFragment", "onCreate savedInstanceState: " + savedInstanceState);
        }

        if (UserSession.isLoggedIn()) {
            //登陆
            initKugouIm();
        }

        mainHandler = new Handler(Looper.getMainLooper());

        tabEntities = HomeTabFactory.primaryTabs();
        // Only the entity with id 3 gets SVMineHomeNestScrollFragment arguments built from the
        // current user's id; if no tab has that id, nothing is set.
        FragClassifyEntity _profile = HomeTabFactory.findById(tabEntities, 3);
        if (_profile != null) {
            _profile.setBundle(SVMineHomeNestScrollFragment.createArgs(UserSession.getKugouId(), 1));
        }

        // The listener and the PlayerCache lookup happen only when the context is a FacadeHost and
        // already has a facade.
        if (getContext() instanceof FacadeHost) {
            facadeProvider = (FacadeHost) getContext();
            if (facadeProvider.getFacade() != null) {
                //注册主页事件监听
                Facade facade = facadeProvider.getFacade();
                facade.addPresenter(new HomeFacadeListener(facade));

                //视频缓存服务
                playerController = facade.getService(PlayerCache.class);
            }
        }

        //注册app层的press event
        registerActivityKeyListener();
    }

    /**
     * 恢复tab导航内容的状态
     */
    public void restoreTabState(Bundle savedInstanceState) {
        // A fresh start with no saved state keeps the initial page.
        if (savedInstanceState == null) {
            return;
        }

        int index = savedInstanceState.getInt("tabIndex", 0);
        // Any saved index above 0 schedules selectTab(1) after 300 ms, and index 0 schedules
        // nothing; for example, a saved 2 leads to the page for tab id 1. The post goes through
        // mainHandler, so onDestroy can cancel it.
        if (index > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectTab(1);
                }
            }, 300);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        // A cached view that is still alive is reused; if it is null or has been collected, the
        // layout is inflated again.
        if (cachedView != null) {
            result = cachedView.get();
        }

        return result == null ? inflater.inflate(R.layout.dd, container, false) : result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews runs before restoreTabState, because the delayed selectTab returns early while
        // viewPager is still null.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);

        restoreTabState(savedInstanceState);
    }

    private void initViews(View view) {
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.ub);
        // Keeps up to four pages on each side alive; with five entities the adapter has four
        // pages, so none of them is destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);

        tabBar = (FragmentTabBar) view.findViewById(R.id.uc);
        tabBar.setupTabBar(tabEntities);
        tabBar.setCurrentItem(1);
        tabBar.setOnMainTabClick(this);

        //浮动按钮-----------------------------
        closeView = view.findViewById(R.id.s_);
        maskView = view.findViewById(R.id.ud);
        publishButton = view.findViewById(R.id.sb);
        recordButton = view.findViewById(R.id.sg);
        photoButton = view.findViewById(R.id.sf);

        addButton = view.findViewById(R.id.gf);
        // The photo entry is made visible here in code rather than left to the layout.
        photoButton.setVisibility(View.VISIBLE);

        rotateInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.j);
        // Fill-after keeps each view in its end state once an animation finishes, so the opened
        // menu buttons and the rotated add button stay in place.
        rotateInAnim.setFillAfter(true);

        rotateOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.k);
        rotateOutAnim.setFillAfter(true);

        slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.x);
        slideInAnim.setFillAfter(true);

        slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.y);
        slideOutAnim.setFillAfter(true);

        //事件----------------------------
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                Bundle bundle = new Bundle();
                // The container activity opens MomentPublishFragment with extra_type set to 1.
                bundle.putInt("extra_type", 1);
                SVFragContainerUpStyleActivity.startUpStyleFragContainer(getActivity(), MomentPublishFragment.class, "", bundle);
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                ItemStatEvent event = new ItemStatEvent(getActivity(), TrackEvent.event13942);
                // Student status 2 is tracked as a verified student and any other value as
                // unverified.
                event.setSvar1Value(UserSession.getStudentStatus() == 2 ? "学生认证用户" : "未认证用户");
                BiController.getInstance().trackSync(event);

                Activity activity = getActivity();
                // Clears the shared preview selection so that picks from an earlier session do not
                // carry into the new picker, which allows up to 9 images.
                PreviewSelection.getInstance().clearSelected();
                Intent intent = PhotoSelectActivity.createCropIntent(activity,
                        TakingUserImageUtil.defaultCropOptions(activity));
                intent.putExtra("multi_choose_count", 9);
                intent.putExtra("PAGE_FROM", "PAGE_FROM_HOME");
                activity.startActivity(intent);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the recorder with no audio or topic, then collapses the menu behind it.
                FxShortVideoRecorderActivity.startWithAudioTopic(getActivity(), null, null);
                collapseMenu();
            }
        });
    }

    //带动画收起浮动菜单
    private void collapseMenu() {
        // Hides the mask at once and rotates the middle tab icon back with a freshly loaded copy
        // of the same animation as rotateOutAnim; if the icon is null, the rotation is skipped.
        maskView.setVisibility(View.GONE);
        if (tabEntities.get(2) != null && tabEntities.get(2).icon != null) {
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.k);
            ani.setFillAfter(true);
            tabEntities.get(2).icon.startAnimation(ani);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Caches the root view only when no live cached view exists, so the first cached view is
        // kept across later recreations.
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<View>(getView());
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back consumes only the key-down while the menu mask is shown, closing the menu instead
        // of leaving the screen; any other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && maskView.isShown()) {
            collapseMenu();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.debug("zgq", "HomePageFragment setUserVisibleHint isVisibleToUser= " + isVisibleToUser + " mViewCreate = " + mViewCreate);
        // mViewCreate comes from the base class; until the view exists there is no adapter to
        // forward visibility to.
        if (mViewCreate) {
            // Passes the visibility change on to the page the pager currently shows, which is null
            // until setPrimaryItem has run.
            Fragment curFragment = tabAdapter.getPrimaryFragment();
            if (curFragment != null) {
                curFragment.setUserVisibleHint(isVisibleToUser);
            }

            updateTabBarState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTabBarState();
    }

    public void updateTabBarState() {
        // Does nothing unless the fragment is resumed; it is called from onResume,
        // setUserVisibleHint and the message-center state event.
        if (!isResumed()) {
            return;
        }
        if (getUserVisibleHint() && tabBar != null) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Cancels any delayed selectTab posted by restoreTabState or onActivityResult.
            mainHandler.removeCallbacksAndMessages(null);
        }
        SameStylePopManager.getInstance().release();
    }

    private void requestLogin(int requestCode) {
        // Only the first call opens login until onActivityResult clears the flag, so repeated taps
        // start one login screen; the request code tells onActivityResult what to resume
        // afterwards.
        if (!loginPending) {
            loginPending = true;
            AppNavigator.openLoginForResult(this, requestCode);
        }
    }

    /**
     * 即将选择某个tab页签，返回是否切换
     */
    @Override
    public boolean shouldSwitchTab(FragTabClassifyEntity maintab) {
        // A tab with no fragment class is the menu entry: its tap is tracked, the icon rotates
        // only if the menu actually opened, and false keeps the bar on its current tab.
        if (maintab.getFragClass() == null) {
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13505));
            //说明按的是中间的拍摄按钮和显示作品按钮
            if (tryOpenMenu()) {
                Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.j);
                ani.setFillAfter(true);
                maintab.icon.startAnimation(ani);
            }

            return false;
        } else {
            // Each fragment tab id from 1 to 5 sends its own tracking event; any other id sends
            // none.
            switch (maintab.getId()) {
                case 1:
                    BiController.getInstance().dispatch(TrackEvent.event13449);
                    break;
                case 2:
                    BiController.getInstance().dispatch(TrackEvent.event13692);
                    break;
                case 3:
                    BiController.getInstance().dispatch(TrackEvent.event13709);
                    break;
                case 4:
                    BiController.getInstance().dispatch(TrackEvent.event13579);
                    break;
                case 5:
                    BiController.getInstance().dispatch(TrackEvent.event13542);
                    break;
            }

            // Tabs 3 and 4 need a login; their request codes 5698 and 5699 let onActivityResult
            // switch to them after a successful login, and false keeps the bar where it is.
            if (maintab.getId() == 3 && !UserSession.isLoggedIn()) {
                requestLogin(5698);
                return false;
            } else if (maintab.getId() == 4 && !UserSession.isLoggedIn()) {
                //用户没有登录，直接调用登录逻辑
                requestLogin(5699);
                return false;
            }else {
                //已经登录,或不需要登录,直接切换
                selectTab(maintab.getId());
            }

            return true;
        }
    }

    @Override
    public void onTabDoubleTapped(FragTabClassifyEntity maintab) {
        if (maintab != null && maintab.getFragClass() != null) {
            Bundle b = new Bundle();
            // A double tap sends event 502 carrying the tab's fragment class name; the menu entry
            // and null tabs are ignored.
            b.putString("extra_key_string", maintab.getFragClass().getName());
            facadeProvider.dispatchEvent(502, b);
        }
    }

    /***
     * 用户退出登录
     */
    @Override
    public void onLogout() {
        super.onLogout();
        // After logout both the pager and the bar go back to tab id 1.
        selectTab(1);
        if (tabBar != null) {
            tabBar.setCurrentItem(1);
        }
    }

    public void selectTab(int id) {
        if (viewPager == null) {
            return;
        }
        // The id is mapped to a page index; an unknown id falls back to page 0.
        int index = indexOfTab(id);
        //切换TAB页
        viewPager.setCurrentItem(index, false);

        Bundle b = new Bundle();
        // Page 0 sends event 506 with an empty bundle, and any other page sends 501 with
        // extra_key_boolean false; for example, an id at list index 0 gives page 0 and therefore
        // 506.
        if (index == 0) {
            if (facadeProvider != null) {
                facadeProvider.dispatchEvent(506, b);
            }
        } else {
            if (facadeProvider != null) {
                b.putBoolean("extra_key_boolean", false);
                facadeProvider.dispatchEvent(501, b);
            }
        }
    }

    /***
     * 获取tabId对应的页面id
     *
     * @param tabId tab的id
     * @return 对应的tabPageId，若果没有找到，则返回0
     **/
    private int indexOfTab(int tabId) {
        // Returns the list position of the first matching id, or 0 if none matches.
        int pageId = 0;
        for (int i = 0; i < tabEntities.size(); i++) {
            FragTabClassifyEntity tab = tabEntities.get(i);
            if (tabId == tab.getId()) {
                pageId = i;
                break;
            }
        }

        //中间的按钮不是fragment
        if (pageId >= 2) {
            pageId -= 1;
        }

        return pageId;
    }

    /**
     * 尝试打开菜单，如果用户登录就会打开菜单
     */
    private boolean tryOpenMenu() {
        // Taps that ClickDelayHelper rejects as too close together return false, so no menu opens
        // and no icon rotates.
        if (ClickDelayHelper.allowClick()) {
            // The helper is created once, on the first allowed tap.
            if (authHelper == null) {
                authHelper = new RecordEntryHelper(getActivity());
            }

            //已经登陆，则不需要再次请求登陆
            if (UserSession.isLoggedIn()) {
                return showMenu();
            } else {
                //用户还未登录，显示登录界面
                requestLogin(5697);
                return false;
            }
        }

        return false;
    }

    public void onEventMainThread(UserEvent msg) {
        // A user event of type 16 closes the menu and moves the bar to the tab at position 4.
        if (msg != null && msg.type == 16) {
            collapseMenu();
            tabBar.selectTabAt(4);
        }
    }

    public void onEventMainThread(HideUploadViewMsg event) {
        // Hides the panel only when nothing is uploading; exceptions thrown by hide are caught and
        // printed so that event delivery keeps going.
        if (!VideoUploader.getInstance().isUploading() && shortVideoController != null
                && shortVideoController.isShowing()) {
            try {
                shortVideoController.hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(PublishConstants event) {
        // Any non-null event of this type tries to show the upload panel.
        if (event != null) {
            attachShortVideoView();
        }
    }

    public void onEventMainThread(MsgCenterTagEvent event) {
        TagManager.getInstance().updateMessageCenterTag(true);
    }

    public void onEventMainThread(MsgCenterStateEvent event) {
        updateTabBarState();
    }

    /**
     * 显示上传进度控制器
     */
    public void attachShortVideoView() {
        // Returns without a created view, or when the uploader's queue is empty.
        if (!mViewCreate) {
            return;
        }

        if (VideoUploader.getInstance().isQueueEmpty()) {
            return;
        }

        // When no upload is running, any panel still showing is hidden and a new UploadView is
        // built inside the R.id.ua container; during an upload the existing panel is kept.
        if (!VideoUploader.getInstance().isUploading()) {
            if (shortVideoController != null && shortVideoController.isShowing()) {
                try {
                    shortVideoController.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            View rootView = getView();
            if (rootView != null) {
                FrameLayout uploadViewContainer = (FrameLayout) rootView.findViewById(R.id.ua);
                shortVideoController = new UploadView(uploadViewContainer);
                shortVideoController.show();
            }
        }

        // Whichever panel is current is handed to the uploader; nothing is handed over if no panel
        // has been built yet.
        if (shortVideoController != null) {
            VideoUploader.getInstance().setUploadView(shortVideoController);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result clears the flag, so the next requestLogin can open login again, even after
        // a cancelled login.
        loginPending = false;
        //打开菜单前的登录结果处理
        if (requestCode == 5697) {
            // A login that did not complete leaves the menu closed.
            if (UserSession.isLoggedIn()) {
                showMenu();
            }
        } else if (requestCode == 5700) {
            if (!UserSession.isLoggedIn()) {
                return;
            }

            // After a 500 ms delay, tab 2 is selected on both the pager and the bar, provided the
            // user is logged in.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectTab(2);
                    if (tabBar != null) {
                        tabBar.setCurrentItem(2);
                    }
                }
            }, 500);
        } else if (requestCode == 5698) {
            if (!UserSession.isLoggedIn()) {
                return;
            }

            // Tab 3 is switched right away, with the bar kept in step with the pager.
            selectTab(3);
            if (tabBar != null) {
                tabBar.setCurrentItem(3);
            }
        }
        // Code 5699 is handled only here; every other code, including 5697, 5700 and 5698 after
        // the branches above, is also passed to the base class.
        if(requestCode == 5699){
            if (UserSession.isLoggedIn()) {
                selectTab(4);
                if (tabBar != null) {
                    tabBar.setCurrentItem(4);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean filterRecordFo() {
        return true;
    }

    /**
     * 显示菜单
     */
    private boolean showMenu() {
        // Always returns true, which shouldSwitchTab uses to rotate the middle icon; the three
        // menu buttons share a single slide-in Animation instance.
        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13506));

        maskView.setVisibility(View.VISIBLE);
        addButton.startAnimation(rotateInAnim);
        publishButton.startAnimation(slideInAnim);
        photoButton.startAnimation(slideInAnim);
        recordButton.startAnimation(slideInAnim);
        return true;
    }

    private void initKugouIm() {
        // Attaches the IM manager only once, then connects if needed; onCreate calls this only for
        // a logged-in user.
        if (!IMManager.getInstance().isAttached()) {
            IMManager.getInstance().attach(com.zaltatro.common.im.ImManager.getInstance());
        }

        IMManager.getInstance().connectIfNeeded();
    }


    /////////////////////////////////////////////////////// Facade
    public interface FirstPageListener extends Presenter{

        /**
         * 主页是否是第一个页面
         */
        boolean isFirstPage();
    }

    /**
     * HomePage的事件处理
     */
    public class HomeFacadeListener extends FacadePresenter implements FirstPageListener{

        public HomeFacadeListener(Facade container) {
            // Registered with the host's facade in onCreate.
            super(container);
        }

        @Override
        public void dispatchEvent(int eventId, Bundle data) {  }

        @Override
        public boolean isFirstPage() {
            // True while the pager shows page 0; it reads viewPager, so initViews must have run
            // first.
            return viewPager.getCurrentItem() == 0;
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page the pager last made primary, and null until setPrimaryItem first runs.
         */
        private Fragment primaryFragment;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only SVMineHomeNestScrollFragment gets arguments built from the current user's id;
            // every other class gets an empty Bundle and is created by class name.
            FragTabClassifyEntity entity = getTabEntity(position);
            Bundle args = new Bundle();
            if (entity.getFragClass() == SVMineHomeNestScrollFragment.class) {
                args = SVMineHomeNestScrollFragment.createArgs(UserSession.getKugouId(), 1);
            }
            Fragment frag = Fragment.instantiate(getActivity(),
                    entity.getFragClass().getName(), args);
            return frag;
        }

        private FragTabClassifyEntity getTabEntity(int position) {
            // Maps a page back to its list index, the inverse of indexOfTab: page 2 becomes entity
            // 3, which skips the menu entry at index 2.
            return tabEntities.get(position >= 2? position+1: position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The current page is recorded before the base class handles it, so getPrimaryFragment
            // reflects the page now showing.
            primaryFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // One page fewer than there are entities, because the menu entry has no fragment.
            return tabEntities.size() - 1;
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }
    }
}
