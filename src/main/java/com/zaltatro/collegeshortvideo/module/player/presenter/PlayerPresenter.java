/*
 * Drives the vertical video pager: it builds a PlayerFragment per page, tracks the selected index
 * in the shared PlayerCache and loads more items through OpusLoader. dispatchEvent turns facade
 * events into view updates, refreshes and paging. onPageSelected stores the new index, reports
 * statistics and rebroadcasts event 103, which PlayerControlPresenter uses to re-check whether
 * pull-to-refresh is allowed. Next-page loads start near the end of the list while dragging, or
 * when the network returns at the last item, guarded by isLoading and retried up to three times
 * before the cache is marked as having no next page.
 */
package com.zaltatro.collegeshortvideo.module.player.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.homepage.ui.SameStylePopManager;
import com.zaltatro.collegeshortvideo.module.homepage.ui.RecommendFragment;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusLoader;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerSession;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerFragment;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerPagerViewImpl;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.player.widget.VerticalViewPager;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerPresenter extends FacadePresenter implements PlayerContract.PlayerPagePresenter {

    private PlayerContract.PlayerPagerView playerView;
    /**
     * Counts onPageScrolled callbacks reported at rest; -1 means the no-more-videos tip has been
     * shown and counting stops until the scroll state next leaves dragging.
     */
    private int moveCount = 0; //判断上拉是否滑动过
    /**
     * MIN_VALUE marks "not yet set"; the first onPageSelected seeds it from the cache's current
     * index.
     */
    private int lastPosition = Integer.MIN_VALUE;
    private Context appContext;
    private PlayerCache statusService;
    /**
     * Built with the same PlayerCache and the facade's PlayerSession; it performs the loads while
     * the callbacks here write results back into the cache.
     */
    private OpusLoader dataService;


    /**
     * Stops loadNextPage from starting a second request while one is running; every callback
     * branch clears it.
     */
    private boolean isLoading; // 是否正在加载数据
    /**
     * Reset to 0 on success. After the first failure up to three retries follow, four attempts in
     * all, before the cache's next-page flag is turned off.
     */
    private int retryCount; // 数据加载失败的重试次数


    public PlayerPresenter(Facade facade) {
        super(facade);
        playerView = new PlayerPagerViewImpl(facade, this);
        // The application context, not the activity, is used for the loads, statistics and toasts
        // below.
        appContext = facade.getActivity().getApplicationContext();
        this.statusService = facade.getService(PlayerCache.class);
        dataService = new OpusLoader(statusService,
                facade.getService(PlayerSession.class));

    }

    public void playNext() {
        int index = 0;
        // Moves to current+1 while it is inside the cached list, for example 4 to 5. Past the end
        // of the list this jumps back to item 0.
        int next = statusService.getCurrentIndex() + 1;
        if (next < statusService.getOpusList().size()) {
            index = next;
        }
        ((VerticalViewPager) playerView.getPagerView()).setCurrentItem(index, true);
    }



    @Override
    public void onViewEvent(View view) {
        playerView.onViewEvent(view);
    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        switch (eventType) {
            case 1:
                boolean available = bundle.getBoolean("extra_key_boolean");
                // The view is always notified. At the last item, a restored network also triggers
                // loadNextPage. loadNextPage checks hasMore and isLoading itself.
                playerView.onNetworkChanged(available);
                if (available && isLastItem()) {
                    loadNextPage();
                }
                break;

            case 103:
                SameStylePopManager.getInstance().addVideoId(statusService.getVideoId());
                break;
            case 106:
                // Event 106 needs a non-null bundle carrying the visibility flag.
                boolean isVisible = bundle.getBoolean("extra_key_boolean");
                playerView.setPageUserVisible(isVisible);
                break;
            case 107:
                // Shows the page at the cached index. In the recommend list, sitting on the last
                // cached item starts a next-page load, for example 10 items at index 9; other
                // lists are refreshed only when empty.
                PlayerCache status = facade.getService(PlayerCache.class);
                int cur = status.getCurrentIndex();
                playerView.showPage(cur);
                if (status.isRecommendList()) {
                    ArrayList<OpusInfo> datas = status.getOpusList();
                    if (datas.size() == cur + 1) {
                        loadNextPage();
                    }
                    playerView.showBackground();
                } else {
                    if (status.getOpusList().isEmpty()) {
                        onClickRefresh();
                    }
                }
                break;
            case 108:
                int position = bundle.getInt("extra_key_int");
                playerView.showPage(position);
                break;
            case 502:
                String currFragClsName = bundle.getString("extra_key_string");
                if (RecommendFragment.class.getName().equals(currFragClsName)) {
                    // 只针对当前Frag可点击按钮刷新
                    onClickRefresh();
                }
                break;
            case 115:
                playNext();
                break;
            case 2000:
                // Without a network only a toast is shown, and the method returns before any
                // refresh.
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    ToastUtils.show(appContext, appContext.getResources().getString(R.string.vw));
                    return;
                }
                onClickRefresh();
                break;
            case 7:
                int status1 = bundle.getInt("extra_key_int");
                playerView.updatePageStatus(status1);
                break;
        }
    }

    /**
     * Same test as event 107: in the recommend list true when the current index is the last cached
     * one, in other lists true only when the list is empty.
     */
    private boolean isLastItem(){
        PlayerCache status = facade.getService(PlayerCache.class);
        int cur = status.getCurrentIndex();
        if (status.isRecommendList()) {
            ArrayList<OpusInfo> datas = status.getOpusList();
            if (datas.size() == cur + 1) {
                return true;
            }
        } else {
            if (status.getOpusList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        PlayerCache cacheCtrl = facade.getService(PlayerCache.class);
        int oldPosition = cacheCtrl.getCurrentIndex();
        if(lastPosition == Integer.MIN_VALUE ){
            //初始化lastPosition的值
            lastPosition = oldPosition;
        }
        // Only a real change of page sets cache state 8 and reports entry; reselecting the same
        // index still stores it and rebroadcasts event 103.
        if (oldPosition != position) {
            cacheCtrl.setState(8);
            reportVideoEnter(position);
        }
        cacheCtrl.setCurrentIndex(position);
        // Dispatched after setCurrentIndex so listeners reading the cache see the new index.
        facade.dispatchEvent(103, null);
        reportPageSwitch(position);
    }

    private void reportPageSwitch(int position) {
        if(DebugLog.debug){
            DebugLog.infoTag("PlayerPresenter","position:"+position);
        }
        // Nothing is reported while lastPosition is negative. Moving from 5 to 4 gives 1 and sends
        // event14003; 4 to 5 gives -1 and sends event14004; equal positions send nothing.
        if (lastPosition >= 0) {
            if (lastPosition - position > 0) {
                //视频切换埋点
                BiController.getInstance().dispatch(TrackEvent.event14003);
            } else if(lastPosition - position < 0){
                BiController.getInstance().dispatch(TrackEvent.event14004);
            }
        }
        // Updated on every call, including when no event was sent.
        lastPosition = position;
    }


    /**
     * 小视频列表进入播放上报
     */
    private void reportVideoEnter(int position) {
        PlayerCache cacheCtrl = facade.getService(PlayerCache.class);

        ArrayList<OpusInfo> datas = cacheCtrl.getOpusList();
        int from = cacheCtrl.getStatisticsFrom();
        // Positions past the end of the cached list are not reported.
        if (position < datas.size()) {
            OpusInfo opusInfo = datas.get(position);
            String videoId = opusInfo.getId();

            StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_list_enter_play", videoId, from + "");
            StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_list_enter_play2", videoId, from + "");
            StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_list_switch_page", videoId, from + "");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging hides the soft keyboard; idle or settling resets moveCount so the no-more tip
        // can show again later.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            AndroidUtils.hideSoftInput(facade.getActivity(), playerView.getPagerView());
        } else {
            //停止时,需要重置拖动状态
            moveCount = 0;
        }

        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            PlayerCache playerCache = facade.getService(PlayerCache.class);
            int position = playerCache.getCurrentIndex();
            ArrayList<OpusInfo> opusInfos = playerCache.getOpusList();
            if(opusInfos != null) {
                // Loads ahead when two or fewer items remain from the current index: with 10
                // items, dragging at index 8 gives 2 and calls loadNextPage, at index 7 gives 3
                // and does not.
                if(opusInfos.size() - position <= 2){
                    loadNextPage();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //小视频列表最后加载更多页面,若无新内容,则认为是加载最后一页的时候,用户继续上滑时,提示没有更多视频

        TraceLog.log("onPageScrolled", "position ,positionOffset ,positionOffsetPixels, moveCount=" + position + "," + positionOffset + "," + positionOffsetPixels + "," + moveCount);
        // Once five at-rest callbacks have been counted, the next callback shows the tip if the
        // cache reports no more data, so it appears at most once per drag.
        if (moveCount != -1) {
            if (moveCount > 4 && this.statusService != null && this.statusService.isNoMoreData()) {
                moveCount = -1;
                // An empty tip skips the toast, yet moveCount has already become -1.
                String toastContent = dataService.getEmptyTip();
                if (!TextUtils.isEmpty(toastContent)) {
                    ToastUtils.show(getActivity2(), toastContent);
                }
            } else if (positionOffset == 0 && positionOffsetPixels == 0) {
                moveCount++;
            }
        }
    }

    @Override
    public Fragment createPageFragment(int position) {
        // 创建对应Frag
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        // The fragment receives only its page index, under the key video.fragment.index.
        bundle.putInt("video.fragment.index", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy2() {
    }

    @Override
    public void onClickRefresh() {
        final PlayerCache cacheService = facade.getService(PlayerCache.class);
        if (cacheService != null) {
            // Loads page 1 of recommended items; on success the list is stored with true, unlike
            // loadNextPage which passes false, and the view returns to page 0.
            dataService.loadRecommended(appContext, 1, new OpusListCallback() {
                @Override
                public void onLoaded(List<OpusInfo> datas) {
                    cacheService.setOpusList(datas, true);
                    playerView.onPageListUpdated(0);
                }

                @Override
                public void onError(Integer errCode, String errMsg) {
                    // On failure, as on an empty result below, the view is made visible only when
                    // nothing is cached, so existing items stay on screen.
                    if (cacheService.getOpusList() == null
                            || cacheService.getOpusList().size() == 0) {
                        playerView.setVisible(true);
                    }
                }

                @Override
                public void onEmpty() {
                    if (cacheService.getOpusList() == null
                            || cacheService.getOpusList().size() == 0) {
                        playerView.setVisible(true);
                    }
                }
            });
        }
    }

    private void loadNextPage() {
        final PlayerCache cacheService = facade.getService(PlayerCache.class);
        // Does nothing when the cache reports no next page or a load is already running.
        if (cacheService != null && cacheService.hasNextPage()) {
            if (!isLoading) {
                if (DebugLog.debug) {
                    DebugLog.infoTag("PlayerPresenter", String.format("loadNextPage: from:%d page:%d",
                            cacheService.getFrom(), cacheService.getPage()));
                }

                isLoading = true;
                dataService.loadNext(appContext, new OpusListCallback() {
                    @Override
                    public void onLoaded(List<OpusInfo> opusInfos) {
                        // New items are merged with the cached list through
                        // removeDuplicateExcluding before being stored with false, and the view is
                        // told the data changed instead of being moved to a page.
                        List<OpusInfo> data = AndroidUtils.removeDuplicateExcluding(cacheService.getOpusList(), opusInfos);
                        cacheService.setOpusList(data, false);
                        playerView.onDataChanged();
                        retryCount = 0;
                        isLoading = false;
                    }

                    @Override
                    public void onError(Integer errCode, String errMsg) {
                        isLoading = false;
                        if (retryCount < 3) {
                            retryCount += 1;
                            // Retries at once; the new call checks hasNextPage and isLoading again
                            // before requesting.
                            loadNextPage();
                        } else {
                            cacheService.setHasNextPage(false);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // An empty page clears isLoading but leaves hasNextPage and retryCount as
                        // they were, so a later drag can request again.
                        isLoading = false;
                    }
                });
            }
        }
    }


    /**
     * Implemented inline by onClickRefresh and loadNextPage to receive the results of OpusLoader's
     * requests.
     */
    public interface OpusListCallback {
        /**
         * 数据加载成功后的回调。
         *
         * @param opusInfos
         *         加载到的作品列表
         */
        void onLoaded(List<OpusInfo> opusInfos);

        /**
         * 数据加载失败后的回调。
         *
         * @param errCode
         *         错误码
         * @param errMsg
         *         错误详情
         */
        void onError(Integer errCode, String errMsg);

        /**
         * 数据加载成功但返回的列表为空时的回调。
         */
        void onEmpty();
    }
}
