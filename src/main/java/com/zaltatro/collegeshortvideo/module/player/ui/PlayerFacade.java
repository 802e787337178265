/*
 * Hosts the short-video player screen. The constructor registers two services and six presenters
 * and obtains the application-wide download controller. onCreate2 copies the launching intent's
 * extras into PlayerCache and PlayerSession, reports an entry statistic, acquires the
 * PlayerManager and registers a download listener, and onDestroy2 releases both. Download changes,
 * live-room events and opus deletion are translated into numbered events dispatched with Bundles,
 * and deletion requests (event 113) are handled here instead of being passed on.
 * setFromShortVideoList(true) must be called before onCreate2, or no data is loaded.
 */
package com.zaltatro.collegeshortvideo.module.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.presenter.LikeAnimPresenter;
import com.zaltatro.collegeshortvideo.module.player.presenter.LikeQueryPresenterImpl;
import com.zaltatro.collegeshortvideo.module.player.presenter.PlayerControlPresenter;
import com.zaltatro.collegeshortvideo.module.player.presenter.PlayerPresenter;
import com.zaltatro.collegeshortvideo.module.player.presenter.PlayerTopPresenter;
import com.zaltatro.collegeshortvideo.module.player.presenter.VideoInfoPresenter;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.service.PlayerDataService;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerSession;
import com.zaltatro.collegeshortvideo.module.player.service.PlayerSettingsService;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoDetailRequest;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayerFacade extends NetworkFacade {

    /**
     * Defaults to false, so loadPlayerData does nothing unless the setter ran before onCreate2 or
     * onNewIntent.
     */
    private boolean isFromShortVideoList;
    /**
     * Set only when the toast is actually shown, so each resume tries again until the network type
     * qualifies; after that the tip never repeats for this facade.
     */
    private boolean hasShownMobileTip = false;
    /**
     * Added in getFragment during onCreate2 and removed in registerNetworkReceiver during
     * onDestroy2, so it only fires while the screen exists.
     */
    private DownloadController.DownloadListener2 downloadListener = new DownloadController.DownloadListener2() {

        @Override
        public void onItemChanged(final DownloadItem item) {
            // Items that are null or have a task type other than 1 are ignored.
            if (item == null || item.getTaskType() != 1) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("jdoe", "PlayerFacade mProgressChangeListener else");
                }
                return;
            }
            // Compares this screen's activity with the current top activity; the result travels
            // with the item in event 8 so receivers can tell whether this screen is in front.
            boolean isTopLoginActivity = getActivity() == SdkFacade.getTopActivity();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_boolean", isTopLoginActivity);
            bundle.putParcelable("extra_key_object", item);
            dispatchEvent(8, bundle);
            // The task is removed only after dispatching, so receivers still see the item in its
            // final status 4.
            if (item.getStatus() == 4) {
                downloadManager.removeTask(item.getHash());
            }

        }


        @Override
        public void onItemRemoved(String hash) {

        }
    };
    private DownloadController downloadManager;

    /**
     * Services are provided before any presenter is added; the download controller comes from the
     * application context, not this activity.
     */
    public PlayerFacade(Activity activity) {
        super(activity);
        provideService(new PlayerSettingsService());
        provideService(PlayerDataService.getInstance());
        addPresenter(new PlayerPresenter(this));
        addPresenter(new LikeAnimPresenter(this));
        addPresenter(new VideoInfoPresenter(this));
        addPresenter(new LikeQueryPresenterImpl(this));
        addPresenter(new PlayerTopPresenter(this));
        addPresenter(new PlayerControlPresenter(this));
        downloadManager = DownloadController.getInstance(SdkFacade.getApplication());
    }

    /**
     * Reads the activity's current intent rather than the parameter, and passes replaceData true
     * to setOpusList where onCreate2 passes false.
     */
    protected void onNewIntent(Intent intent) {
        loadPlayerData(true);
    }

    @Override
    public void onCreate2() {
        // Data must be loaded before sendEnterStatistics, which reads the index and list that
        // loadPlayerData just stored.
        super.onCreate2();
        loadPlayerData(false);
        sendEnterStatistics();
        // Balanced by releaseRef in onDestroy2.
        PlayerManager.getInstance().acquire();
        getFragment();
    }


    @Override
    public void onResume2() {
        super.onResume2();
        if (!hasShownMobileTip) {
            showMobileNetworkTip();
        }
    }


    @Override
    public void onPause2() {
        super.onPause2();
    }

    /**
     * Registers the download listener; registerNetworkReceiver is the call that removes it again.
     */
    public void getFragment() {
        downloadManager.addListener(downloadListener);
    }

    public void registerNetworkReceiver() {
        downloadManager.removeListener(downloadListener);
    }


    /**
     * Receives LiveRoomEvent through the EventBus main-thread convention and forwards event 6 with
     * a boolean that is true only for status 1.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_key_boolean", event.status == 1);
        dispatchEvent(6, bundle);
    }

    /**
     * Unlike sendSlideExitStatistics it does not check for a missing PlayerCache. An index outside
     * the list (for example -1, or 5 in a list of 3) skips reporting. Otherwise two event names
     * are reported with the same video id and source value.
     */
    private void sendEnterStatistics() {
        PlayerCache cacheService = getService(PlayerCache.class);
        int position = cacheService.getCurrentIndex();
        int statisticsFrom = cacheService.getStatisticsFrom();
        ArrayList<OpusInfo> list = cacheService.getOpusList();
        if (position >= 0 && position < list.size()) {
            OpusInfo opusInfo = list.get(position);
            String videoId = opusInfo.getId();
            // The int source is turned into a string by concatenation, for example 6 becomes "6".
            StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_list_enter_play", videoId, "" + statisticsFrom);
            StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_list_enter_play2", videoId, "" + statisticsFrom);
        }
    }

    /**
     * Reports the current video id and source when the user leaves by sliding; a missing cache or
     * an out-of-range index reports nothing.
     */
    private void sendSlideExitStatistics() {
        PlayerCache cacheService = getService(PlayerCache.class);
        if (cacheService != null) {
            int position = cacheService.getCurrentIndex();
            int statisticsFrom = cacheService.getStatisticsFrom();
            ArrayList<OpusInfo> list = cacheService.getOpusList();
            if (position >= 0 && position < list.size()) {
                OpusInfo opusInfo = list.get(position);
                String videoId = opusInfo.getId();
                StatEvents.reportEventWithTwoValues(appContext, "fx3_short_video_slide_exit", videoId, "" + statisticsFrom);
            }
        }
    }

    private void showMobileNetworkTip() {
        int networkType = NetworkUtils.getNetworkTypeIndex(activity);
        // Any network type index other than 0 or -1 shows the mobile-data toast.
        if (networkType != 0 && networkType != -1) {
            hasShownMobileTip = true;
            ToastUtils.makeText(activity, "当前正使用移动网络播放,请注意流量使用情况");
        }
    }

    /**
     * Copies the launch extras into the cache and session services, each with a default when the
     * extra is absent: a missing key.from gives -1, which toStatisticFrom maps to 0; a missing
     * key.position gives 0; a missing key.page.index gives 1.
     */
    private void loadPlayerData(boolean replaceData) {
        Intent intent = activity.getIntent();

        if (isFromShortVideoList) {
            //获取视频列表
            List cacheItems = OpusHolder.getOpusList();
            int from = intent.getIntExtra("key.from", -1);
            int statisticsFrom = toStatisticFrom(from);
            int position = intent.getIntExtra("key.position", 0);
            int pageIndex = intent.getIntExtra("key.page.index", 1);
            String proviceCode = intent.getStringExtra("key.province.code");
            String cityCode = intent.getStringExtra("key.city.code");
            int userId = intent.getIntExtra("key.user.id", 0);
            String topicId = intent.getStringExtra("key.topic.code");
            double lon = intent.getDoubleExtra("key.lon", 0.0);
            double lat = intent.getDoubleExtra("key.lat", 0.0);
            String audioId = intent.getStringExtra("key.audio.id");
            String userAudioId = intent.getStringExtra("key.user.audio.id");
            int audioSortType = intent.getIntExtra("key.audio.sory.type", 0);
            int cid = intent.getIntExtra("key.sub.category.id", 0);
            String commentId = intent.getStringExtra("key.video.comment.id");
            String followVideoId = intent.getStringExtra("key.follow.video.id");
            boolean isCanUnlike = intent.getBooleanExtra("KEY_VIDEO_CAN_UNLIKE", false);

            Parcelable requestData = intent.getParcelableExtra("key.requestCurrentUser");

            PlayerCache cacheService = getService(PlayerCache.class);
            if (cacheService != null) {
                cacheService.setIntent(intent);
                cacheService.setOpusList(cacheItems, replaceData);
                cacheService.setFrom(from);
                cacheService.setRequestData(requestData);
                cacheService.setFollowVideoId(followVideoId);
                cacheService.setStatisticsFrom(statisticsFrom);
                cacheService.setCurrentIndex(position);
                cacheService.setPageIndex(pageIndex);
                cacheService.setUserId(userId);
                cacheService.setTopicId(topicId);
                cacheService.setInitialized(true);
                cacheService.setSubCategoryId(cid);
                // The comment id is stored together with the fixed value "1".
                cacheService.setCommentInfo("1", commentId);
                cacheService.setCanUnlike(isCanUnlike);

                // Source 100 also enables autoplay, besides mapping to statistic 1.
                if (from == 100) {
                    cacheService.setAutoPlay(true);
                }
                // With zero or one cached opus, the page and current index from the intent are
                // overridden to 0; for example position 4 with a one-item list becomes 0.
                if (cacheItems.size() <= 1) {
                    cacheService.setPageIndex(0);
                    cacheService.setCurrentIndex(0);
                }
                cacheService.setTimestamp(System.currentTimeMillis());
            }
            // Location and audio extras go to PlayerSession, apart from the cache; a missing
            // session service drops them.
            PlayerSession session = getService(PlayerSession.class);
            if (session != null) {
                session.setLongitude(lon);
                session.setLatitude(lat);
                session.setCityCode(cityCode);
                session.setProvinceCode(proviceCode);
                session.setAudioId(audioId);
                session.setUserAudioId(userAudioId);
                session.setAudioSortType(audioSortType);
            }
        }
    }

    /**
     * Maps a launch source to the value sent with statistics; unlisted sources give 0. For example
     * 102 and 103 both give 6, 116 gives 21, and the default -1 gives 0.
     */
    private int toStatisticFrom(int from) {
        int statisticFrom = 0;
        if (from == 100) {
            statisticFrom = 1;
        } else if (from == 101) {
            statisticFrom = 5;
        } else if (from == 107) {
            statisticFrom = 2;
        } else if (from == 108) {
            statisticFrom = 3;
        } else if (from == 106) {
            statisticFrom = 4;
        } else if (from == 105) {
            statisticFrom = 7;
        } else if (from == 102 || from == 103) {
            statisticFrom = 6;
        } else if (from == 112) {
            statisticFrom = 13;
        } else if (from == 113) {
            statisticFrom = 14;
        } else if (from == 110) {
            statisticFrom = 9;
        }
        else if (from == 115) {
            statisticFrom = 16;
        }
        else if (from == 119) {
            statisticFrom = 19;
        }
        else if (from == 120) {
            statisticFrom = 20;
        }
        else if (from == 116) {
            statisticFrom = 21;
        }
        return statisticFrom;
    }

    /**
     * The exit event 105 goes out with no data before the slide-exit statistic is reported.
     */
    public void onExitSlide() {
        dispatchEvent(105, null);
        sendSlideExitStatistics();
    }

    /**
     * The player reference is dropped and the idle players stopped and freed, before the download
     * listener is removed and the superclass tears down.
     */
    @Override
    public void onDestroy2() {
        // releaseRef balances the acquire made in onCreate2.
        PlayerManager.getInstance().releaseRef();
        PlayerManager.getInstance().releaseIdlePlayers();
        PlayerManager.getInstance().scheduleRelease();
        // Removes the download listener before the superclass tears down.
        registerNetworkReceiver();
        super.onDestroy2();
    }

    /**
     * Must be called before onCreate2 for that first loadPlayerData call to read the intent.
     */
    public void setFromShortVideoList(boolean isFromShortVideoList) {
        this.isFromShortVideoList = isFromShortVideoList;
    }

    public void onVideoReady() {

    }

    @Override
    public void onNetworkStateChanged(int networkState) {
        // Only state 257 triggers onVideoReady; every other state is ignored here.
        if (networkState == 257) {
            onVideoReady();
        }
    }

    @Override
    public void dispatchEvent(int event, Bundle data) {
        if (handleOpusDeleteEvent(event, data)) {
            return;
        }
        super.dispatchEvent(event, data);
    }

    private boolean handleOpusDeleteEvent(int event, Bundle data) {
        switch (event) {
            // Event 113 carries the opus JSON under extra_key_string and the video id under
            // extra_key_string2; it is always consumed, even when deleteOpus sends nothing.
            case 113:
                String opusDelJson = data.getString("extra_key_string");
                String videoId = data.getString("extra_key_string2");
                deleteOpus(opusDelJson, videoId);
                return true;
        }
        return false;
    }

    /**
     * A null JSON string sends no request. Otherwise only videoId is sent, and the JSON serves
     * only as that guard.
     */
    private void deleteOpus(final String opusDelJson, final String videoId) {
        if (opusDelJson != null) {
            VideoDetailRequest protocol = new VideoDetailRequest(appContext);
            protocol.requestVideoDetail(videoId, new HttpProtocol.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    // The deletion is announced through EventBus as UserEvent 9 before the local
                    // list changes.
                    EventBus.getDefault().post(new UserEvent(9, videoId));
                    PlayerCache cacheService = getService(PlayerCache.class);
                    // With no cache service, or when the deleted opus was the only one, the
                    // activity closes, since no video would remain to show.
                    if (cacheService == null || cacheService.getOpusList().size() == 1) {
                        activity.finish();
                    } else {
                        // Removes the opus from the cache, then sends event 108 with the current
                        // index as read after the removal, so the pager can redraw around it.
                        cacheService.removeOpusById(videoId);
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_key_int", cacheService.getCurrentIndex());
                        dispatchEvent(108, bundle);
                    }
                    // The success toast is shown on both the finishing and the staying path.
                    ToastUtils.makeText(activity, "删除成功啦~");
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.makeText(activity, R.string.aa_);
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    // Failures with an empty or null message show nothing.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.makeText(activity, errorMessage);
                    }
                }

            });


        }
    }


}
