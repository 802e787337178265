/*
 * Shows a college's home feed: a RecyclerView fed by MomentAdapter, with a header view whose
 * sections a CollegeLoaderGroup fills for the current schoolName. The inner PageLoader drives
 * pull-to-refresh and load-more, and loadListener ends its loading state when the presenter
 * reports back. Each time the page becomes visible, a logged-in user's school is loaded.
 * setSchoolName or refreshData then point the presenter at that school and start a refresh. Header
 * clicks, logout, user-info changes and school-picker replies all act on the shared schoolName
 * field. Both the presenter and the page loader are created in onViewCreated, so any path that
 * calls setSchoolName or refreshData needs the view to exist first.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.Banner;
import com.zaltatro.collegeshortvideo.module.homepage.college.host.CollegeHost;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.model.CollegeLoadCallback;
import com.zaltatro.collegeshortvideo.module.homepage.college.model.CollegeLoaderGroup;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolRecordCache;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateSchoolFragment;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * 大学首页(在发现界面)
 */
public class HomeCollegeFragment extends DelegateFragment implements CollegeHost {

    /**
     * Created in initPageLoader during onViewCreated and null until then, which is why the
     * adapter's shouldInterceptScroll checks it.
     */
    protected HomeCollegeFragment.PageLoader pageLoader;
    protected CollegePlaceholder collegeStats;
    /**
     * Loads each header section for schoolName and reports to loadListener; setUserVisibleHint
     * treats it being null as "view not created yet".
     */
    protected CollegeLoaderGroup collegePresenter;
    /**
     * Set when the page became visible before the presenter existed, so onViewCreated can replay
     * onPageVisible; each setUserVisibleHint call recomputes it, so a later hide clears it.
     */
    private boolean visibleBeforeView;
    /**
     * Empty means no school chosen: refreshSchool fills it from the session only while it is
     * empty, and logout or user-info changes reset it to "" so the next refresh reads it again.
     */
    protected String schoolName = "";
    private MomentAdapter feedAdapter;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * 100dp in pixels: the header scroll distance over which the title fades in.
     */
    private float scrollRange = AndroidUtils.dpToPx(FxApplication.appContext, 100);
    /**
     * Shared with the header cells through getClickListener; each case reads its entity from the
     * view tag stored under the same id as the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qw:
                    // instanceof also rejects a null tag, so a cell with no bound data does
                    // nothing.
                    if (v.getTag(R.id.qw) instanceof Banner) {
                        Banner banner = (Banner) v.getTag(R.id.qw);
                        int followId = banner.userid;
                        reportFunction(TrackEvent.event13694);
                        // The click is reported either way, but only a positive user id opens a
                        // profile.
                        if (followId > 0) {
                            AppNavigator.openMineHome(getActivity(), followId, "首页/"+
                                    "校园/Banner");
                        }
                    }
                    break;
                //点击男女神排行榜
                case R.id.awd:
                    // isFastDoubleClick drops rapid repeat taps; the last argument picks the list,
                    // 0 here with the "女神" label and 1 below with "男神".
                    if (!ClickUtils.isFastDoubleClick()) {
                        reportFunctionWithType(TrackEvent.event13695, "女神");
                        AppNavigator.openBoysGirlsRanking(getActivity(), schoolName, 0);
                    }
                    break;
                case R.id.awe:
                    if (!ClickUtils.isFastDoubleClick()) {
                        reportFunctionWithType(TrackEvent.event13695, "男神");
                        AppNavigator.openBoysGirlsRanking(getActivity(), schoolName, 1);
                    }
                    break;
                //切换学校
                case R.id.awm:
                    if (!ClickUtils.isFastDoubleClick()) {
                        // "source" carries this class's simple name so that
                        // onEventMainThread(UserEvent) accepts a type 12 reply only for this page;
                        // "default" passes the schools chosen before.
                        Bundle bundle = new Bundle();
                        bundle.putString(UpdateSchoolFragment.cityArgKey, "北京市");
                        bundle.putString("source", HomeCollegeFragment.class.getSimpleName());
                        bundle.putStringArrayList("default", SchoolRecordCache.getInstance().getSelectedSchools());
                        SVFragContainerActivity.startFragContainerWithTitle(getActivity(), UpdateSchoolFragment.class, "大学", bundle);
                    }
                    break;
                //pk区域点击
                case R.id.gv:
                    if (v.getTag(R.id.gv) instanceof PKItemEntity) {
                        PKItemEntity pkItemEntity = (PKItemEntity) v.getTag(R.id.gv);
                        AppNavigator.openPKDetail(getActivity(), pkItemEntity.getActivity_id(), schoolName);
                    }
                    break;
                //热门话题
                case R.id.j9:
                    if (v.getTag(R.id.j9) instanceof TopicEntity) {
                        TopicEntity entity = (TopicEntity) v.getTag(R.id.j9);
                        AppNavigator.openTopic(getActivity(), entity, schoolName);
                    }
                    break;
                //地标和添加地标
                case R.id.awq:
                // Both ids share this handling and read the tag under the R.id.awq key: a
                // LandMarkEntity tag opens that landmark, a String tag is the add entry.
                case R.id.awo:
                    if (v.getTag(R.id.awq) instanceof LandMarkEntity) {
                        LandMarkEntity entity = (LandMarkEntity) v.getTag(R.id.awq);
                        // The landmark gets the current school before opening, so the landmark
                        // page knows which campus it belongs to.
                        reportFunctionWithType(TrackEvent.event13730, entity.getLandmark_name());
                        entity.setSchool(schoolName);
                        AppNavigator.openLandMark(getActivity(), entity);
                    } else if (v.getTag(R.id.awq) instanceof String) {
                        // Adding needs student status 2; otherwise a privilege dialog is shown and
                        // return ends onClick at once.
                        if (UserSession.getStudentStatus() != 2) {
                            AppNavigator.showLandmarkEditPrivilegeDialog(getActivity());
                            return;
                        }
                        String userSchool = UserSession.getCurrentUser().getSchoolName();
                        // Only a viewer whose own school matches the shown school may open the
                        // editor, which gets no entity; anyone else sees a toast.
                        if (userSchool.equals(schoolName)) {
                            AppNavigator.openLandMarkEdit(getActivity(), null);
                        } else {
                            ToastUtils.makeToast(FxApplication.appContext, "本校用户才能添加地标哦~", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * 加载结果回调
     */
    private CollegeLoadCallback loadListener = new CollegeLoadCallback() {
        // Of the presenter's per-type callbacks, only success of type 8 ends the loader; success
        // of other types is just logged.
        @Override
        public void onSuccess(final int type) {
            if (DebugLog.debug) {
                DebugLog.infoTag("HomeCollegeFragment", "onLoadSuccess modelType:" + type);
            }
            if (type == 8) {
                // Clears the load-more flag set by shouldInterceptScroll, then stops the refresh
                // or loading animation.
                pageLoader.setLoadingMore(false);
                pageLoader.finishLoading();
            }

        }

        @Override
        public void onEmpty(final int type) {
            if (DebugLog.debug) {
                DebugLog.infoTag("HomeCollegeFragment", "onLoadEmpty modelType:" + type);
            }
        }

        @Override
        public void onFailure(final int type, final int errorCode) {
            if (DebugLog.debug) {
                DebugLog.infoTag("HomeCollegeFragment", "onLoadFail modelType:" + type + " errorCode:" + errorCode);
            }
            // Failure ends loading for type 8, or for type 1 only when errorCode is exactly
            // Integer.MIN_VALUE; any other failure leaves the indicator running.
            if (type == 8 || (type == 1 && errorCode == Integer.MIN_VALUE)) {
                pageLoader.setLoadingMore(false);
                pageLoader.finishLoading();

            }
        }

    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // getTop turns negative as the header scrolls up: top -50px with a 200px range (100dp
            // at density 2) gives 0.25, squared to 0.0625, so the title fades in slowly at first.
            float percent = Math.abs(headerView.getTop()) / scrollRange;
            updateTitleAlpha((float) Math.pow(percent, 2));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before the view exists, so the visibility and lifecycle callbacks
        // below must null-check it; 3 is passed to the adapter as is.
        feedAdapter = new MomentAdapter(this, 3) {
            @Override
            public boolean shouldInterceptScroll(RecyclerView recyclerView, int newState) {
                // When scrolling stops and the list cannot scroll further down, marks load-more on
                // the page loader and returns true to the adapter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pageLoader != null &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    pageLoader.setLoadingMore(true);
                    return true;
                }
                return false;
            }

        };
        feedAdapter.onPageShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oa,  container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page loader comes first. initTitle then attaches the title delegate that
        // updateTitleAlpha needs, before initRecyclerView registers scrollListener, which calls
        // it.
        initPageLoader(view);
        initTitle(view);
        applyBottomPadding(view);
        initRecyclerView(view);
        // The presenter is created only after the recycler view and header exist.
        // setUserVisibleHint can run before this, hence its null checks and the deferred call below.
        collegePresenter = new CollegeLoaderGroup(loadListener, this);
        collegeStats = new CollegePlaceholder();
        // Replays a visibility change that arrived before the presenter existed.
        if (visibleBeforeView) {
            onPageVisible();
        }
    }

    private void initTitle(View rootView) {
        attachTitleDelegate(rootView);
        getTitleDelegate().setTitleVisibility(View.GONE);
        if (getParentFragment() instanceof DiscoveryFragment) {
            // a tab of the main frame, which its back must not end
            getTitleDelegate().setHomeAsUpVisible(View.GONE);
        }
        // Starts fully transparent; with isTitleAlphaEnabled false this clears the bar background
        // and hides the title text.
        updateTitleAlpha(0);
    }

    @Override
    protected boolean isTitleDelegateAdjustStatusBar() {
        // The title delegate adjusts for the status bar only when this fragment is not nested in
        // DiscoveryFragment.
        return !(getParentFragment() instanceof DiscoveryFragment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (feedAdapter != null) {
            // The adapter exists from onCreate, so it hears visibility changes even before the
            // view is created.
            feedAdapter.onVisibilityChanged(isVisibleToUser);
        }
        if (collegePresenter != null) {
            collegePresenter.setVisible(isVisibleToUser);
        }
        // Before onViewCreated this is deferred; onViewCreated runs it when the page is visible.
        visibleBeforeView = isVisibleToUser && collegePresenter == null;
        // Runs on every change to visible once the view exists, so the event below is dispatched
        // again each time.
        if (isVisibleToUser && collegePresenter != null) {
            onPageVisible();
        }
    }

    /**
     * Logged-out users are sent to the login page and, if no school is set, shown a fixed default
     * school; logged-in users go through refreshSchool, which reloads only when no school is set.
     */
    private void onPageVisible() {
        BiController.getInstance().dispatch(TrackEvent.event14250);
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(getActivity());
            if (TextUtils.isEmpty(schoolName)) {
                // setSchoolName needs the presenter and page loader, which exist because this runs
                // only after onViewCreated.
                setSchoolName("星海音乐学院");
            }
        } else {
            refreshSchool();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedAdapter != null) {
            // resumeVisible and pauseVisible follow onResume and onPause; onStop calls the
            // adapter's onPause and onDestroy its onDestroyView.
            feedAdapter.resumeVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedAdapter != null) {
            feedAdapter.pauseVisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (feedAdapter != null) {
            feedAdapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedAdapter != null) {
            feedAdapter.onDestroyView();
        }
    }

    /**
     * 刷新学校
     */
    private void refreshSchool() {
        // A school already chosen, for example from the picker, is kept. If the session has no
        // current user, schoolName stays empty and refreshData only starts the refresh.
        if (TextUtils.isEmpty(schoolName) && UserSession.isLoggedIn()) {
            if (UserSession.getCurrentUser() != null)
                schoolName = UserSession.getCurrentUser().getSchoolName();

            refreshData();

        }
    }

    /**
     * 刷新页面数据
     */
    protected void refreshData() {


        // With an empty name, the title and the presenter's college stay as they were, but the
        // refresh animation still starts.
        if (!TextUtils.isEmpty(schoolName)) {
            getTitleDelegate().setTitle(schoolName);
            collegePresenter.setCollege(schoolName);
        }
        pageLoader.startRefreshing();
    }

    /**
     * Shown by PageLoader when a logged-in user has no school: the positive button opens the
     * school picker, and the negative one falls back to a fixed default school.
     */
    private void showSetSchoolDialog() {
        reportFunction(TrackEvent.event13693);
        DialogUtils.showHighlightConfirmDialog(getActivity(), "设置学校", "先设置你的学校信息，才能查看所在校园的内容哦", "去设置", "取消", false, false, new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString(UpdateSchoolFragment.cityArgKey, "北京市");
                SVFragContainerActivity.startFragContainerWithTitle(getActivity(), UpdateSchoolFragment.class, "大学", bundle);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                setSchoolName("星海音乐学院");
            }
        });
    }

    @Override
    public Context getHostContext() {
        // Uses the activity's base context while attached; otherwise the application context, so
        // the host always gets a non-null context.
        return getActivity() != null ? getActivity().getBaseContext() : FxApplication.appContext;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View getContentView() {
        // Null before onCreateView and after the view is destroyed.
        return getView();
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    private void reportFunctionWithType(TrackEvent event, String type) {
        // svar1 carries the label, such as a landmark name or a ranking type.
        ItemStatEvent statEvent = new ItemStatEvent(FxApplication.appContext, event);
        statEvent.setSvar1Value(type);
        BiController.getInstance().track(statEvent);
    }

    /**
     * RV，HeaderView
     */
    private void initRecyclerView(final View rootView) {

        recyclerView = (RecyclerView) ViewUtils.findView(rootView, R.id.ac);
        recyclerView.setLayoutManager(new LinearPagerLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.bindRecyclerView(recyclerView);
        // Inflated with the RecyclerView as parent only for layout params and not attached; the
        // adapter places it as its header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.ob, recyclerView, false);
        feedAdapter.addHeaderView(headerView);
    }

    protected void applyBottomPadding(View rootView) {
        // The dimension resource is truncated to whole pixels and replaces all padding, so left,
        // top and right become 0.
        int paddingBottom = (int) FxApplication.appContext.getResources().getDimension(R.dimen.eb);
        rootView.setPadding(0, 0, 0, paddingBottom);
    }

    private void updateTitleAlpha(float alpha) {
        if (isTitleAlphaEnabled()) {
            // 标题渐隐
            final int bgColor = FxApplication.appContext.getResources().getColor(R.color.s7);
            // Maps alpha to 0..255 and caps it: 0.5 gives 127, and any alpha above 1 gives 255,
            // while the RGB of color s7 is kept.
            final int color = Math.min(255, (int) (255 * alpha));
            getTitleDelegate().getTitleBar().setBackgroundColor(Color.argb(color, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
            getTitleDelegate().getTitleView().setAlpha(alpha);
        } else {

            // Color 0 is fully transparent, so the bar shows nothing behind the title.
            getTitleDelegate().getTitleBar().setBackgroundColor(0);
            getTitleDelegate().getTitleView().setAlpha(0);
        }
    }

    /**
     * Subclasses may override this; it also gates onEventMainThread(UserEvent), which ignores
     * every event while fading is enabled.
     */
    protected boolean isTitleAlphaEnabled() {
        return false;
    }

    private void initPageLoader(View rootView) {
        pageLoader = new HomeCollegeFragment.PageLoader(getActivity());
        // Pull-refresh and normal content use the same view.
        pageLoader.setPullRefreshViewId(R.id.y3);
        pageLoader.setNormalViewId(R.id.y3);
        pageLoader.onViewEvent(rootView.findViewById(R.id.qw));
        pageLoader.getStatusView().stopLoading();
        // The sections fill in as each loads, under the swipe header's refresh: the list shows from the start.
        pageLoader.getStatusView().showContent();
    }

    public void reportFunction(TrackEvent event) {
        BiController.getInstance().dispatch(event);
    }

    /**
     * 接收来自 校园列表界面 的返回信息
     */
    public void onEventMainThread(UserEvent event){
        // Null events and empty content are ignored. Type 7 is accepted from any source, type 12
        // only from this page, and any other type is dropped. Accepted content is recorded in
        // SchoolRecordCache and becomes the current school.
        if (!isTitleAlphaEnabled() && event != null && !TextUtils.isEmpty(event.content)) {
            switch (event.type) {
                case 7:
                    break;
                case 12:
                    //防串扰
                    if (HomeCollegeFragment.class.getSimpleName().equals(event.source)) {
                        reportFunction(TrackEvent.event13708);
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            SchoolRecordCache.getInstance().addSelectedSchool(event.content);
            setSchoolName(event.content);
        }
    }


    @Override
    public void reload() {

    }

    /**
     * 更改学校，更新校园内容
     */
    private void setSchoolName(String newName) {

        // Unlike refreshData, the title and presenter are updated even when newName is empty.
        schoolName = newName;
        getTitleDelegate().setTitle(schoolName);
        collegePresenter.setCollege(schoolName);
        pageLoader.startRefreshing();
    }


    @Override
    protected String getPageName() {
        return "校园";
    }

    /**
     * 当请求刷新校园列表
     *
     * @param event 内容改变事件
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        // Clearing the school makes the next refreshSchool read the school again from the session.
        if (event != null && event.what == EventMessage.LOGOUT) {
            schoolName = "";
            if (feedAdapter != null) {
                feedAdapter.dismissDialogs();
            }
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        if (event != null) {
            // The feed is cleared, then reloaded for the school now in the session.
            schoolName = "";
            if (feedAdapter != null) {
                feedAdapter.releaseResources();
                feedAdapter.clear();
            }
            refreshSchool();
        }
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    /**
     * Inner page delegate that reads the outer fields; loadData is empty because data comes from
     * collegePresenter.
     */
    private class PageLoader extends AbsPageDelegate {

        public PageLoader(Activity activity) {
            super(activity);
        }

        protected int getPageType() {
            return 1;
        }

        @Override
        protected boolean isDataEmpty() {
            // The page counts as empty when the adapter is missing or has no items.
            return feedAdapter == null || feedAdapter.isEmpty();
        }

        @Override
        public void onViewEvent(View rootView) {
            super.onViewEvent(rootView);
            View headerCell = getRefreshHeaderView();
            // Restyles only an ImageView refresh header inside an existing container: transparent
            // container, child y5 hidden, and a centered 36dp square icon over a drawable built
            // from color s7.
            if (headerCell instanceof ImageView && getRefreshHeaderContainer() != null) {

                getRefreshHeaderContainer().setBackgroundColor(0);
                ViewUtils.hide(getRefreshHeaderContainer().findViewById(R.id.y5));
                final ViewGroup.LayoutParams layoutParams = headerCell.getLayoutParams();
                layoutParams.width = AndroidUtils.dpToPx(FxApplication.appContext, 36);
                layoutParams.height = layoutParams.width;
                headerCell.setLayoutParams(layoutParams);
                final int bgColor = BorderTransform.getColor(R.color.s7);
                ((ImageView) headerCell).setScaleType(ImageView.ScaleType.CENTER);
                headerCell.setBackgroundDrawable(BorderTransform.createDrawable(bgColor));
                StatusBarUtils.setupLoadingView(rootView.getContext(), headerCell);
            }
        }

        /**
         * Returns false, so nothing here starts a load on its own; loads come from visibility,
         * pull-to-refresh or the end of the list.
         */
        protected boolean isAutoLoad() {
            return false;
        }

        @Override
        protected void loadData(AbsPageDelegate.PageItem page) {

        }

        @Override
        public void onLoadMore() {
            super.onLoadMore();
            // A logged-in user without a school gets the set-school dialog and the animation ends
            // at once; otherwise the presenter loads more, and loadListener ends loading when type
            // 8 reports.
            if (TextUtils.isEmpty(schoolName) && UserSession.isLoggedIn()) {
                showSetSchoolDialog();
                //结束加载动画
                finishLoading();
            } else {
                reportFunction(TrackEvent.event13696);
                collegePresenter.loadMore();
            }
        }

        @Override
        public void onRefresh() {
            // Same check as load-more; otherwise the refresh animation starts before the presenter
            // refreshes, and loadListener later ends it.
            if (TextUtils.isEmpty(schoolName) && UserSession.isLoggedIn()) {
                showSetSchoolDialog();
                //结束刷新
                finishLoading();
            } else {
                reportFunction(TrackEvent.event13697);
                startRefreshing();
                collegePresenter.refresh();
            }

        }

        @Override
        public void startRefreshing() {
            super.startRefreshing();
        }

        @Override
        public void finishLoading() {
            super.finishLoading();
        }
    }
}
