/*
 * Shows a vertically paged list of video topics and auto-plays videos from the visible items.
 * TopicListLoader asks TopicListProtocol for pages: the first page replaces the adapter's data,
 * and later pages are filtered by topic id and then appended. PlaylistVideoController gets its
 * playable items from the adapter and is paused while the page is not focused or a pull-to-refresh
 * is in progress. lastRefreshTime and a delayed handler message drive a periodic refresh back to
 * the top; scrolling cancels that timer and coming to rest restarts it. Lifecycle callbacks also
 * report how long the page was shown and how long it stayed open.
 */
package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PullRefreshListener;
import com.zaltatro.fanxing.modul.playlist.PlaylistProvider;
import com.zaltatro.fanxing.modul.playlist.PlaylistVideoController;
import com.zaltatro.fanxing.modul.playlist.SelectedItem;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicListProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 视频话题列表页
 */
public class VideoTopicListActivity extends BaseUIActivity implements TopicAdapter.TopicListener {
    private TopicListLoader listLoader;
    private RecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    /**话题接口是否有下一页*/
    private boolean hasNextPage = false;
    /**
     * Created in onCreate after the first refresh request; every use is null-checked because
     * callbacks may run before or after it exists.
     */
    private PlaylistVideoController playlistController;
    /**进入页面开始时间*/
    private long stayStartTime;
    /**
     * Zero means this showing has already been reported; reportShowTime relies on that.
     */
    private long showStartTime;
    /**上一次刷新时间*/
    private long lastRefreshTime;
    private RefreshHandler refreshHandler;

