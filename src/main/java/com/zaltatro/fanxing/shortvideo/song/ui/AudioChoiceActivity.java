/*
 * Lets the user pick a background song before recording a short video: a catalog grid header sits
 * above a pull-to-refresh list with a recommended-songs tab, paged by number, and a liked-songs
 * tab, paged by the last song's audio id. onCreate reads the intent extras, builds the views and
 * calls loadData, which fetches the catalog and the current tab's next page. Three HTTP callbacks
 * then feed onListLoaded, which merges each page into recommendList or likeList and the shared
 * songAdapter. Per-tab loading flags, cursors and hasMore flags are shared by the tab switcher,
 * scroll listener, refresh handler and callbacks, and a pull-to-refresh saves the old cursor so a
 * failed request can put it back. Like/unlike events from EventBus patch both cached lists, and a
 * connectivity receiver that is active only between onResume and onPause reloads data when the
 * network comes back.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.analytics.constant.BiEventIds;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.StatusViewHolder;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrRefreshHandler;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.download.AudioTopicManager;
import com.zaltatro.fanxing.shortvideo.song.download.SVMusicDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.model.SongSelection;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongInfoProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongListProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongPageProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongStatusProtocol;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.request.TopicAudiosProtocol;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen that hosts both song tabs and a search overlay. When the activity it waits on returns
 * RESULT_OK for REQUEST_AUDIO_RECORD_CONFIRM, it forwards that data as its own result and
 * finishes; back press reports RESULT_CANCELED.
 */
public class AudioChoiceActivity extends BaseUIActivity implements View.OnClickListener{

    /**
     * Cached recommend tab data. Page 1 replaces it, later pages are appended after
     * removeDuplicates, and SongSelection events rewrite its is_love values in place.
     */
    private List<AudioEntity> recommendList;//默认推荐列表
    /**
     * Cached liked songs. The first page (empty likeNextAudioId) replaces it, later pages append,
     * and an unlike event removes the matching entry.
     */
    private List<AudioEntity> likeList;//我喜欢的歌曲
    private int fromSource;

    /**
     * Created on the first confirmed song and then reused for later confirmations; onDestroy
     * unregisters its listeners.
     */
    private SVMusicDownloadHelper recordTask;
    /**
     * Set by a like event so that the next switch to the like tab reloads from the first page
     * instead of showing the cached likeList.
     */
    private boolean likeListChanged;//喜欢列表是否有变化
    /**
     * Last measured header height; the global layout listener resizes the placeholders only when
     * the measured height differs from this value.
     */
    private int headHeight;

