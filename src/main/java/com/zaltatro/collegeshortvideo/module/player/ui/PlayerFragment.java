/*
 * Renders one video page. onCreate takes the host activity's Facade and PlayerCache and reads this
 * page's OpusInfo from the cache by index. It builds a set of delegates and fans lifecycle,
 * visibility, network, status and result calls out to all of them through one
 * CompositePlayerDelegate. onViewCreated attaches the layout to the delegates, binds the cached
 * info and starts two throttled requests, play info and media info, whose results update the cache
 * and rebind the views. It also drives a follow-guide dialog for other users' videos, which may be
 * held back until the comment panel closes.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.PrimaryFragment;
import com.zaltatro.collegeshortvideo.module.player.comment.MediaInfoApi;
import com.zaltatro.collegeshortvideo.module.player.comment.VideoPlayInfoApi;
import com.zaltatro.collegeshortvideo.module.player.delegate.AuditStatusHolder;
import com.zaltatro.collegeshortvideo.module.player.delegate.CommentPanel;
import com.zaltatro.collegeshortvideo.module.player.delegate.CompositePlayerDelegate;
import com.zaltatro.collegeshortvideo.module.player.delegate.FollowGuideDialog;
import com.zaltatro.collegeshortvideo.module.player.delegate.FollowListPanel;
import com.zaltatro.collegeshortvideo.module.player.delegate.LikeButtonPresenter;
import com.zaltatro.collegeshortvideo.module.player.delegate.MultiShowEntryPresenter;
import com.zaltatro.collegeshortvideo.module.player.delegate.OpusInfoHolder;
import com.zaltatro.collegeshortvideo.module.player.delegate.PkInfoDelegate;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.player.delegate.VideoDelegate;
import com.zaltatro.collegeshortvideo.module.player.delegate.WishPanel;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerFragment extends BaseFragment {

    /**
     * Stays -1 when no arguments arrive; otherwise it is the key used for every PlayerCache read
     * and write.
     */
    private int pageIndex = -1;
    private boolean viewAttached;
    /**
     * Set when a ShortVideoEvent with actionType 1 arrives, and consumed by the comment panel's
     * dismiss listener.
     */
    private boolean pendingFollowGuide = false;
    private Facade facade;
    private OpusInfo opusInfo;
    /**
     * Limits the guide to one showing. It is reset on each setUserVisibleHint and in
     * onDestroyView, so the guide can appear again after the page becomes visible again.
     */
    private boolean followGuideShown = false;
    private PlayerCache cacheService;
    /**
     * The raw visibility hint ANDed with the host page's listeners; see setUserVisibleHint.
     */
    private boolean visibleToUser;
    /**
     * Last parsed media-info result. Its response_timestamp drives the two-minute throttle in
     * requestMediaInfo.
     */
    private WishEntity wish;
    /**
     * In-flight guards that stop duplicate requests; each is cleared from that request's
     * callbacks.
     */
    private boolean requestingMediaInfo = false;
    private WishPanel wishPanel;

    private boolean requestingInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement FacadeHost or this cast throws ClassCastException.
        facade = ((FacadeHost) getActivity()).getFacade();
        cacheService = facade.getService(PlayerCache.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing. opusInfo can stay null if the cache has
            // nothing for the index, and later code guards on that.
            pageIndex = bundle.getInt("video.fragment.index");
            opusInfo = cacheService.getOpusInfo(pageIndex);
        }
        // Runs after facade and cacheService are set because the delegates are constructed with
        // them.
        initPresenters();
    }

    private AuditStatusHolder auditHolder;
    private LikeButtonPresenter likePresenter;
    private CommentPanel commentPanel;
    private VideoDelegate videoDelegate;
    private CompositePlayerDelegate compositeDelegate;
    private OpusInfoHolder infoHolder;
    private FollowListPanel followPanel;
    private ShareController shareController;
    private FollowGuideDialog followGuideDialog;
    private MultiShowEntryPresenter multiShowPresenter;
    private PkInfoDelegate pkDelegate;

    private void initPresenters() {
        videoDelegate = new VideoDelegate(getActivity(), facade);
        videoDelegate.setPageIndex(pageIndex);
        auditHolder = new AuditStatusHolder(getActivity(), facade);
        likePresenter = new LikeButtonPresenter(getActivity(), facade);
        commentPanel = new CommentPanel(getActivity(), facade);
        infoHolder = new OpusInfoHolder(getActivity(), facade);
        followPanel = new FollowListPanel(getActivity(), facade);
        shareController = new ShareController(getActivity(), 0);
        shareController.bindPlayer(facade);
        followGuideDialog = new FollowGuideDialog(getActivity());
        wishPanel = new WishPanel(getActivity(), facade);
        multiShowPresenter = new MultiShowEntryPresenter(getActivity(), cacheService);
        pkDelegate = new PkInfoDelegate(getActivity());
        // infoHolder is registered as a listener on videoDelegate as well as being added to the
        // composite.
        videoDelegate.addListener(infoHolder);
        compositeDelegate = new CompositePlayerDelegate();
        compositeDelegate.addDelegate(auditHolder);
        compositeDelegate.addDelegate(likePresenter);
        compositeDelegate.addDelegate(commentPanel);
        compositeDelegate.addDelegate(videoDelegate);
        compositeDelegate.addDelegate(infoHolder);
        compositeDelegate.addDelegate(followPanel);
        compositeDelegate.addDelegate(shareController);
        compositeDelegate.addDelegate(wishPanel);
        compositeDelegate.addDelegate(followGuideDialog);
        compositeDelegate.addDelegate(multiShowPresenter);
        compositeDelegate.addDelegate(pkDelegate);
        // When the comment dialog closes, flipping resumes. A guide held back by actionType 1 is
        // shown only if the user is still not following and it was not shown in the meantime.
        commentPanel.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (commentPanel != null) {
                    commentPanel.resumeFlipping();
                }
                if (pendingFollowGuide) {
                    pendingFollowGuide = false;
                    if (!infoHolder.isFollowing() && !followGuideShown) {
                        if (followGuideDialog != null) {
                            followGuideDialog.show();
                            followGuideShown = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        FxLogger.debug("PlayerFragment", "onResume mPageIndex -> " + pageIndex);
        if (compositeDelegate != null)
            compositeDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        FxLogger.debug("PlayerFragment", "onPause mPageIndex -> " + pageIndex);
        if (compositeDelegate != null)
            compositeDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        FxLogger.debug("PlayerFragment", "onStop mPageIndex -> " + pageIndex);
        if (compositeDelegate != null)
            compositeDelegate.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FxLogger.debug("PlayerFragment", "onDestroyView mPageIndex -> " + pageIndex);
        if (resizeLayout != null)
            resizeLayout.setOnResizeListener(null);
        followGuideShown = false;
        if (compositeDelegate != null)
            compositeDelegate.onReadyToPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FxLogger.debug("PlayerFragment", "onDestroy mPageIndex -> " + pageIndex);
        viewAttached = false;
        if (compositeDelegate != null)
            compositeDelegate.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        if (facade != null) {
            HomePageFragment.FirstPageListener homePageFirstPageListener = facade.getPresenter(HomePageFragment.FirstPageListener.class);
            PrimaryFragment.PrimaryTabEvents vSchoolHomePageListener = facade.getPresenter(PrimaryFragment.PrimaryTabEvents.class);
            if (homePageFirstPageListener != null)
                visibleToUser &= homePageFirstPageListener.isFirstPage();

            if (vSchoolHomePageListener != null) {
                visibleToUser &= vSchoolHomePageListener.isPrimaryTabSelected();
            }
        }


        super.setUserVisibleHint(visibleToUser);
        FxLogger.debug("player_visible", "PlayerFragment setUserVisibleHint mIsVisibleToUser -> " + visibleToUser + " mPageIndex -> " + pageIndex + " mCacheService = " + cacheService);
        // Becoming visible while offline shows a toast.
        if (visibleToUser && !NetworkUtils.isNetworkConnected(mActivity.getApplicationContext())) {
            ToastUtils.makeText(mActivity, mActivity.getResources().getString(R.string.vw));
        }
        if (compositeDelegate != null)
            compositeDelegate.onVisibilityChanged(visibleToUser);
        followGuideShown = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ju, container, false);
    }

    private PlayerResizeLayout resizeLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FxLogger.debug("PlayerFragment", "onViewCreated mPageIndex -> " + pageIndex);
        super.onViewCreated(view, savedInstanceState);
        resizeLayout = (PlayerResizeLayout) view.findViewById(R.id.afu);
        resizeLayout.setPlayerTouchListener(new PlayerResizeLayout.PlayerTouchListener() {
            @Override
            public void onSingleTap(float x, float y) {

            }

            @Override
            public void onDoubleTap(float x, float y) {
                if (likePresenter != null)
                    likePresenter.onLikeClicked(x, y, false);
            }

            @Override
            public void onTouchDown(float x, float y) {

            }

            @Override
            public void onTouchUp(float x, float y) {

            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onPlayToggle() {
                if (videoDelegate != null)
                    videoDelegate.togglePlay();
            }

            @Override
            public void onKeyboardStateChanged(int state, int height) {
                // Only keyboard state -2 reaches the video delegate; other states are ignored.
                if (-2 == state) {
                    if (videoDelegate != null)
                        videoDelegate.onReady();
                }
            }
        });
        View topLayout = resizeLayout.findViewById(R.id.afv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // The top bar's margin is replaced by the status bar height, because the activity makes
        // the status bar transparent.
        params.topMargin = AndroidUtils.getStatusBarHeightFromWindow(getActivity());
        topLayout.setLayoutParams(params);
        View barrayRootView = view.findViewById(R.id.ah8);
        view.findViewById(R.id.afw);
        // When the cache reports a bottom bar, this container's bottom padding is zeroed and the
        // other three sides are kept.
        if(cacheService.hasBottomBar()) {
            barrayRootView.setPadding(barrayRootView.getPaddingLeft(),barrayRootView.getPaddingTop(),barrayRootView.getPaddingRight(),0);
        }
        View pkTopRoot = resizeLayout.findViewById(R.id.g8);
        RelativeLayout.LayoutParams pkTopRootLayoutParams = (RelativeLayout.LayoutParams) pkTopRoot.getLayoutParams();
        // Unlike the top bar, the PK header keeps its layout margin and adds the status bar height
        // on top.
        pkTopRootLayoutParams.topMargin = AndroidUtils.getStatusBarHeightFromWindow(getActivity()) + pkTopRootLayoutParams.topMargin;
        pkTopRoot.setLayoutParams(pkTopRootLayoutParams);

        // Views are attached before any binding, so the delegates have their widgets when
        // onOpusInfoLoaded arrives.
        compositeDelegate.attachView(resizeLayout);
        viewAttached = true;
        if (opusInfo != null) {
            // The PK view is shown only for cache source type 129.
            if (cacheService.getSourceType() == 129 && pkDelegate != null) {
                pkDelegate.showPkInfoView();
            }
            if (!TextUtils.isEmpty(opusInfo.getListShowCover())) {
                videoDelegate.loadCover(opusInfo.getListShowCover());
            }
            bindOpusInfo(opusInfo);
            requestPlayInfo(opusInfo.id);
            requestMediaInfo(opusInfo.id);
        }
    }

    private void requestPlayInfo(final String videoId) {
        // Fetches only when more than 120000 ms have passed since opusInfo.requestInfoTime, the id
        // is non-empty and no fetch is running. For example, stamped at 100000 and called at
        // 200000 gives a gap of 100000, so nothing is sent. Callers must ensure opusInfo is
        // non-null.
        if ((SystemClock.elapsedRealtime() - opusInfo.requestInfoTime) > 2L * 60 * 1000
                && !TextUtils.isEmpty(videoId) && !requestingInfo) {
            requestingInfo = true;
            VideoPlayInfoApi protocol = new VideoPlayInfoApi(getActivity());
            protocol.getPlayInfo(videoId, new HttpProtocol.JsonArrayCallback() {

                @Override
                public void onEmpty() {
                }

                @Override
                public void onArray(JSONArray array) {
                    requestingInfo = false;
                    // requestingInfo is already cleared and requestInfoTime is not stamped, so a
                    // result dropped here does not block the next attempt.
                    if (isHostInvalid() || isActivityPaused()) return;
                    opusInfo.requestInfoTime = SystemClock.elapsedRealtime();
                    // An empty parse result makes get(0) throw, and the catch below swallows it,
                    // so nothing is rebound.
                    List<OpusInfo> opusInfos = OpusInfoParser.parseOpusArrayLenient(array);
                    try {
                        OpusInfo temp = opusInfos.get(0);
                        // A response is applied only when its id matches the requested one.
                        if (temp != null && temp.getId().equals(videoId)) {
                            cacheService.updateOpusInfo(pageIndex, temp);
                            // Re-read so the field holds whatever the cache now stores for this
                            // page, not the parsed object itself.
                            opusInfo = cacheService.getOpusInfo(pageIndex);
                            bindOpusInfo(opusInfo);
                            if (infoHolder != null) {
                                infoHolder.refreshOpus();
                                infoHolder.onOpusInfoLoaded(opusInfo);
                            }
                            if (commentPanel != null)
                                commentPanel.refreshCommentCount();

                            if (videoDelegate != null)
                                videoDelegate.checkPlayable();
                            // A PK info request is made only for video_type 2.
                            if (pkDelegate != null && opusInfo.video_type == 2)
                                pkDelegate.requestPkInfo();

                            // Event 112, carrying the fresh entity, goes to the facade only while
                            // this page is visible. UserEvent 11 is posted on every matching
                            // response.
                            if (visibleToUser) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("extra_key_object", temp);
                                facade.dispatchEvent(112, bundle);
                            }
                            EventBus.getDefault().post(new UserEvent(11, temp.getId()));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetworkError() {
                    requestingInfo = false;
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    requestingInfo = false;
                    // Error 1170002 shows the server message, or a fallback string when it is
                    // empty. Any other error only refreshes the info and comment count from data
                    // already held.
                    if (errorCode.intValue() == 1170002) {
                        if (getActivity() == null) return;
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getActivity().getResources().getString(R.string.ae0);
                        }
                        ToastUtils.makeToast(getContext(), errorMessage, 0);
                    } else {
                        FxLogger.debug("PlayerFragment", "requestPlayInfo onFail errorCode -> " + errorCode + " errorMessage -> " + errorMessage);
                        if (infoHolder != null)
                            infoHolder.refreshOpus();
                        if (commentPanel != null)
                            commentPanel.refreshCommentCount();
                    }
                }
            });
        }
    }

    private void requestMediaInfo(final String videoId) {
        // Fetches when no wish has been loaded yet or the last one is older than 120000 ms, with
        // the same id and in-flight checks as requestPlayInfo. The flag is cleared only in
        // onFinish.
        if ((wish == null || (SystemClock.elapsedRealtime() - wish.response_timestamp) > 2L * 60 * 1000)
                && !TextUtils.isEmpty(videoId) && !requestingMediaInfo) {
            requestingMediaInfo = true;
            MediaInfoApi protocol = new MediaInfoApi(getContext());
            protocol.requestMediaInfo(videoId, "1", new HttpProtocol.RawStringCallback() {

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // A missing "data" object throws, the exception is caught, and the
                        // previous wish is kept.
                        wish = MomentParser.parseWish(json.getJSONObject("data"));
                        wish.response_timestamp = SystemClock.elapsedRealtime();
                        if (infoHolder != null)
                            infoHolder.bindWish(wish);
                        if (wishPanel != null)
                            wishPanel.bindWish(wish);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    requestingMediaInfo = false;
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    /**
     * EventBus delivers to onEventMainThread methods on the main thread while the subscriber is
     * registered. Only type 17 with value "1" is tracked.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && event.type == 17 && "1".equals(event.value)) {
            BiController.getInstance().track(TrackEvent.event13485);
        }
    }

    /**
     * Returns false for any host that is not a BaseActivity, so results are then applied.
     */
    protected boolean isActivityPaused() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isPause();
        }
        return false;
    }

    /**
     * Null input is ignored. The share controller receives the video's text fields and cover, and
     * tip-offs are hidden when the video's kugou_id equals the signed-in user's.
     */
    public void bindOpusInfo(OpusInfo videoEntity) {
        if (videoEntity != null) {
            if (compositeDelegate != null)
                compositeDelegate.onOpusInfoLoaded(videoEntity);
            if (shareController != null) {
                shareController.setNickName(videoEntity.nick_name);
                shareController.setTitle(videoEntity.title);
                shareController.setTopic(videoEntity.getTopic_title());
                shareController.setDescription(mActivity.getResources().getString(R.string.adc, opusInfo.nick_name, opusInfo.college_name));
                shareController.setVideoId(videoEntity.getId());
                shareController.setCollegeName(videoEntity.getCollege_name());
                shareController.setImagePath(videoEntity.getListShowCover());
                shareController.setShowTipOffs(videoEntity.kugou_id == UserSession.getKugouId() ? false : true);
            }
        }
    }

    public void onEventMainThread(ShortVideoEvent event) {

        if (event == null || TextUtils.isEmpty(event.opusId))
            return;
        // The guide is considered only while visible, with video enabled, for someone else's video
        // that the user does not follow, and when not yet shown. Events for other opus ids are
        // ignored. actionType 1 holds the guide until the comment panel is dismissed; any other
        // action shows it at once.
        if (visibleToUser && AppConfig.isVideoEnabled() && opusInfo != null
                && opusInfo.getKugou_id() != UserSession.getKugouId() && !(infoHolder != null && infoHolder.isFollowing()) && !followGuideShown) {
            if (!event.opusId.equals(opusInfo.getId()))//不是当前视频
                return;
            if (event.actionType == 1) {
                pendingFollowGuide = true;
            } else {
                if (followGuideDialog != null) {
                    pendingFollowGuide = false;
                    followGuideShown = true;
                    followGuideDialog.show();
                }
            }
        }
    }

    public void onPageSelected(int position) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (compositeDelegate != null)
            compositeDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * On reconnect while visible, both requests are retried, still subject to their two-minute
     * throttles. Losing the connection while visible and not paused shows a toast.
     */
    public void onNetworkChanged(boolean connected) {
        if (connected && visibleToUser && null != opusInfo) {
            requestPlayInfo(opusInfo.id);
            requestMediaInfo(opusInfo.id);
        }
        if (compositeDelegate != null)
            compositeDelegate.onConnectionChanged(connected);
        if (!connected && visibleToUser && !isPause) {
            ToastUtils.makeToast(mActivity, "无法连接网络", 0).show();
        }
    }

    /**
     * After forwarding the status, the tip-off visibility is recomputed from the current opusInfo
     * owner.
     */
    public void onPlayStatusChanged(int status) {
        if (compositeDelegate != null)
            compositeDelegate.onStatusChanged(status);
        if (shareController != null)
            shareController.setShowTipOffs(opusInfo.kugou_id == UserSession.getKugouId() ? false : true);
    }


    @Override
    protected String getPageName() {
        return "视频播放页";
    }

    /**
     * Returning true tells BaseFragment to record this page through setUserVisibleHint.
     */
    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }
}