    /**
     * Written by scrollListener and read by RefreshHandler so that an auto refresh never fires
     * mid-scroll.
     */
    private boolean scrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.ls);
        refreshHandler = new RefreshHandler(this);
        listLoader = new TopicListLoader(this);
        listLoader.setPullRefreshViewId(R.id.y3);
        listLoader.setNormalViewId(R.id.y3);
        // The pull-refresh and normal view ids must be set before onViewEvent binds the loader to
        // the content view.
        listLoader.onViewEvent(getContentView());
        listLoader.getStatusView().setEmptyText(getString(R.string.cc));
        listLoader.getStatusView().setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listLoader.refresh(true);
            }
        });
        PtrFrameLayout ptrFrameLayout = listLoader.getPtrFrameLayout();
        // Returning false leaves the event unconsumed, so the pull-to-refresh view still handles
        // the gesture; the listener only re-enables sliding when a touch ends or is cancelled.
        ptrFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (isAlive() && getActivity() instanceof BaseUIActivity) {
                        setSlidingEnabled(true);
                    }
                }
                return false;
            }
        });
        // Playback is paused for the length of a pull and resumed once the pull ends.
        ptrFrameLayout.addPullRefreshListener(new PullRefreshListener() {

            @Override
            public void onPullEnd(PtrFrameLayout ptrFrameLayout) {
                if (playlistController != null) {
                    playlistController.onResume();
                }
            }

            @Override
            public void onPullStart(PtrFrameLayout ptrFrameLayout) {
                if (playlistController != null) {
                    playlistController.onPause();
                }
            }
        });


        LinearPagerLayoutManager linerLayoutManager = new LinearPagerLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linerLayoutManager.setDebugName("VideoTopicListActivity");
        recyclerView = (RecyclerView) listLoader.getTargetView();
        recyclerView.setLayoutManager(linerLayoutManager);
        recyclerView.setHasFixedSize(true);
        // A zero change duration avoids a change animation when items are updated in place.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.addOnScrollListener(scrollListener);

        topicAdapter = new TopicAdapter(this, this);
        recyclerView.setAdapter(topicAdapter);

        // The first page is requested before the playlist controller exists; onPage null-checks
        // the controller for this reason.
        listLoader.refresh(true);
        playlistController = new PlaylistVideoController(this, 2);
        playlistController.setScheduler(new PlaylistProvider() {
            @Override
            public List<SelectedItem> getItems() {
                // Called by the controller to choose what to auto-play; each non-empty result is
                // also reported as a statistics event.
                List<SelectedItem> items = null;
                if (topicAdapter != null && topicAdapter != null) {
                    items = topicAdapter.getPlayableItems(recyclerView,playlistController);
                    if (items != null && !items.isEmpty()) {
                        StatEvents.reportEvent(VideoTopicListActivity.this, "fx3_short_video_tab_topic_list_auto");
                    }
                }
                return items;
            }
        });
        playlistController.attachScrollListener(recyclerView);

        stayStartTime = SystemClock.elapsedRealtime();
        showStartTime = SystemClock.elapsedRealtime();
        StatEvents.reportEvent(this, "fx_short_video_topic_list_show");
        // Setting this after the initial refresh means the onResume that follows onCreate finds
        // the data fresh, so it only starts the timer and does not load the list a second time.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStartTime = SystemClock.elapsedRealtime();
        refreshTopics();
        if (playlistController != null) {
            playlistController.setHasFocus(true);
            // Playback resumes only when no refresh was triggered; after a refresh, playback
            // starts again from autoPlayNext in onPage once the first page arrives.
            if(!isRefreshExpired()){
                playlistController.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // reportShowTime runs before showStartTime is cleared below, so the onStop that follows
        // does not report the same showing again.
        reportShowTime();
        if (playlistController != null) {
            playlistController.setHasFocus(false);
            playlistController.onPause();
        }
        // Only a showing of at least 400 ms restarts the refresh window. Example: resumed at 1000
        // and paused at 1300 is 300 ms, so lastRefreshTime keeps its older value.
        if ((SystemClock.elapsedRealtime() - showStartTime) >= 400) {
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
        showStartTime = 0;
        cancelAutoRefresh();
    }

    @Override
    protected void onStop() {
        if (playlistController != null) {
            playlistController.setHasFocus(false);
            playlistController.onPause();
        }
        reportShowTime();
        reportStayTime();
        // Leaving the page restarts the refresh window, so coming back within the interval shows
        // the same list.
        lastRefreshTime = SystemClock.elapsedRealtime();
        cancelAutoRefresh();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (playlistController != null) {
            playlistController.release();
        }
        if (refreshHandler != null) {
            // Drops any queued auto-refresh message so it cannot run after the activity is
            // destroyed.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if(recyclerView != null){
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroy();
    }

    /**
     * An inner class so that it can read and update the activity's adapter, controller and
     * hasNextPage directly.
     */
    public class TopicListLoader extends AbsPageDelegate {
        private TopicListProtocol dataSource;

        public TopicListLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean isDataEmpty() {
            return topicAdapter == null || topicAdapter.isEmpty();
        }

        @Override
        public boolean isActivityAlive() {
            return !isInvalid();
        }

        /**
         * When called with cleanData false, the loader shows a "no more data" toast; it does
         * nothing when cleanData is true.
         */
        @Override
        protected void setRefreshing(boolean cleanData) {
            if (!isInvalid()) {
                if (!cleanData) {
                    mToast = ToastUtils.makeText(recyclerView.getContext(), "没有更多数据了");
                }
            }
        }

        @Override
        protected void loadData(final PageItem page) {
            if (isInvalid()) {
                return;
            }
            // The protocol object is created lazily on the first load and reused for all later
            // pages.
            if (dataSource == null) {
                dataSource = new TopicListProtocol(getActivity());
            }

            // The callback reads the response's "hasNext" flag and "list" array and passes them to
            // onPage.
            dataSource.loadPage(page.getPage(), page.getPageSize(), new HttpProtocol.HasNextListCallback<VideoTopicEntity>("hasNext", "list") {
                @Override
                public void onPage(boolean hasNextPage, List<VideoTopicEntity> list) {
                    // A null list returns early, so neither onLoadingSuccess nor autoPlayNext runs
                    // for that page.
                    if (isInvalid() || list == null) {
                        return;
                    }
                    // Stored for scrollListener, which asks for another page only while this is
                    // true.
                    VideoTopicListActivity.this.hasNextPage = hasNextPage;
                    if (page.isFirstPage()) { // 第一页
                        if (topicAdapter != null) {
                            topicAdapter.clear();
                            topicAdapter.setData(list);
                        }
                    } else { // 下一页
                        //数据去重
                        final HashSet<String> dataSet = new HashSet<>();
                        if(topicAdapter == null){
                            return;
                        }
                        List<VideoTopicEntity> datas = topicAdapter.getDataList();
                        for (VideoTopicEntity data : datas) {
                            if(data != null){
                               dataSet.add(data.getId());
                            }
                        }

                        Iterator<VideoTopicEntity> iterator = list.iterator();
                        while (iterator.hasNext()){
                            VideoTopicEntity videoTopicEntity = iterator.next();
                            if(videoTopicEntity != null && dataSet.contains(videoTopicEntity.getId())){
                                iterator.remove();
                            }
                        }
                        topicAdapter.addData(list);
                    }
                    // Reports the requested page size, not the count left after filtering.
                    onLoadingSuccess(page.getPageSize(), isFromCache(), getLastUpdateTime());
                    if(playlistController != null) {
                        // New items may now be visible, so the controller is asked to pick the
                        // next video to play.
                        playlistController.autoPlayNext();
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isInvalid()) {
                        onLoadError(isFromCache(), errorCode, errorMessage);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isInvalid()) {
                        onNoNetwork();
                    }
                }
            });
        }
    }

    @Override
    public void onTopicClick(VideoTopicEntity topic, int position) {
        // ClickDelayHelper throttles rapid repeated clicks; a null topic is ignored.
        if (!ClickDelayHelper.allowClick() || topic == null) {
            return;
        }
        // Only the entity's id is used afterwards, for both navigation and the statistics value.
        VideoTopicExtraInfoEntity infoEntity = new VideoTopicExtraInfoEntity(topic.getId(), topic.getTitle(), topic.getMark(), topic.getParticipants(), null);
        AppNavigator.startTopicDetail(getActivity(), infoEntity.getId());
        StatEvents.reportEventWithValue(this, "fx_short_video_topic_list_enter_topic_detail", infoEntity.getId());
    }

    @Override
    public void onVideoClick(VideoEntity video, int position, String topId) {
        if (!ClickDelayHelper.allowClick() || video == null) {
            return;
        }
        if(topicAdapter == null || topicAdapter.getDataList() ==  null){
            return;
        }
        // The player receives the videos of every topic whose id equals topId, concatenated in
        // list order.
        ArrayList<OpusInfo> videoItems = collectTopicVideos(topicAdapter.getDataList(), topId);
        // If the clicked video's id is not found in that list, playback opens at index 0.
        int pos = 0;
        for (int i = 0; i < videoItems.size(); i++) {
            OpusInfo vi = videoItems.get(i);
            if (video.getId() != null && video.getId().equals(vi.id)) {
                pos = i;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 106);
        bundle.putInt("key.position", pos);
        bundle.putInt("key.page.index", 0);
        AppNavigator.startVideoPlayer(this, bundle, videoItems);
        // Counts the click as an auto-play click only when the clicked video is the one the
        // controller is currently playing.
        if(playlistController != null && !TextUtils.isEmpty(playlistController.getVideoId()) && playlistController.getVideoId().equals(video.id)){//标记为自动播放item
            StatEvents.reportEvent(this, "fx3_short_video_tab_topic_list_auto_click");
        }
        StatEvents.reportEventWithValue(this, "fx_short_video_topic_list_enter_video_play", video.id);
    }

    /**
     * Topics with a null id, a different id or no videos are skipped; the result is empty when
     * none match.
     */
    private ArrayList<OpusInfo> collectTopicVideos(List<VideoTopicEntity> datas, String topId) {
        ArrayList<OpusInfo> videoItems = new ArrayList<>();
        for (VideoTopicEntity data : datas) {
            if (data.getId() != null && data.getId().equals(topId) && data.getVideos() != null) {
                videoItems.addAll(data.getVideos());
            }
        }
        return videoItems;
    }

    private void reportShowTime() {
        // Zero means onPause already reported this showing or it never began.
        if (showStartTime == 0) {
            return;
        }
        long showTime = SystemClock.elapsedRealtime() - showStartTime;
        // Showings of 300 ms or less are not reported.
        if (showTime > 300) {
            StatEvents.reportEventWithTwoValues(getActivity(), "fx_short_video_topic_list_show_time", String.valueOf(showTime), "");
        }
    }

    private void reportStayTime() {
        // stayStartTime is set only in onCreate, so each onStop reports the total time since the
        // activity was created.
        long stayTime = SystemClock.elapsedRealtime() - stayStartTime;
        if (stayTime > 300) {
            StatEvents.reportEventWithTwoValues(getActivity(), "fx_short_video_topic_list_stay_time", String.valueOf(stayTime), "");
        }
    }

    /**
     * 判断刷新时间
     */
    private void refreshTopics() {
        // When expired, the list reloads from the first page and jumps back to the top; in every
        // case the timer is restarted.
        if (isRefreshExpired()) {
            if (listLoader != null) {
                listLoader.refresh(true);
            }
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
        scheduleAutoRefresh();
    }

    /**
     * 是否需要刷新
     */
    public boolean isRefreshExpired() {
        // Example: with the default interval of 180000 ms, a lastRefreshTime of 10000 counts as
        // expired once elapsedRealtime passes 190000.
        return lastRefreshTime == 0 || SystemClock.elapsedRealtime() - lastRefreshTime > getRefreshInterval();
    }

    private int getRefreshInterval() {
        // The configured value is in seconds. For example, 30 gives 30000 ms, and 0 or an absent
        // key falls back to 3 * 60 * 1000 = 180000 ms.
        return ConfigHelper.getInt("list_auto_refresh_interval", 0) != 0 ? ConfigHelper.getInt("list_auto_refresh_interval", 0) * 1000 : 3 * 60 * 1000;
    }

    private void scheduleAutoRefresh() {
        if (refreshHandler != null) {
            // Removing the pending message first keeps at most one auto-refresh message queued.
            refreshHandler.removeMessages(103);
            refreshHandler.sendEmptyMessageDelayed(103, getRefreshInterval());
        }
    }

    private void cancelAutoRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(103);
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so the queued delayed message does
     * not keep a strong reference to the activity.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<VideoTopicListActivity> activityRef;

        public RefreshHandler(VideoTopicListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            VideoTopicListActivity activity = activityRef.get();
            switch (msg.what) {
                case 103:
                    // 自动刷新，列表滚动中时跳过
                    if(!activity.scrolling){
                        // Clearing lastRefreshTime makes refreshTopics see the data as expired, so
                        // it reloads and returns to the top. refreshTopics then schedules the next
                        // message itself.
                        removeMessages(103);
                        activity.lastRefreshTime = 0;
                        activity.refreshTopics();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs only on scroll state changes, not on every scrolled pixel.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Image loading is paused during a fling and resumed for both dragging and idle.
            if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                SdkFacade.getImageLoader().pause();
            }else{
                SdkFacade.getImageLoader().resume();
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            /** 最后一个可见位置 */
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Requests the next page when the last visible position falls within the final ten
            // items. Example: with 25 items, position 16 is greater than 15, so loading starts.
            // With fewer than ten items, the check always passes.
            if (lastVisibleItem > totalItemCount - 10) {
                if (hasNextPage) {
                    listLoader.loadPage(true);
                }
            }

            // Any motion cancels the pending auto refresh, and coming to rest schedules a full new
            // interval.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                scrolling = false;
                scheduleAutoRefresh();
            }else {
               scrolling = true;
               cancelAutoRefresh();
            }
        }
    };
}
