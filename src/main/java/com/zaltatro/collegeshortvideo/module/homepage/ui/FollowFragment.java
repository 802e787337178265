/*
 * Shows the signed-in user's feed of videos from followed accounts in a paged RecyclerView. When
 * the user is logged out or the feed comes back empty, it shows a list of recommended users to
 * follow instead. The inner FollowPager drives loading: it asks OffsetVideoProtocol for a page at
 * an offset taken from the last loaded video. It replaces the adapter data on a first page,
 * appends on later pages, and switches to recommendations through showRecommendUsers. Work that
 * should only happen while the tab is visible goes through runOrDefer and is replayed in
 * setUserVisibleHint. Facade events, EventBus events and click callbacks set shared flags
 * (needRefresh, firstLoad, hasNewFollow) that steer the next load.
 */
package com.zaltatro.collegeshortvideo.module.homepage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.DelegateFragment;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.common.SVTopBarDelegate;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.FansFollowBaseAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowCallback;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowListDelegate;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowView;
import com.zaltatro.collegeshortvideo.module.homepage.presenter.MixRecUserPresenter;
import com.zaltatro.collegeshortvideo.module.homepage.presenter.SimpleRecUserPresenter;
import com.zaltatro.collegeshortvideo.module.homepage.presenter.Refreshable;
import com.zaltatro.collegeshortvideo.module.homepage.model.TabCount;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LikeProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.OffsetVideoProtocol;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.shortvideo.adapter.OpusListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.OpusItem;
import com.zaltatro.fanxing.statistics.page.PageStatistics;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Description: 关注列表
 */
public class FollowFragment extends DelegateFragment implements OpusListAdapter.OnOpusActionListener {

    /**
     * Registered with the host Facade in onCreate. Facade event 6 only marks the feed for refresh.
     * Event 7 also clears the feed, and reloads it at once when a user is logged in.
     */
    public class FollowEventHandler extends FacadePresenter implements FollowEventListener {

        public FollowEventHandler(Facade facade) {
            super(facade);
        }