    private GridView catalogGrid;
    private View searchHintView;
    private AudioCatalogAdapter catalogAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private ListView contentList;
    private AudioAdapter songAdapter;
    private StatusViewHolder statusView;
    private SearchContentDelegate searchDelegate;
    private SongSearchBar searchBar;
    private int thumbSize;
    /**
     * Passed on to the song adapter, the catalog adapter and the search delegate.
     */
    private int audioMode;//声音模式
    /**
     * Stays -1 when the intent carries no "cur_record_duration" extra; it is handed to the adapter
     * in initViews.
     */
    private long recordDuration;
    /**
     * Comes from the "KEY_EXTRA_TOPIC" extra or from requestTopicInfo, is mirrored into
     * AudioTopicManager and is passed to the recorder by startCamera. The adapter only receives
     * the value present when initViews runs.
     */
    private VideoTopicExtraInfoEntity topicEntity;//话题实体类
    /**
     * Copied into the followId of the song the user confirms in showRecordConfirm.
     */
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the EventBus subscription comes first so SongSelection events are
        // received, and initViews must run before loadData because the callbacks write to
        // songAdapter, statusView and catalogAdapter.
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        registerEventBus();
        setContentView(R.layout.kk);
        // Initial state for the connectivity receiver, which reloads only when the state differs
        // from this value.
        networkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        // getDimension returns a float, and the cast drops any fraction of a pixel.
        thumbSize = (int) getResources().getDimension(R.dimen.fa);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        recordDuration = getIntent().getLongExtra("cur_record_duration", -1);
        fromSource = getIntent().getIntExtra("KEY_EXTRA_FROM", 0);
        if(getIntent().hasExtra("KEY_EXTRA_VIDEOID")){
            videoId = getIntent().getStringExtra("KEY_EXTRA_VIDEOID");
        }
        // A song extra takes priority: when both song and topic extras are present, only the song
        // JSON is handled, and any topic comes from the topicId inside that JSON.
        if(getIntent().hasExtra("KEY_EXTRA_SONG")){
            handleIntentData(getIntent().getStringExtra("KEY_EXTRA_SONG"));
        }else if(getIntent().hasExtra("KEY_EXTRA_TOPIC")){
            topicEntity = getIntent().getParcelableExtra("KEY_EXTRA_TOPIC");
            AudioTopicManager.getInstance().setTopic(topicEntity);
        }
        if (DebugLog.debug) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                for (String str : bundle.keySet()) {
                }
            }
        }
        initViews();
        if (audioMode == 0) {
        }
        loadData();

        // Reported on every creation of the screen, including recreation after a configuration
        // change.
        StatEvents.reportEventWithTwoValues(this, "fx3_shortvideo_record_music_click", "", "");

        getTopBar().getTitleBar().setBackgroundResource(R.color.s7);
        getTopBar().getTopLeftImage().setBackgroundResource(R.drawable.tn);
        View statusBar = findViewById(R.id.ai);
        statusBar.setBackgroundResource(R.color.s7);
    }

    /**
     * Registration errors are caught and printed so the screen still opens; onDestroy unregisters
     * without a guard.
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络是否可用
     */
    private boolean networkAvailable;
    /**
     * Tracks whether networkReceiver is currently registered, so onResume never registers it twice
     * and onPause never unregisters it when it is not registered, which Android rejects with an
     * exception.
     */
    private boolean receiverRegistered;

    /**
     * 网络变化广播接收器
     */
    private BroadcastReceiver networkReceiver;

    /**
     * 注销网络广播
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 注册网络广播
     */
    private void registerNetworkReceiver() {
        // The receiver object is created once and reused across pause/resume cycles; only its
        // registration toggles.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean curNetworkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    // Only a change of state counts. The connectivity broadcast that Android
                    // delivers on registration is ignored when the state matches the stored value,
                    // and going offline just records false without reloading.
                    if (AudioChoiceActivity.this.networkAvailable != curNetworkState) {
                        AudioChoiceActivity.this.networkAvailable = curNetworkState;
                        if (AudioChoiceActivity.this.networkAvailable) {
                            if (audioMode == 0) {
                            }
                            loadData();
                        }
                    }
                }
            };
        }
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The download helper and playback state are shared singletons, so they are reset before
        // teardown, and the topic is cleared so a later screen does not inherit it.
        AudioDownloadHelper.getInstance().reset();
        super.onDestroy();
        if (songAdapter != null) {
            songAdapter.unregisterListeners();
        }
        if (recordTask != null) {
            recordTask.unregisterListeners();
        }
        AudioTopicManager.getInstance().setTopic(null);
        StatEvents.reportEventWithTwoValues(this, "fx3_shortvideo_music_back_btn_click", "", "");
        EventBus.getDefault().unregister(this);

    }

    /**
     * Accepts two JSON layouts. With "fromH5" true, the keys read are audioId, fileHash, topicId
     * and title; otherwise they are songHash, songId, topicName and topicId. Missing keys give "",
     * which the isEmpty checks filter out. If parsing throws, the values assigned before the
     * failure are still used. Example: {"fromH5":true,"audioId":"12"} gives songId "12" and an
     * empty hash and topic, so only requestSongInfo("", "12") runs.
     */
    private void handleIntentData(String content){
        if(!TextUtils.isEmpty(content)){
            String songHash = null;
            String songId = null;
            String topicName = null;
            String topicId = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                boolean isH5 = false;

                if(jsonObject.has("fromH5")){
                    isH5 = jsonObject.getBoolean("fromH5");
                }

                if(isH5){
                    // h5结构
                    songId = jsonObject.optString("audioId");
                    songHash = jsonObject.optString("fileHash");
                    topicId = jsonObject.optString("topicId");
                    topicName = jsonObject.optString("title");
                }else {
                    jsonObject.optString("songName");
                    songHash = jsonObject.optString("songHash");
                    songId = jsonObject.optString("songId");
                    topicName = jsonObject.optString("topicName");
                    topicId = jsonObject.optString("topicId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(topicId)) {
                requestTopicInfo(topicId, topicName);
            }
            if (!TextUtils.isEmpty(songHash) || !TextUtils.isEmpty(songId)) {
                requestSongInfo(songHash, songId);
            }
        }
    }

    /**
     * 用歌曲id或hash请求歌曲详情
     *
     * @param songHash
     * @param audioId
     */
    private void requestSongInfo(String songHash, String audioId) {
        // The id goes first and the hash second, the reverse of this method's parameters. Network
        // errors and failures are only logged, and only a non-null entity opens the confirm
        // dialog.
        new SongInfoProtocol(this).loadInfo(audioId, songHash, new HttpProtocol.TypedObjectCallback<AudioEntity>() {

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                FxLogger.debug("AudioChoiceActivity", "errorCode,errorMessage=" + errorMessage + "," + errorCode);
            }

            @Override
            public void onObject(AudioEntity result) {
                if (result != null) {
                    showRecordConfirm(result);

                }
            }
        });
    }


    /**
     * 请求话题下的音乐，话题没有关联音乐时记录该话题
     *
     * @param topicId
     * @param topicName
     */
    private void requestTopicInfo(final String topicId, final String topicName) {
        // A topic with no linked songs is stored as a new entity built from the given id and name.
        // A topic that has songs clears the stored topic to null. Network errors and failures
        // leave the previous topic unchanged.
        new TopicAudiosProtocol(this).loadAudios(topicId, new HttpProtocol.TypedListCallback<TopicEntity.AudioInfo>() {

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onItems(List<TopicEntity.AudioInfo> result) {
                if (result == null || result.isEmpty()) {
                    topicEntity = new VideoTopicExtraInfoEntity(topicId, topicName, "", 0, null);
                } else {
                    topicEntity = null;
                }
                AudioTopicManager.getInstance().setTopic(topicEntity);
            }
        });
    }

    /**
     * 根据服务器返回结果，弹出提示框
     *
     * @param songEntity
     */
    private void showRecordConfirm(final AudioEntity songEntity) {
        if (songEntity != null) {
            // The title falls back to an empty name when audio_name is empty. The positive button
            // keeps the dialog open and shows a toast when there is no network.
            DialogUtils.showOkCancelDialog(this, "用《" + (TextUtils.isEmpty(songEntity.audio_name) ? "" : songEntity.audio_name) + "》拍短视频？", "开始拍摄", "取消", new DialogUtils.DialogButtonListener() {

                @Override
                public void onPositiveClick(DialogInterface dialogInterface) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.makeTextWithGravity(getActivity(), "请检查网络连接~", Gravity.CENTER);
                    } else {
                        dialogInterface.dismiss();
                        // The followId is set before downloading, so the download task receives
                        // the video id.
                        songEntity.followId=videoId;
                        // A reused task still carries the entity it was built with, but the entity
                        // passed to downloadAudio is the one just confirmed. Listeners are
                        // registered again on every confirmation.
                        if (recordTask == null) {
                            recordTask = new SVMusicDownloadHelper(AudioChoiceActivity.this, songEntity, true, true);
                        }
                        recordTask.registerListeners();
                        recordTask.downloadAudio(songEntity, null, false, true);
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }

    @Override
    protected void onResume() {
        // Resuming restores the adapter's playing item and starts listening for connectivity
        // again.
        super.onResume();
        if (songAdapter != null) {
            songAdapter.restorePlayingAudio();
        }
        if (searchDelegate != null) {
            searchDelegate.onResume();
        }
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        // Pausing stops preview playback and the connectivity receiver, so reloads on reconnect
        // happen only while the screen is in the foreground.
        super.onPause();
        if (songAdapter != null) {
            songAdapter.pausePlayback();
        }
        if (searchDelegate != null) {
            searchDelegate.onPause();
        }
        unregisterNetworkReceiver();
    }

    @Override
    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
        // The keyboard is hidden only on frames whose absolute offset falls strictly between 0.5
        // and 0.6. For example, 0.55 or -0.55 hides it, while 0.5 or 0.7 does not.
        float offset = Math.abs(positionOffset);
        if (offset > 0.5f && offset < 0.6f) {
            AndroidUtils.hideKeyboardForFocus(getActivity());
        }
    }

    /**
     * Binds the recommend and like tab views inside the list header and paints the selection. The
     * constructor runs inside initViews before songAdapter exists, which is why selectTab checks
     * the adapter for null.
     */
    private class TabSwitcher {
        private Context context;
        private FrameLayout recommendTab;
        private TextView recommendLabel;
        private View recommendIndicator;

        private FrameLayout likeTab;
        private TextView likeLabel;
        private View likeIndicator;

        public TabSwitcher(Context context, View parentView) {
            this.context = context;
            recommendTab = (FrameLayout) parentView.findViewById(R.id.ajy);
            recommendLabel = (TextView) parentView.findViewById(R.id.ajz);
            recommendIndicator = parentView.findViewById(R.id.ak0);

            likeTab = (FrameLayout) parentView.findViewById(R.id.ak1);
            likeLabel = (TextView) parentView.findViewById(R.id.ak2);
            likeIndicator = parentView.findViewById(R.id.ak3);

            recommendTab.setOnClickListener(clickListener);
            likeTab.setOnClickListener(clickListener);

            selectTab(0);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing. Each switch first
                // resets downloads and playback through selectTab.
                switch (v.getId()) {
                    case R.id.ajy:
                        if (currentTab != TAB_RECOMMEND) {
                            BiController.getInstance().trackSync(new ItemStatEvent(AudioChoiceActivity.this, BiEventIds.AUDIO_TAB_RECOMMEND_CLICK));
                            selectTab(TAB_RECOMMEND);
                            // An empty cached recommend list triggers a fresh page 1 request.
                            // recommendLoading is set directly here, bypassing the guard in
                            // loadNextPage, so this request is sent even if another one is already
                            // in flight.
                            if (recommendList == null || recommendList.size() <= 0) {
                                songAdapter.clear();
                                //推荐歌曲
                                recommendPage = 1;
                                recommendHasMore = true;
                                recommendLoading = true;
                                if (DebugLog.debug) {
                                    DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser recommend list page:" + recommendPage);
                                }
                                new SongPageProtocol(AudioChoiceActivity.this).loadPage(true, recommendPage, recommendCallback);
                            } else {
                                if (DebugLog.debug) {
                                    DebugLog.debugTag("AudioChoiceActivity", "has recommend list size():" + recommendList.size());
                                }
                                stopRefresh();
                                recommendLoading = false;
                                songAdapter.setData(recommendList);
                                statusView.showContent();
                            }
                        }
                        break;
                    case R.id.ak1:
                        if (currentTab != TAB_LIKE) {
                            BiController.getInstance().trackSync(new ItemStatEvent(AudioChoiceActivity.this, BiEventIds.AUDIO_TAB_LIKE_CLICK));
                            selectTab(TAB_LIKE);
                            // The like list reloads when a like event marked it changed or when
                            // nothing is cached. Only the changed case resets the cursor to the
                            // first page; an empty list with an unchanged flag keeps its current
                            // cursor.
                            if (likeListChanged || likeList == null || likeList.size() <= 0) {
                                if (DebugLog.debug) {
                                    DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser like list mNextReqLikeAudioId:" + likeNextAudioId);
                                }

                                if (likeListChanged) {
                                    likeNextAudioId = "";
                                    likeListReset = true;
                                }
                                //我喜欢的歌曲
                                songAdapter.clear();
                                likeHasMore = true;
                                likeLoading = true;
                                statusView.showLoading();
                                new SongStatusProtocol(context).loadStatus(likeNextAudioId, likeCallback);
                                // The flag is cleared as soon as the request is sent, not when it
                                // succeeds, so a failed reload is not retried automatically on the
                                // next tab switch.
                                likeListChanged = false;
                            } else {
                                if (DebugLog.debug) {
                                    DebugLog.debugTag("AudioChoiceActivity", "has like list size():" + likeList.size());
                                }
                                stopRefresh();
                                likeLoading = false;
                                songAdapter.setData(likeList);
                                statusView.showContent();
                            }
                        }
                        break;
                }

            }
        };

        /**
         * Each call stops any pending download and preview, recolors both labels and indicators,
         * and tells the adapter a source type: 3 for recommend, 4 for like, 6 for TAB_SECOND.
         * TAB_SECOND leaves both visible tabs unselected.
         */
        private void selectTab(int index) {
            AudioDownloadHelper.getInstance().reset();
            AudioPlayer.getInstance().stop();
            if (index == TAB_RECOMMEND) {
                currentTab = TAB_RECOMMEND;

                recommendLabel.setTextColor(context.getResources().getColor(R.color.s3));
                recommendIndicator.setBackgroundResource(R.drawable.ay);

                likeLabel.setTextColor(context.getResources().getColor(R.color.s4));
                likeIndicator.setBackgroundResource(R.color.p1);
                if (songAdapter != null) {
                    songAdapter.setFromType(3);
                }
            } else if (index == TAB_LIKE) {
                currentTab = TAB_LIKE;

                recommendLabel.setTextColor(context.getResources().getColor(R.color.s4));
                recommendIndicator.setBackgroundResource(R.color.p1);

                likeLabel.setTextColor(context.getResources().getColor(R.color.s3));
                likeIndicator.setBackgroundResource(R.drawable.ay);
                if (songAdapter != null) {
                    songAdapter.setFromType(4);
                }
            } else if (index == TAB_SECOND) {
                currentTab = TAB_SECOND;

                recommendLabel.setTextColor(context.getResources().getColor(R.color.s4));
                recommendIndicator.setBackgroundResource(R.color.p1);

                likeLabel.setTextColor(context.getResources().getColor(R.color.s4));
                likeIndicator.setBackgroundResource(R.color.p1);
                if (songAdapter != null) {
                    songAdapter.setFromType(6);
                }
            }
        }

    }

    private void initViews() {
        searchHintView = findViewById(R.id.ajs);
        // The header is built before the list exists, so the tab switcher can bind to it, and it
        // is added to the list afterwards.
        View headView = createHeadView();
        new TabSwitcher(this, headView);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.y3);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setHorizontalMoveDisabled(true);
        refreshLayout.setPtrHandler(new PtrRefreshHandler() {

            @Override
            public void onReset() {
                super.onReset();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                BiController.getInstance().trackSync(new ItemStatEvent(AudioChoiceActivity.this, BiEventIds.AUDIO_LIST_PULL_REFRESH));
                switch (currentTab) {
                    case TAB_RECOMMEND:
                        savedPage = recommendPage;
                        recommendPage = 1;
                        break;
                    case TAB_LIKE:
                        pendingNextAudioId = likeNextAudioId;
                        likeNextAudioId = "";
                        break;
                }
                loadData();
            }
        });
        contentList = (ListView) findViewById(R.id.ajt);
        contentList.addHeaderView(headView);
        songAdapter = new AudioAdapter(getActivity(), audioMode);
        songAdapter.setRecordDuration(recordDuration);
        songAdapter.setTopicEntity(topicEntity);
        songAdapter.setListView(contentList);
        contentList.setAdapter(songAdapter);
        // Load-more fires when the last child's bottom exactly meets the list's bottom and the
        // last adapter position is visible. The top branch only logs. Because the top check runs
        // first, load-more can start only once the first item has scrolled out of view.
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*检测是否滚动到顶部*/
                if (firstVisibleItem == 0) {
                    /*获取第一个子视图*/
                    View firstVisibleItemView = contentList.getChildAt(0);
                    if (firstVisibleItemView != null) {
                        /*判断第一个子视图是否与包含它的容器顶部的顶部对齐*/
                        if (firstVisibleItemView.getTop() == 0) {
                            if (DebugLog.debug) {
                                DebugLog.debugTag("AudioChoiceActivity", "##### 滚动到顶部 #####");
                            }
                        }
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    /*获取最后一个子视图*/
                    View lastVisibleItemView = contentList.getChildAt(contentList.getChildCount() - 1);
                    if (lastVisibleItemView != null) {
                        if (lastVisibleItemView.getBottom() == contentList.getHeight()) {
                            /*判断最后一个子视图是否与包含它的容器底部的底部对齐*/
                            if (DebugLog.debug) {
                                DebugLog.debugTag("AudioChoiceActivity", "##### 滚动到底部 ######");
                            }
                            BiController.getInstance().trackSync(new ItemStatEvent(AudioChoiceActivity.this, BiEventIds.AUDIO_LIST_LOAD_MORE));
                            // onScroll can fire many times at the bottom; the per-tab loading flag
                            // in loadNextPage keeps this to a single request, although the stat
                            // event is tracked on every call.
                            if (currentTab == TAB_RECOMMEND && recommendHasMore) {
                                loadNextPage();
                            } else if (currentTab == TAB_LIKE && likeHasMore) {
                                loadNextPage();
                            }

                        }
                    }
                }
            }
        });
        statusView = new StatusViewHolder(this);
        statusView.attach(getContentView(), null);
        statusView.setEmptyIconRes(R.drawable.a_8);
        // Retry from the empty, error or refresh placeholder restarts the current tab from its
        // first page, clears the list and requests again.
        statusView.setPlaceholderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentTab) {
                    case TAB_RECOMMEND:
                        recommendPage = 1;
                        recommendHasMore = true;
                        break;
                    case TAB_LIKE:
                        likeNextAudioId = "";
                        likeHasMore = true;
                        break;
                }
                songAdapter.clear();
                loadNextPage();
            }
        });
        // The search bar and delegate are created only once, even if initViews runs again.
        if (searchBar == null) {
            searchBar = new SongSearchBar(this, findViewById(R.id.ajo));
        }
        if (searchDelegate == null) {
            searchDelegate = new SearchContentDelegate(this, findViewById(R.id.aju), searchBar, audioMode);
        }
        searchBar.setFocusListener(new SongSearchBar.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Focus swaps the hint view for the search overlay and back again.
                if (hasFocus) {
                    searchHintView.setVisibility(View.GONE);
                    searchDelegate.show();
                } else {
                    searchHintView.setVisibility(View.VISIBLE);
                    searchDelegate.hide();
                }
            }
        });
        searchBar.setQueryListener(new SongSearchBar.SearchListener() {

            @Override
            public void onSearch(String query) {
                // Empty queries are not searched, but the keyboard is hidden in either case.
                if (!TextUtils.isEmpty(query)) {
                    searchDelegate.search(query, true);
                }
                AndroidUtils.hideKeyboardForFocus(AudioChoiceActivity.this);
            }

            @Override
            public void onQueryTextChanged(String text) {
                // Typing shows search results, and clearing the text shows the history.
                if (!TextUtils.isEmpty(text)) {
                    searchDelegate.showResult();
                } else {
                    searchDelegate.showHistory();
                }
            }
        });
    }

    private View createHeadView() {
        // The layout is inflated without a parent, so the list's addHeaderView supplies its layout
        // params later.
        final View headView = getLayoutInflater().inflate(R.layout.kl, null);
        catalogGrid = (GridView) headView.findViewById(R.id.ajx);
        catalogAdapter = new AudioCatalogAdapter(getActivity(), audioMode);
        catalogGrid.setAdapter(catalogAdapter);
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = headView.getHeight();
                // contentList is read here but assigned in initViews after this method returns;
                // that is fine because layout passes happen only after initViews completes.
                int listHeight = contentList.getHeight();
                // The loading and empty placeholders are sized to cover the list area below the
                // header. Example: a list 1200 px tall with a 400 px header gives placeholders 800
                // px tall with a 400 px top margin. The local refreshLayout here is a different
                // view from the field of the same name.
                if (height != headHeight) {
                    //“加载中”的下限
                    View loadingLayout = findViewById(R.id.y9);
                    //“没有数据”的下限
                    View refreshLayout = findViewById(R.id.qq);
                    if (loadingLayout != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
                        layoutParams.height = listHeight - height;
                        layoutParams.topMargin = height;
                    }
                    if (refreshLayout != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
                        layoutParams.height = listHeight - height;
                        layoutParams.topMargin = height;
                    }
                    headHeight = height;
                }
            }
        });
        return headView;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 收到此消息，更新歌曲的喜欢状态
     *
     * @param event
     */
    public void onEventMainThread(SongSelection event){
        if(event != null){
            if(event.isLike){
                likeListChanged = true;
            }else if(likeList != null && likeList.size() > 0){
                //清除列表我喜欢的歌曲
                for(AudioEntity likeSong : likeList){
                    if(TextUtils.equals(event.audioId, likeSong.audio_id) && event.audioSource == likeSong.audio_source){
                        likeList.remove(likeSong);
                        if(currentTab == TAB_LIKE){
                            songAdapter.setData(likeList);
                            if(likeList.size() == 0){
                                statusView.showEmptyState();
                            }
                        }
                        break;
                    }
                }
            }
            //更新推荐列表
            if(recommendList != null && recommendList.size() > 0){
                for(AudioEntity recommendSong : recommendList){
                    if(TextUtils.equals(event.audioId, recommendSong.audio_id) && event.audioSource == recommendSong.audio_source){
                        recommendSong.is_love = event.isLike ? 1 : 0;
                        if(currentTab == TAB_RECOMMEND){
                            songAdapter.setData(recommendList);
                        }
                        break;
                    }
                }
            }
        }
    }

    private final int TAB_RECOMMEND = 0;//推荐
    private final int TAB_LIKE = 1;//我喜欢的歌
    private final int TAB_SECOND = 2;
    /**
     * Callbacks compare against this value, so a response that arrives after the user has switched
     * tabs is dropped instead of being drawn into the other tab's list.
     */
    private int currentTab = TAB_RECOMMEND;//当前选中的Tab
    private boolean recommendLoading = false;//推荐歌曲是否加载中
    private boolean likeLoading = false;//我喜欢的歌曲是否加载中
    private int recommendPage = 1;//推荐默认页码
    /**
     * -1 means no cursor is saved; it is set only by a pull-to-refresh on the recommend tab.
     */
    private int savedPage = -1;//保存的上一个页码
    private boolean recommendHasMore = true;//推荐是否还有更多歌曲
    private boolean likeHasMore = true;//我喜欢的歌曲是否还有更多歌曲
    /**
     * "" means the first page; after each successful like page it becomes the audio_id of the last
     * song in likeList.
     */
    private String likeNextAudioId = "";//我喜欢上拉的下一页id
    /**
     * Holds the cursor that was in use before a like-tab pull-to-refresh; failure callbacks
     * restore it and a successful load clears it.
     */
    private String pendingNextAudioId = "";//等待重置的下一页id
    /**
     * Set when a changed like list is reloaded from the start and cleared after the next like page
     * loads.
     */
    private boolean likeListReset;//是否重新加载过喜爱列表的第一页（即忽略喜爱列表曾加载到的页面）

    private void loadData() {
        // The catalog request starts with the flag false; catalogCallback decides whether a
        // follow-up with true is needed.
        new SongListProtocol(getApplicationContext()).loadSongs(false, catalogCallback);
        loadNextPage();
    }

    /**
     * The catalog grid normally has 4 columns and shows at most two rows, which is 8 items.
     */
    private int defaultColumns = 0x04;

    /**
     * 加载当前Tab下一页的数据
     */
    private void loadNextPage() {
        // Each tab's loading flag allows only one request per tab at a time. Every callback path
        // clears the flag again, whichever tab is current.
        switch (currentTab) {
            case TAB_RECOMMEND:
                if (!recommendLoading) {
                    recommendLoading = true;
                    if (DebugLog.debug) {
                        DebugLog.debugTag("AudioChoiceActivity", "init requestCurrentUser recommend list page:" + recommendPage);
                    }
                    new SongPageProtocol(this).loadPage(true, recommendPage, recommendCallback);
                }
                break;
            case TAB_LIKE:
                if (!likeLoading) {
                    likeLoading = true;
                    if (DebugLog.debug) {
                        DebugLog.debugTag("AudioChoiceActivity", "init requestCurrentUser like list page:" + likeNextAudioId);
                    }
                    new SongStatusProtocol(this).loadStatus(likeNextAudioId, likeCallback);
                }
                break;
        }
    }

    /**
     * Called on every callback path so the pull-to-refresh header collapses after success, failure
     * or a network error.
     */
    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * 请求音乐栏目列表
     */
    HttpProtocol.TypedListCallback<AudioCatalog> catalogCallback = new HttpProtocol.TypedListCallback<AudioCatalog>() {

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser tag list fail:" + errorCode + "|errorMessage:" + errorMessage + "|isFromCache:" + isFromCache());
            }
            if(isFromCache()){
                SongListProtocol songListProtocol = new SongListProtocol(getApplicationContext());
                songListProtocol.loadSongs(true, catalogCallback);
            }else{
                if (catalogAdapter.getDataList() == null || catalogAdapter.getDataList().size() == 0) {
                    catalogGrid.setVisibility(View.GONE);
                } else {
                    catalogGrid.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onItems(List<AudioCatalog> result) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser tag list success isFromCache:" + isFromCache());
            }
            if(isFromCache()){
                SongListProtocol songListProtocol = new SongListProtocol(getApplicationContext());
                songListProtocol.loadSongs(true, catalogCallback);

            }
            if (result != null && result.size() > 0) {
                if(DebugLog.debug){
                    DebugLog.debugTag("AudioChoiceActivity", "tag list size():" + result.size());
                }
                // Exactly five catalogs fill one row of 5 columns. Any other count uses 4 columns
                // capped at 8 items. Example: 11 catalogs show the first 8 in a 4x2 grid, and 3
                // catalogs fill three cells of a 4-column row.
                int count = defaultColumns;
                if (result.size() == 0x05) {
                    if (result.size() > 10) {
                        catalogAdapter.setData(result.subList(0, 10));
                    } else {
                        catalogAdapter.setData(result);
                    }
                    count = 0x05;
                } else {
                    if (result.size() > (defaultColumns * 2)) {
                        catalogAdapter.setData(result.subList(0, (defaultColumns * 2)));
                    } else {
                        catalogAdapter.setData(result);
                    }
                }
                catalogGrid.setNumColumns(count);
                catalogGrid.setVisibility(View.VISIBLE);
            } else {
                if (catalogAdapter.getDataList() == null || catalogAdapter.getDataList().size() == 0) {
                    catalogGrid.setVisibility(View.GONE);
                } else {
                    catalogGrid.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    /**
     * 请求推荐音乐列表
     */
    HttpProtocol.TypedListCallback<AudioEntity> recommendCallback = new HttpProtocol.TypedListCallback<AudioEntity>() {

        @Override
        public void onNetworkError() {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser recommend list onNetworkError");
            }
            stopRefresh();
            recommendLoading = false;
            if (currentTab == TAB_RECOMMEND) {
                if (recommendPage == 1 && (recommendList == null || recommendList.size() == 0)) {
                    statusView.showRefreshState();
                }
                ToastUtils.makeText(getActivity(), "网络异常，请稍后重试");
                if (savedPage > -1) {
                    recommendPage = savedPage;
                    savedPage = -1;
                }
            }
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser recommend list fail:" + errorCode + "|errorMessage:" + errorMessage);
            }
            stopRefresh();
            recommendLoading = false;
            if (currentTab == TAB_RECOMMEND) {
                if (recommendPage == 1 && (recommendList == null || recommendList.size() == 0)) {
                    statusView.showErrorState();
                }
                ToastUtils.makeText(getActivity(), "网络异常，请稍后重试");
                if (savedPage > -1) {
                    recommendPage = savedPage;
                    savedPage = -1;
                }
            }
        }

        @Override
        public void onItems(List<AudioEntity> result) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser recommend list success");
            }
            stopRefresh();
            recommendLoading = false;
            // A result that arrives while the like tab is shown is discarded; recommendList is not
            // touched, so returning to the tab refetches when the list is still empty.
            if (currentTab == TAB_RECOMMEND) {
                onListLoaded(result, TAB_RECOMMEND);
            }
        }
    };

    /**
     * 请求我喜欢的音乐列表
     */
    HttpProtocol.TypedListCallback<AudioEntity> likeCallback = new HttpProtocol.TypedListCallback<AudioEntity>() {

        @Override
        public void onNetworkError() {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser like list onNetworkError");
            }
            stopRefresh();
            likeLoading = false;
            if (currentTab == TAB_LIKE) {
                if (TextUtils.isEmpty(likeNextAudioId) && (likeList == null || likeList.size() == 0)) {
                    statusView.showRefreshState();
                }
                ToastUtils.makeText(getActivity(), "网络异常，请稍后重试");
                if (!TextUtils.isEmpty(pendingNextAudioId)) {
                    likeNextAudioId = pendingNextAudioId;
                    pendingNextAudioId = "";
                }
            }
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser like list fail:" + errorCode + "|errorMessage:" + errorMessage);
            }
            stopRefresh();
            likeLoading = false;
            if (currentTab == TAB_LIKE) {
                if (likeList == null || likeList.size() == 0) {
                    statusView.showErrorState();
                }
                ToastUtils.makeText(getActivity(), "网络异常，请稍后重试");
                if (!TextUtils.isEmpty(pendingNextAudioId)) {
                    likeNextAudioId = pendingNextAudioId;
                    pendingNextAudioId = "";
                }
            }
        }

        @Override
        public void onItems(List<AudioEntity> result) {
            if(DebugLog.debug){
                DebugLog.debugTag("AudioChoiceActivity", "requestCurrentUser like list success");
            }
            stopRefresh();
            likeLoading = false;
            if (currentTab == TAB_LIKE) {
                onListLoaded(result, TAB_LIKE);
            }
        }
    };

    /**
     * Merges a page into the tab's list and adapter. Songs are transformed first; the first page
     * replaces the cached list and clears the adapter, and later pages lose duplicates before
     * being appended. Only the surviving new songs are added to the adapter, so a page made
     * entirely of duplicates adds nothing yet still advances the cursor.
     */
    private void onListLoaded(List<AudioEntity> result, int tabType) {
        if (result != null && result.size() > 0) {
            /*推荐歌曲*/
            if (tabType == TAB_RECOMMEND) {
                if(DebugLog.debug){
                    DebugLog.debugTag("AudioChoiceActivity", "recommend list size():" + result.size());
                }
                for (AudioEntity audio : result) {
                    audio.transform();
                }
                if (recommendPage == 1) {
                    recommendList = result;
                    songAdapter.clear();
                } else {
                    removeDuplicates(result, tabType);
                    if (result.size() > 0) {
                        recommendList.addAll(result);
                    }
                }
                // Advancing only on a non-empty page means an empty page leaves recommendPage
                // unchanged and ends paging through the hasMore flag.
                recommendPage++;
                savedPage = -1;
                recommendHasMore = true;
                /*我喜欢的歌曲*/
            } else if (tabType == TAB_LIKE) {
                if(DebugLog.debug){
                    DebugLog.debugTag("AudioChoiceActivity", "like list size():" + result.size());
                }
                for (AudioEntity audio : result) {
                    audio.transform();
                }
                if (likeList == null || TextUtils.isEmpty(likeNextAudioId)) {
                    likeList = result;
                    songAdapter.clear();
                } else {
                    removeDuplicates(result, tabType);
                    if (result.size() > 0) {
                        likeList.addAll(result);
                    }
                }
                likeListReset = false;
                pendingNextAudioId = "";
                // The cursor is taken from the whole merged list, not from this page. Example:
                // likeList [a,b,c] has cursor "c"; the next page [c,d] loses c, the list becomes
                // [a,b,c,d] and the cursor becomes "d".
                likeNextAudioId = likeList.get(likeList.size() - 1).audio_id;
                likeHasMore = true;
            }
            statusView.showContent();
            if (result.size() > 0) {
                songAdapter.addData(result);
            }
        } else {
            // An empty or null page means the end of data. With nothing loaded yet, the empty
            // state is shown; otherwise the current content stays and only hasMore is cleared,
            // which stops further load-more requests.
            if (tabType == TAB_RECOMMEND && recommendPage == 1 && (recommendList == null || recommendList.size() == 0)) {
                recommendHasMore = false;
                statusView.showEmptyState();
            } else if (tabType == TAB_LIKE && TextUtils.isEmpty(likeNextAudioId) && (likeList == null || likeList.size() == 0)) {
                likeHasMore = false;
                statusView.showEmptyState();
            } else if (tabType == TAB_RECOMMEND) {
                recommendHasMore = false;
            } else if (tabType == TAB_LIKE) {
                likeHasMore = false;
            }
        }
    }

    /**
     * Removes, in place through the iterator, every incoming song whose audio_id already exists in
     * the list for the given tab. Matching is by id only, ignoring audio_source. Cost is incoming
     * size times cached size. With an empty or null cached list, nothing is removed.
     */
    private void removeDuplicates(List<AudioEntity> list, int mode) {
        Iterator<AudioEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            AudioEntity tmp = iterator.next();
            boolean exist = false;
            if (mode == TAB_RECOMMEND && recommendList != null && recommendList.size() > 0) {
                for (AudioEntity audio : recommendList) {
                    if (TextUtils.equals(audio.audio_id, tmp.audio_id)) {
                        iterator.remove();
                        exist = true;
                        break;
                    }
                }
            }
            if (mode == TAB_LIKE && likeList != null && likeList.size() > 0) {
                if (!exist) {
                    for (AudioEntity audio : likeList) {
                        if (TextUtils.equals(audio.audio_id, tmp.audio_id)) {
                            iterator.remove();
                            exist = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result falls through to the base handling only.
        if (requestCode == REQUEST_AUDIO_RECORD_CONFIRM && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * 直接进入拍摄界面
     */
    private void startCamera(View v) {
        // The current topic, possibly null, is passed to the recorder, and the click is reported
        // using the clicked view's context.
        Context ctx = getActivity();
        FxShortVideoRecorderActivity.startWithAudioTopic(ctx, topicEntity, null);
        StatEvents.reportEventWithTwoValues(v.getContext(), "fx3_shortvideo_direct_record_click", "", "");
    }

    private static final int REQUEST_AUDIO_RECORD_CONFIRM = 1001;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ak4:
                // The checks run in order and short-circuit: the click throttle first, then the
                // loading listener check, then the camera and microphone permissions, so
                // permission prompts appear only if the earlier checks pass. Preview playback
                // stops before the recorder opens.
                if (ClickDelayHelper.allowClick()
                        && PermissionUtils.checkLoadingListener(getActivity(), new ClientKeys.Placeholder() {
                }) && PermissionUtils.checkCameraAndMicPermission((Context) getActivity())) {//直接进入拍摄界面
                    AudioPlayer.getInstance().stop();
                    startCamera(v);
                }
                break;
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Volume keys always adjust the music stream with the system volume UI and consume the
        // event. Without an AudioManager, every key goes to the base handler.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return super.handleKeyEvent(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: //增加音量
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("AudioChoiceActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: //减低音量
                FxLogger.debug("AudioChoiceActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            // Escape falls through to the back handling. A key-down while the search field has
            // focus clears the text and focus and is consumed; any other case falls through to the
            // base handler.
            case KeyEvent.KEYCODE_ESCAPE:

            case KeyEvent.KEYCODE_BACK:
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && searchBar != null && searchBar.isEditFocused()) {
                    searchBar.clearTextAndFocus();
                    return true;
                }
            default:
                return super.handleKeyEvent(keyCode, event);

        }
    }

    @Override
    protected String getPageName() {
        // Returns a fixed page name for this screen.
        return "选择音乐";
    }
}