        @Override
        public void dispatchEvent(int eventCode, Bundle e) {
            switch (eventCode) {
                case 6:
                    // Only flags the reload; it happens the next time setUserVisibleHint reports
                    // the tab visible.
                    needRefresh = true;
                    break;
                case 7:
                    if (followAdapter != null) {
                        // Clearing first keeps the previous videos off screen while the new load
                        // runs. It also makes FollowPager.isDataEmpty and followAdapter.isEmpty
                        // report an empty feed.
                        followAdapter.clear();
                    }
                    if (UserSession.isLoggedIn()) {
                        scrollToTopAndRefresh();
                    }
                    // Set even after an immediate reload, so becoming visible triggers one more
                    // scroll-to-top refresh.
                    needRefresh = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Has no members of its own; it only gives FollowEventHandler the Presenter type expected by
     * the facade.
     */
    public interface FollowEventListener extends Presenter {

    }

    /** 视频列表 */
    private OpusListAdapter followAdapter;
    /**
     * One share controller is reused for every onShareClick and refilled with the tapped video's
     * fields each time.
     */
    private ShareController opusMenu;
    private LinearPagerLayoutManager layoutManager;
    private Handler mainHandler;
    /**
     * Created in setupViews, so anything that calls into it (refresh, showEmptyState,
     * getStatusView) must run after onViewCreated.
     */
    private FollowPager pager;
    private RecyclerView mainRecyclerView;
    /**
     * Set by facade events 6 and 7, consumed and reset in setUserVisibleHint.
     */
    private boolean needRefresh;
    /** 感兴趣列表控件 */
    private RecyclerView fansListView;
    /** 关注感兴趣的人,头部View */
    private HeaderFooterAdapter fansHeaderAdapter;
    private FansFollowView listPresenter;
    /**
     * Loaded by FollowPager.showEntries on a first page that has videos, deferred under the key
     * "fetch_rec" while the tab is hidden.
     */
    private Refreshable recPresenter;
    /**
     * True when the next successful page must replace the feed rather than append to it. Set again
     * by onViewCreated, onRefresh and scrollToTopAndRefresh; cleared by showEntries and by the two
     * error handlers.
     */
    private boolean firstLoad = true;

    /**
     * Tasks waiting for the tab to become visible, keyed by name. Putting an existing key replaces
     * the earlier task, so repeated loads while hidden leave at most one "refresh" and one
     * "fetch_rec" task.
     */
    private Map<String, Runnable> pendingTasks = new LinkedTreeMap<String, Runnable>();

    // 是否关注成功了，在显示加载更多的时候需要看看，是否马上刷新或者加载更多
    private boolean hasNewFollow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper; onDestroy drops anything still queued on it.
        mainHandler = new Handler(Looper.getMainLooper());
        followAdapter = new OpusListAdapter(this);
        followAdapter.setOnItemClickListener(this);
        opusMenu = new ShareController(getActivity(), 0);

        // Registration happens only when the hosting context is a FacadeHost with a non-null
        // facade; otherwise facade events never reach this fragment.
        if (getContext() instanceof FacadeHost) {
            Facade facade = ((FacadeHost) getContext()).getFacade();
            if (facade != null) {
                facade.addPresenter(new FollowEventHandler(facade));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oh, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // fansListView is cleared because any earlier recommendation list belonged to the previous
        // view hierarchy; showFollowList rebuilds it on demand. With firstLoad true, the first
        // page from refresh(true) replaces the feed.
        firstLoad = true;
        fansListView = null;
        pager.refresh(true);
    }

    private void setupViews(View view) {

        View rootview = view.findViewById(R.id.awv);
        StatusBarUtils.fitStatusBar(getActivity(), rootview);

        SVTopBarDelegate titleDelegate = getTitleDelegate();
        if (titleDelegate != null) {
            titleDelegate.setHomeAsUpVisible(View.GONE);
            titleDelegate.setDividerVisibility(View.GONE);
            titleDelegate.setTitle("关注");
        }

        pager = new FollowPager(getActivity());
        // Pull-to-refresh and the normal content use the same view id, so the page delegate treats
        // that one container as both.
        pager.setPullRefreshViewId(R.id.y3);
        pager.setNormalViewId(R.id.y3);
        pager.onViewEvent(view.findViewById(R.id.awv));

        layoutManager = new LinearPagerLayoutManager(getActivity(), 1, false);
        layoutManager.setDebugName("CategorySubDelegate##RecyclerView");
        mainRecyclerView = (RecyclerView) view.findViewById(R.id.ac);
        mainRecyclerView.setLayoutManager(layoutManager);
        mainRecyclerView.setHasFixedSize(true);
        // The scroll listener below triggers load-more whenever the list comes to rest at its
        // bottom.
        mainRecyclerView.addOnScrollListener(scrollListener);
        mainRecyclerView.setAdapter(followAdapter);

        listPresenter = new FansFollowListDelegate(getActivity(), mainRecyclerView);
        // The recommendation presenter shares the feed adapter, its layout manager and
        // listPresenter, so its results land in the same RecyclerView as the videos.
        recPresenter = new SimpleRecUserPresenter(followAdapter, layoutManager, listPresenter);
    }

    /**
     * 展示感兴趣的人的 列表
     */
    public void showFollowList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {
        BiController.getInstance().dispatch(TrackEvent.event13588);
        // Puts the pager into its empty state first; that override also resets paging and sets up
        // the placeholder refresh before the recommendation list is shown.
        pager.showEmptyState();
        // The recommendation list, its header and click handling are built once per view. Later calls
        // only replace the data.
        if (fansListView == null) {
            // 增加关注数据
            fansListView = (RecyclerView) getView().findViewById(R.id.a8y);
            fansListView.setLayoutManager(new LinearPagerLayoutManager(fansListView.getContext(), 1,
                    false));// 推荐关注的人的列表

            // 初始化没有关注人的布局
            final View headerView = LayoutInflater.from(fansListView.getContext()).inflate(R.layout.hf, fansListView,
                    false);

            final FansFollowAdapter realAdapter = new FansFollowAdapter();
            fansHeaderAdapter = new HeaderFooterAdapter(realAdapter);
            fansHeaderAdapter.addHeaderView(headerView);
            fansListView.setAdapter(fansHeaderAdapter);

            realAdapter.setOnItemClickListener(new FansFollowBaseAdapter.ItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    // Header views occupy the first adapter positions, so the click position is
                    // shifted back. For example, with one header a click at position 3 maps to
                    // item 2 of FansFollowAdapter.
                    int realPosition = position - fansHeaderAdapter.getHeaderCount();

                    SVMineFansFollowListEntity.SVMineFansFollowEntity fansEntity =
                            realAdapter.getItem(realPosition);
                    if (fansEntity != null) {
                        long kugouId = fansEntity.userid;
                        // 打开关注的人的个人主页
                        AppNavigator.openMineHome(getActivity(), kugouId, "关注/感兴趣的人");
                        BiController.getInstance().dispatch(TrackEvent.event13587);
                    }
                }

                @Override
                public void onSchoolClick(String college_id, int position) {
                    CollegeVideoActivity.launch(getBaseActivity(), college_id, new Bundle());
                }

                @Override
                public void onFollowClick(boolean isAlreadyFollowed, final int position) {
                    // Following requires a session; logged-out users are sent to the login page
                    // instead.
                    if (!UserSession.isLoggedIn()) {
                        // 需要先登录
                        AppNavigator.openLoginPage(getActivity());
                    } else {
                        final int realPosition = position - fansHeaderAdapter.getHeaderCount();

                        SVMineFansFollowListEntity.SVMineFansFollowEntity fansEntity =
                                realAdapter.getItem(realPosition);
                        if (fansEntity != null) {

                            if (!UserSession.isLoggedIn()) {
                                // 需要先登录
                                AppNavigator.openLoginPage(getActivity());
                            } else {

                                final long user_id = fansEntity.userid;
                                // A tap on the signed-in user's own entry does nothing.
                                if (user_id != UserSession.getUserId()) {
                                    if (!isAlreadyFollowed) {
                                        // 没有关注
                                        FollowHelper.follow(getActivity(), user_id, true);
                                        // hasNewFollow makes later empty results show the empty
                                        // state instead of reloading recommendations. It also arms
                                        // the refresh button, whose click is ignored while the
                                        // flag is false.
                                        hasNewFollow = true;
                                        showRefreshButton();
                                    } else {
                                        // 已经关注 弹出是否取消
                                        DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "确认", "取消",
                                                new DialogUtils.DialogButtonListener() {

                                                    @Override
                                                    public void onPositiveClick(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        FollowHelper.unfollow(getActivity(), user_id, true);
                                                    }

                                                    @Override
                                                    public void onNegativeClick(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                }

                // Reuses the title bar's "more" text view as a refresh button. Its click warns
                // when offline; otherwise it hides the button and reloads the first page.
                private void showRefreshButton() {
                    TextView refreshButton = getTitleDelegate().getMoreTextView();
                    refreshButton.setVisibility(View.VISIBLE);
                    refreshButton.setText("立即刷新");
                    refreshButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mActivity == null || !hasNewFollow) {
                                return;
                            }

                            if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
                                ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                            } else {
                                BiController.getInstance().dispatch(TrackEvent.event13589);
                                // 隐藏立即刷新的按钮
                                hideRefreshButton();
                                // 在这里刷新
                                pager.refresh(true);
                            }
                        }
                    });
                }
            });
        }

        // 数据 adapter设置
        getFansAdapter().setData(data);
        // Notifying the header wrapper redraws the header and every recommended user. FollowPager
        // hides this list at the start of every load, so it is made visible again here.
        fansHeaderAdapter.notifyDataSetChanged();
        fansListView.setVisibility(View.VISIBLE);
    }

    public FansFollowAdapter getFansAdapter() {
        // Casts the adapter wrapped by fansHeaderAdapter, so it works only after showFollowList
        // has created that wrapper; before that fansHeaderAdapter is null.
        return (FansFollowAdapter) fansHeaderAdapter.getWrappedAdapter();
    }

    /**
     * greenrobot EventBus delivers events to methods named onEventMainThread on the main thread;
     * this one forwards follow-state changes.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        handleLiveRoomEvent(event);
    }

    /**
     * 刷新关注到界面
     */
    protected void handleLiveRoomEvent(LiveRoomEvent event) {

        // 刷新推荐列表
        if (listPresenter != null) {
            // The feed-side recommendation delegate reloads so its follow buttons match the new
            // state.
            listPresenter.refresh();
        }

        // 同步感兴趣的人列表中的关注状态
        if (fansHeaderAdapter != null) {
            // Walks every recommended user and rewrites isMutualAttention for each entry whose
            // userid equals event.userId. A followState of 1 gives 1 and any other value gives 0;
            // the adapter is notified after each match.
            int count = getFansAdapter().getDataList().size();
            for (int i = 0; i < count; i++) {
                SVMineFansFollowListEntity.SVMineFansFollowEntity entity =
                        getFansAdapter().getDataList().get(i);
                if (entity != null && entity.userid == event.userId) {
                    if (event.followState == 1) {
                        entity.isMutualAttention = 1;
                    } else {
                        entity.isMutualAttention = 0;
                    }
                    getFansAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Redraws a video after event codes 10 or 11. With no opus id the whole feed is redrawn.
     * Otherwise only the first item whose opus id matches is redrawn, and an id not in the feed
     * changes nothing.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && followAdapter != null) {
            switch (event.code) {
                case 10:
                case 11:
                    final String opusId = event.opusId;
                    if (TextUtils.isEmpty(opusId)) {
                        followAdapter.notifyDataSetChanged();
                        return;
                    }
                    int pos = -1;
                    for (int i = 0; i < followAdapter.getItemCount(); ++i) {
                        // Every feed item is cast to OpusItem, and items with no opus are skipped
                        // rather than compared.
                        if (((OpusItem) followAdapter.getItem(i)).getOpus() != null
                                && (opusId.equals(((OpusItem) followAdapter.getItem(i)).getOpus().getId()))) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos >= 0) {
                        followAdapter.notifyItemChanged(pos);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断是否需要刷新
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Saving before any refresh stores the followOffset of the top video now shown, which
            // checkFocusOffset compares against on the next first page.
            saveFocusOffset();
            EventBus.getDefault().post(new TabCount(2, 0));
            PageStatistics.getInstance().onPageShow("sv_focus");
            // A pending facade refresh runs only once, and the title-bar refresh button is hidden
            // because the reload supersedes it.
            if (needRefresh) {
                needRefresh = false;
                // 自动刷新页面
                hideRefreshButton(); // 将立即刷新的按钮隐藏
                scrollToTopAndRefresh();
            }
            // Deferred tasks run only now, after any refresh has started, and the map is cleared
            // so each runs once.
            for (Runnable r : pendingTasks.values()) {
                r.run();
            }
            pendingTasks.clear();
        }
    }

    /**
     * 滚动到顶部并刷新数据
     */
    private void scrollToTopAndRefresh() {
        // firstLoad and the offset are reset before refresh(true), so the response replaces the
        // feed starting from offset 0 rather than appending to it.
        firstLoad = true;
        pager.resetOffset();
        mainRecyclerView.scrollToPosition(0);
        pager.refresh(true);
    }

    private void hideRefreshButton() {
        // Hides the button set up by showRefreshButton; getTitleDelegate must return a delegate
        // here.
        TextView refreshButton = getTitleDelegate().getMoreTextView();
        refreshButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Removes every callback and message on the main handler so none run after
            // destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Tasks still deferred when the fragment dies are dropped.
        pendingTasks.clear();
    }

    /**
     * 打开视频列表
     */
    @Override
    public void onItemClick(OpusInfo entity, int viewCode) {
        // Tap on a video opens the player at that video, without the comment panel.
        BiController.getInstance().dispatch(TrackEvent.event13581);
        openPlayer(entity, false);
    }

    @Override
    public void onItemClick(View v, int position) {


    }

    /**
     * 打开播放页
     */
    private void openPlayer(OpusInfo entity, boolean isComment) {
        // ClickDelayHelper.allowClick gates rapid repeated taps. Nothing happens for a null entity
        // or before the adapter exists.
        if (ClickDelayHelper.allowClick() && entity != null && followAdapter != null) {
            ArrayList<OpusInfo> itemEntityList;
            // The player receives the adapter's whole opus list and the tapped item's index in it,
            // so it can page through the feed. indexOf yields -1 if the entity is not in that
            // list.
            itemEntityList = followAdapter.getOpusList();
            // 记录播放的data
            Bundle extras = new Bundle();

            // 播放记录的来源
            extras.putInt("key.from", 101);

            // 计算出点击条目的位置
            int position = itemEntityList.indexOf(entity);
            // 播放的条目的位置
            extras.putInt("key.position", position);
            // True only when opened from onCommentClick.
            extras.putBoolean("key.page.player.comment", isComment);
            extras.putString("key.player.activity.fo", "关注");
            AppNavigator.openPlayer(mActivity, extras, itemEntityList);
        }
    }

    @Override
    public void onShareClick(OpusInfo entity, int viewCode) {
        // checkNetwork gates the share dialog; with no network nothing is shown.
        if (NetworkUtils.checkNetwork(mActivity)) {
            BiController.getInstance().dispatch(TrackEvent.event13584);
            if (opusMenu != null) {
                opusMenu.setNickName(entity.nick_name);
                opusMenu.setTitle(entity.title);
                opusMenu.setTopic(entity.getTopic_title());
                // The description string is formatted with the author's nick name and college
                // name.
                opusMenu.setDescription(mActivity.getResources().getString(R.string.adc, entity.nick_name, entity.college_name));
                opusMenu.setVideoId(entity.getId());
                opusMenu.setCollegeName(entity.getCollege_name());
                opusMenu.setImagePath(entity.getListShowCover());
                // The report option is hidden when the video's kugou_id matches the signed-in
                // user's kugou id.
                opusMenu.setShowTipOffs(entity.kugou_id == UserSession.getKugouId() ? false : true);
                opusMenu.setShareUrl(null);
                opusMenu.showShareDialog();
            }
        }
    }

    @Override
    public void onCommentClick(OpusInfo entity, int viewCode) {
        BiController.getInstance().dispatch(TrackEvent.event13582);
        openPlayer(entity, true);
    }

    /**
     * 喜欢作品入口
     */
    @Override
    public void onLikeClick(OpusInfo entity, int position, TextView likeCount) {
        // 网络请求
        if (NetworkUtils.checkNetwork(mActivity)) {
            BiController.getInstance().dispatch(TrackEvent.event13583);
            LikeProtocol favOperationProtocol = new LikeProtocol(getActivity());
            // The toggle is optimistic. The request is sent with a null callback, and the local
            // flag and count change immediately. The count is clamped: 5 becomes 4 on cancel or 6
            // on like. 0 stays 0 on cancel, and a negative count becomes 1 on like.
            if (StatusBits.hasFirstFlag(entity.is_like)) {
                favOperationProtocol.cancelLike(entity.getId(), null);
                entity.is_like = 2;
                entity.likes = Math.max(0, entity.likes - 1);
            } else {
                favOperationProtocol.like(entity.getId(), null);
                entity.is_like = 3;
                entity.likes = Math.max(1, entity.likes + 1);
            }
            // Only the passed count view is updated; the row itself is not rebound.
            followAdapter.setLikeCount(likeCount, entity);
        }
    }

    @Override
    public void onUserClick(OpusInfo entity) {
        // Opens the profile of the video's author (user id), tagged with the page name as its
        // source.
        BiController.getInstance().dispatch(TrackEvent.event13580);
        // 跳转到个人主页
        AppNavigator.openMineHome(getActivity(), entity.getUser_id(), "关注");
    }

    @Override
    public void onTitleClick(OpusInfo entity) {
        // Tapping the title opens the video's topic page by topic id.
        AppNavigator.openTopicById(getActivity(), entity.getTopic_id());
    }

    @Override
    protected String getPageName() {
        return "关注";
    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    /**
     * Page delegate for the feed. It turns refresh and load-more into offset-based requests,
     * routes results to showEntries or to the recommendation list, and configures the status view
     * for empty and error states.
     */
    private class FollowPager extends AbsPageDelegate {

        /**
         * Offset sent with the next request. 0 asks for the first page; otherwise it is the
         * followOffset of the last loaded video.
         */
        private int requestOffset;

        public FollowPager(Activity activity) {
            super(activity, 0);
        }

        @Override
        public boolean isDataEmpty() {
            // An adapter that does not exist yet counts as empty.
            return followAdapter == null || followAdapter.getDataList().isEmpty();
        }

        public void resetOffset() {
            requestOffset = 0;
        }

        @Override
        protected void loadData(final PageItem page) {

            // Every load hides the recommendation list first; it reappears only through
            // showFollowList.
            hideFansList();
            // Logged-out users never request the feed and go straight to recommendations.
            if (!UserSession.isLoggedIn()) {
                showRecommendUsers();
            } else {
                final OffsetVideoProtocol protocol = new OffsetVideoProtocol(getActivity());
                protocol.loadByOffset(requestOffset, new HttpProtocol.JsonArrayCallback() {

                    @Override
                    public void onNetworkError() {
                        // The status button text is blanked on network errors and failures;
                        // onArray restores it on the next good response.
                        getStatusView().setButtonText("");
                        handleNetworkError();
                    }

                    @Override
                    public void onFail(Integer errCode, String errMsg) {
                        getStatusView().setButtonText("");
                        handleLoadFailure(errCode, errMsg, isFromCache(), page);
                    }

                    @Override
                    public void onEmpty() {
                        // An empty first result shows recommendations. An empty later page keeps
                        // the loaded videos and reports zero new items.
                        if (followAdapter.isEmpty()) {
                            showRecommendUsers();
                        } else {
                            finishLoading();
                            onLoadingSuccess(0, isFromCache(), getLastUpdateTime());
                        }
                    }

                    @Override
                    public void onArray(JSONArray jsonArray) {
                        final List<OpusInfo> list = OpusInfoParser.parseOpusArray(jsonArray);
                        // Responses arriving after the activity is gone are ignored.
                        if (!isActivityGone()) {
                            getStatusView().setButtonText(getActivity().getString(R.string.acj));
                            // Recommendations replace the feed only when nothing is loaded yet and
                            // the page is empty. An empty later page with videos already loaded
                            // still goes through showEntries.
                            if (followAdapter.isEmpty() && (list == null || list.size() == 0)) {
                                showRecommendUsers();
                            } else {
                                ArrayList<OpusItem> newList = new ArrayList<OpusItem>();
                                for (int i = 0; i < list.size(); i++) {
                                    // Each parsed OpusInfo is wrapped in an OpusItem, the type the
                                    // feed adapter and the UserEvent handler expect.
                                    newList.add(new OpusItem(list.get(i)));
                                }
                                showEntries(newList);
                                onLoadingSuccess(list.size(), isFromCache(), getLastUpdateTime());
                            }
                        }
                    }
                });
            }
        }

        public void showEntries(final List<OpusItem> list) {

            final Runnable refresh = new Runnable() {

                @Override
                public void run() {
                    followAdapter.notifyDataSetChanged();
                }
            };

            // A first page replaces the adapter data; any later page is appended.
            if (firstLoad) {
                // Recommendations are fetched only when the first page actually has videos, and
                // only once the tab is visible.
                runOrDefer("fetch_rec", new Runnable() {

                    @Override
                    public void run() {
                        if (list != null && list.size() != 0) {
                            recPresenter.load();
                        }
                    }
                });

                // Must run before saveFocusOffset at the end of this method, which overwrites the
                // stored value with the new top video's offset.
                checkFocusOffset(list);
                firstLoad = false;
                followAdapter.replaceData(list);
            } else {
                followAdapter.appendData(list);
            }

            // Data is already in the adapter; only the redraw waits until the tab is visible.
            runOrDefer("refresh", refresh);
            hideFansList();
            saveFocusOffset();
        }

        /**
         * Compares the new top video's followOffset with the stored "focus_offset", which defaults
         * to -1. For example, with 50 stored, a top offset of 60 posts TabCount(2, -1), while 50
         * or less posts nothing. A first-ever load with any non-negative offset posts.
         */
        private void checkFocusOffset(List<OpusItem> list) {
            int old = PrefsStore.getInt("focus_offset", -1);
            if (list.size() > 0 && list.get(0).getOpus() != null) {
                if (list.get(0).getOpus().followOffset > old) {
                    EventBus.getDefault().post(new TabCount(2, -1));
                }
            }

        }

        public void showRecommendUsers() {

            // After the user has followed someone, recommendations are not reloaded; the empty
            // state and its placeholder refresh are shown instead.
            if (hasNewFollow) {
                showEmptyState();
            } else {
                // A fresh presenter is created for each call. A retry falls back to the empty
                // state, and loaded users go to showFollowList.
                new MixRecUserPresenter(new FansFollowCallback() {

                    @Override
                    public void onRetry() {
                        pager.showEmptyState();
                    }

                    @Override
                    public void onFansLoaded(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {
                        // 展示感兴趣的人员列表
                        showFollowList(data);
                    }
                }).load();
            }
        }

        private void hideFansList() {
            // The list exists only after showFollowList has run for the current view.
            if (fansListView != null) {
                fansListView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void beginFirstPageLoad() {
            // Adds nothing to the base first-page load.
            super.beginFirstPageLoad();
        }

        @Override
        protected void showEmptyState() {
            // Sets the empty text, icon and placeholder-tap refresh before the base class shows
            // the empty view. Stopping load-more keeps the footer spinner from staying on.
            setupToolbarRefresh();
            setLoadingMore(false);
            super.showEmptyState();
            // The empty state ends the load, so the next refresh starts from the first page.
            resetPaging();
        }

        @Override
        public void onRefresh() {
            // firstLoad and the offset are reset before the base refresh so the result replaces
            // the feed from offset 0.
            firstLoad = true; // reset load
            resetOffset();
            super.onRefresh();
            BiController.getInstance().dispatch(TrackEvent.event13586);
        }

        @Override
        public void onLoadMore() {
            // With no next page, loading ends and a toast is shown; no request is made.
            if (!hasNextPage()) {
                finishLoading();
                ToastUtils.makeTextForResource(FollowFragment.this.getContext(), R.string.abt, 0);
            } else {
                if (followAdapter.isEmpty()) {
                    resetOffset();
                } else {
                    // The next page starts after the last loaded video. For example, if its
                    // followOffset is 120, the request uses offset 120. A null last opus falls
                    // back to 0.
                    final OpusInfo opusInfo = followAdapter.getLastOpus();
                    if (opusInfo != null) {
                        requestOffset = opusInfo.followOffset;
                    } else {
                        requestOffset = 0;
                    }
                }
                super.onLoadMore();
                BiController.getInstance().dispatch(TrackEvent.event13585);
            }
        }

        /**
         * Errors after the activity is gone are ignored. Clearing firstLoad means a later
         * load-more success appends; refresh and scrollToTopAndRefresh set it back.
         */
        private void handleNetworkError() {
            if (!isActivityGone()) {
                firstLoad = false;
                setupToolbarRetry();
                showNetworkErrorState();
            }
        }

        /**
         * Shows the failure text and a tap-to-retry placeholder, then hands the error to the base
         * onLoadError.
         */
        private void handleLoadFailure(Integer errCode, String errMsg, boolean fromCache, final PageItem page) {
            if (!isActivityGone()) {
                firstLoad = false;
                getStatusView().setErrorText(getActivity().getString(R.string.fv));
                setupToolbarRetry();
                onLoadError(fromCache, errCode, errMsg);
            }
        }
    }

    /**
     * Only a positive followOffset from the top video is stored. An empty feed, or an offset of 0
     * or less, leaves the stored value as it was.
     */
    private void saveFocusOffset() {
        if (followAdapter != null && !followAdapter.isEmpty()) {
            final OpusInfo info = followAdapter.getFirstOpus();
            if (info != null && info.followOffset > 0) {
                if (DebugLog.DEBUG) {
                    DebugLog.infoTag("jsmith", "save offset:" + info.followOffset);
                }
                PrefsStore.putInt("focus_offset", info.followOffset);
            }
        }
    }

    /**
     * Runs the task now when the tab is visible and returns false. Otherwise it queues the task
     * for setUserVisibleHint and returns true; a null or empty key is mapped to "default", so such
     * tasks share one slot.
     */
    private boolean runOrDefer(String key, Runnable r) {
        if (getUserVisibleHint()) {
            r.run();
            return false;
        } else {
            if (TextUtils.isEmpty(key)) {
                key = "default";
            }
            pendingTasks.put(key, r);
            return true;
        }
    }

    private void setupToolbarRefresh() {
        // Used by showEmptyState. Tapping the placeholder warns when offline and otherwise scrolls
        // to the top and reloads from the first page.
        pager.getStatusView().setEmptyText(getActivity().getString(R.string.ach));
        pager.getStatusView().setEmptyIconRes(R.drawable.a_8);
        pager.getStatusView().setButtonText("");
        pager.getStatusView().setButtonClickListener((View.OnClickListener) null);
        pager.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mActivity == null) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    scrollToTopAndRefresh();
                }
            }
        });
    }

    private void setupToolbarRetry() {

        // Used after load errors. Same placeholder tap as the empty state, but the empty text and
        // icon are left as they are.
        pager.getStatusView().setButtonText("");
        pager.getStatusView().setPlaceholderClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mActivity == null) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
                    ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
                } else {
                    scrollToTopAndRefresh();
                }
            }
        });
        // The status button gets no listener; retries go through the placeholder tap only.
        pager.getStatusView().setButtonClickListener((View.OnClickListener) null);
    }

    private SVImageScrollListener scrollListener = new SVImageScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load-more fires when scrolling stops and the list cannot scroll further down. A
            // short list that already fits the screen also triggers it whenever it settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && pager != null
                    && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                // 底部情况下触发去加载更多
                pager.onLoadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only the base listener's behaviour applies while scrolling.
            super.onScrolled(recyclerView, dx, dy);

        }
    };
}
