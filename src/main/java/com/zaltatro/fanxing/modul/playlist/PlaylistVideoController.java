/*
 * Auto-plays a muted preview of one list item through the player taken from SinglePlayerManager.
 * Scroll, focus, network and lifecycle callbacks call scheduleAutoPlay, whose delayed task asks
 * the PlaylistProvider for candidates, picks one in pickNextItem and hands it to playItem, which
 * plays a video source directly or goes through requestStreamAddr for a live room. Player events
 * arrive through the EventBus and drive onPlaybackStarted, onRendered and handlePlayError, which
 * retries, switches stream source or moves to another candidate. The stopped, pendingPlay, paused
 * and suspended flags gate each step, and release undoes the EventBus and broadcast registrations.
 */
package com.zaltatro.fanxing.modul.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.common.player.liveplayer.VideoView;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.fanxing.common.streamservice.StreamAddrProtocol;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.event.PlayEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.core.player.SinglePlayerManager;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class PlaylistVideoController {
    /**
     * True until playSource starts a source, and set again by stopPlayback; scheduleAutoPlay only
     * posts while it is true, and handlePlayError ignores events while it is true.
     */
    private boolean           stopped = true;
    private PlayerWrapper     player;
    /**
     * Created lazily on the main looper by scheduleAutoPlay; until then the retry and error
     * timeouts are skipped because both check it for null.
     */
    private Handler           handler;
    /**
     * The last list returned by the provider; pickNextItem and playItem remove entries from that
     * returned list, and release clears it.
     */
    private List<SelectedItem> candidates;
    private Context           context;
    private SelectedItem mSelectedItem;
    private PlaylistProvider scheduler;
    private BroadcastReceiver networkReceiver;
    private final Random      random  = new Random();

    // set while the host is paused or another room is playing
    private boolean           suspended   = false;
    /**
     * 1: live rooms, played by room id
     * 2: videos, played from their stream source
     */
    private int                          videoType              = 1;

    /**
     * Consecutive failures for videos (type 2); the fourth one in a row stops playback instead of
     * moving on.
     */
    private int               retryCount;
    /**
     * Delayed replays of the current live source; after two, handlePlayError switches to the next
     * stream source instead.
     */
    private int               retryAttempts;
    /**
     * Time of the first error since the last prepared event, 0 meaning none; once 3000 ms have
     * passed, further errors skip retries and move to another item.
     */
    private long              errorStartTime;
    /**
     * Together with the room id check below, it keeps a second request for the room already being
     * requested from going out.
     */
    private boolean           requestingStream;
    /**
     * Set at the prepared event; the error timeout only reports a failure while it is still false.
     */
    private boolean           rendered;
    /**
     * True once list auto play has been scheduled; onResume only restarts playback while it is
     * false, and onPause or a lost focus clears it.
     */
    private boolean           playingInList;
    private boolean           networkAvailable;
    private int               scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Shared by all controllers; when it holds the selected room id while the player is playing,
     * onPause leaves the player running instead of stopping it.
     */
    private static HashSet<Long> pausedRoomIds;
    private static long          lastPlayedRoomId = 0;
    /**
     * Shared by all controllers: the first auto play anywhere waits 5000 ms, and playSource clears
     * it so later ones wait 500 ms.
     */
    private static boolean firstLoad         = true;
    /**
     * Shared switch checked by onResume and autoPlayNext; while false neither starts playback.
     */
    private static boolean enabled = true;
    /**
     * True from posting autoPlayTask until it runs; it blocks a second schedule, stops
     * handlePlayError from retrying, and makes onPlaybackStarted stop the player instead of
     * starting it.
     */
    private boolean pendingPlay;
    /**
     * Set by cancelAutoPlay and cleared when scheduleAutoPlay posts; while set, autoPlayTask and
     * the retry task do nothing.
     */
    private boolean paused;
    /**
     * The three tasks are created once and reused, so removeCallbacks can find the copy already
     * queued.
     */
    private Runnable retryTask;
    private Runnable autoPlayTask;
    private Runnable errorTask;
    // focus state of the host Activity or Fragment
    private boolean hasFocus;
    /**
     * Keeps registerReceiver and unregisterReceiver from running twice for the same receiver.
     */
    private boolean receiverRegistered;

    private VideoLayout     videoLayout;

    /**
     * Registers with the EventBus straight away, so every controller needs a matching release call
     * to unregister.
     */
    public PlaylistVideoController(Context context, int videoType) {
        EventBus.getDefault().register(this);
        this.context = context;
        this.videoType = videoType;
        networkAvailable = NetworkUtils.isNetworkAvailable(context);
        initPlayer();
    }

    public void initPlayer(){
        this.player = SinglePlayerManager.INSTANCE.getPlayerManager(SdkFacade.getApplication());
    }


    public void setScheduler(PlaylistProvider mScheduler) {
        this.scheduler = mScheduler;
    }

    /**
     * Videos need the short video switch and live rooms need the auto play switch; any other
     * videoType gives false, so the scroll listeners and onResume do nothing.
     */
    private boolean isListEnabled() {
        return this.videoType == 2 && AppConfig.isShortvideoPlayAndroid()
                || this.videoType == 1 && AppConfig.isAutoPlayVideoEnabled();
    }

    /**
     * setOnScrollListener replaces any earlier listener; with checkTop true, an idle list only
     * resumes auto play when its top edge is at 0.
     */
    public void attachScrollListener(RecyclerView recyclerView) {
        if(isListEnabled() && recyclerView != null) {
            recyclerView.setOnScrollListener(createScrollListener(true));
        }
    }

    /**
     * Installs a listener without the top check rather than removing it, so auto play still
     * resumes on every idle state.
     */
    public void detachScrollListener(RecyclerView recyclerView) {
        if(isListEnabled() && recyclerView != null) {
            recyclerView.setOnScrollListener(createScrollListener(false));
        }
    }
    public RecyclerView.OnScrollListener createScrollListener(final boolean checkTop) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle cancels a pending auto play, so nothing starts
                // mid-scroll.
                scrollState = newState;
                if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(checkTop) {
                        if(recyclerView.getTop() == 0) {
                            scheduleAutoPlay();
                        } else {
                            cancelAutoPlay();
                        }
                    } else {
                        scheduleAutoPlay();
                    }
                } else {
                    cancelAutoPlay();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops the player once the playing row reports it is off screen; nothing happens
                // while stopped or with no row.
                VideoLayoutHolder viewHolder =
                        mSelectedItem != null ? mSelectedItem.itemView : null;
                if(!stopped && viewHolder != null && viewHolder.isOffScreen()) {
                    stopVideo();
                }
            }

        };
    }

    /**
     * A room listed in pausedRoomIds is detached with stopPlayback(false), which leaves the player
     * running, and its stream info is handed back to the player; any other case fully stops. The
     * room id is 0 when nothing is selected.
     */
    public void onPause() {
        long roomId = mSelectedItem == null ? 0 : mSelectedItem.roomId;
        if(pausedRoomIds != null && pausedRoomIds.contains(roomId) && player.isPlaying()) {
            pausedRoomIds.remove(roomId);
            stopPlayback(false);
            player.setStreamInfo(mSelectedItem != null ? mSelectedItem.streamInfo : null);
        } else {

            stopVideo();
        }
        // Makes handlePlayError and onEventMainThread ignore player events until onResume clears
        // it.
        suspended = true;
        if(playingInList) {
            log("pause");
            playingInList = false;
            unregisterNetworkReceiver();
            cancelAutoPlay();
        }

    }

    public void onResume() {
        if(isListEnabled() && enabled && player != null) {
            suspended = false;
            log("resume");

            // live  auto play
            if(SinglePlayerManager.INSTANCE.getmCurrentRoomId()<=0&&!playingInList){
                player.mute();
                registerNetworkReceiver();
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE ) {
                    scheduleAutoPlay();
                }
            }
        }
    }


    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }


    /**
     * Plays the next item, only while the host has focus and list playback is running.
     */
    public void autoPlayNext() {
         // Refreshes the candidates and looks for the one at the selected position and index. The
         // same live room keeps playing; the same video (by SelectedItem.equals) is stopped and
         // replayed; a different item in that slot becomes the selection and plays. With no match,
         // any playback is stopped and a fresh pick is scheduled.
         if(isListEnabled() && enabled && hasFocus && playingInList) {
             if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                 boolean autoNext = false;
                 if(mSelectedItem != null && scheduler != null) {
                     candidates = scheduler.getItems();
                     if(candidates != null && !candidates.isEmpty()) {
                         for (SelectedItem it : candidates) {
                            if(it != null && it.position == mSelectedItem.position
                                     && it.index == mSelectedItem.index) {
                                if(videoType == 1 && it.roomId == mSelectedItem.roomId) {
                                    return;
                                } else if(videoType == 2 && it.equals(mSelectedItem)) {
                                    cancelAutoPlay();
                                    stopVideo();
                                    playItem(it);
                                    return;
                                }
                                autoNext = true;
                                mSelectedItem = it;
                                break;
                            }
                        }
                     }
                 }
                if(autoNext) {
                    playItem(mSelectedItem);
                } else {
                    if(mSelectedItem == null && !pendingPlay && stopped) {
                        scheduleAutoPlay();
                    } else {
                        cancelAutoPlay();
                        stopVideo();
                        scheduleAutoPlay();
                    }
                }
            }
        }
    }

    /**
     * The receiver is unregistered before context is dropped, since unregistering needs it;
     * removeCallbacksAndMessages drops every queued task, including retries and error timeouts.
     */
    public void release() {
        cancelAutoPlay();
        unregisterNetworkReceiver();
        context = null;
        videoLayout = null;
        scheduler = null;
        autoPlayTask = null;
        if(candidates != null) {
            // Clears the list object the provider returned, not only this reference.
            candidates.clear();
            candidates = null;
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        player = null;
        mSelectedItem = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * The receiver is created once and reused; registration needs a context and is skipped while
     * already registered.
     */
    public void registerNetworkReceiver() {
        if(networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    networkAvailable = NetworkUtils.isNetworkAvailable(context);
                    // A broadcast that finds no network, or arrives mid-scroll, cancels auto play
                    // and stops the player.
                    if (networkAvailable && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleAutoPlay();
                    } else {
                        cancelAutoPlay();
                        stopVideo();
                    }
                }
            };
        }

        if(context != null && !receiverRegistered) {
            context.registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public void unregisterNetworkReceiver() {
        if(context != null && networkReceiver != null && receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * A completed playback goes through the same path as an error but is not counted as a failure.
     */
    public void onPlayStopped(PlayController mp) {
        handlePlayError(false);
    }

    public void onPlayError(PlayController pc, int what, int extra) {
        handlePlayError(true);
    }

    /**
     * For videos, errors move to another item up to three times in a row: counts 0→1, 1→2 and 2→3
     * each play the next item, and the fourth error resets to 0 and stops; a completion resets the
     * count and moves on. Live rooms use the timed retry path below.
     */
    private void handlePlayError(boolean error) {
        if(suspended) {
            retryCount = 0;
            return;
        }
        if(stopped) {
            retryCount = 0;
            return;
        }
        // Hides the stale frame while a retry or another item loads.
        if(videoLayout != null) {
            videoLayout.hide();
        }
        if(videoType == 2) {
            if (error) {
                if (retryCount < 3) {
                    retryCount ++;
                    playNextOrStop();
                } else {
                    retryCount = 0;
                    stopVideo();
                }
            } else {
                retryCount = 0;
                playNextOrStop();
            }

            return;
        }
        boolean retryReady = true;
        // Live trace: error at 0 ms records the time and posts a replay 300 ms later (attempts 1),
        // the next error posts another (attempts 2), and the third resets attempts and tries the
        // next stream source; any error 3000 ms or more after the first goes straight to another
        // item.
        if(errorStartTime == 0) {
            errorStartTime = System.currentTimeMillis();
        } else if(System.currentTimeMillis() - errorStartTime >= 3000L) {
            retryReady = false;
        }
        if(stopped) {
            return;
        }
        if(paused) {
            return;
        }
        if(pendingPlay) {
            return;
        }
        if(!retryReady) {
            playNextOrStop();
            return;
        }
        if(retryAttempts < 2) {
            retryAttempts++;
            if(retryTask == null) {
                retryTask = new Runnable() {
                    public void run() {
                        if(hasFocus && !paused && !pendingPlay) {
                            // Reads mSelectedItem when the task runs, so it replays whatever is
                            // selected then, not when it was posted.
                            playSource(mSelectedItem.currentStreamSrc);
                        }
                    }
                };
            }
            if(handler != null) {
                handler.postDelayed(retryTask, 300);
            }
        } else {
            retryAttempts = 0;
            String streamSrc = "";
            if(mSelectedItem.streamInfo != null) {
                streamSrc = mSelectedItem.streamInfo.nextStreamSrc();
            }
            // An empty next source, or one equal to the current source, ends retrying for this
            // room and moves to another item.
            if(!TextUtils.isEmpty(streamSrc) && !streamSrc.equals(mSelectedItem.currentStreamSrc)) {
                mSelectedItem.currentStreamSrc = streamSrc;
                playSource(streamSrc);
            } else {
                playNextOrStop();
            }
        }
    }

    /**
     * Runs on the prepared event: counters reset, and while playback is still wanted the player is
     * reset, muted and started. If a new auto play is pending meanwhile, this playback is stopped
     * instead.
     */
    public void onPlaybackStarted(PlayController pc, int what, int extra) {
        retryAttempts = 0;
        errorStartTime = 0;
        if(player != null && !stopped && !pendingPlay) {
            player.reset();
            player.mute();
            player.start();
            // Setting it here keeps the 3000 ms error timeout from reporting a failure.
            rendered = true;
            if(videoType != 2) {
                lastPlayedRoomId = mSelectedItem.roomId;
            }
        } else if(pendingPlay) {
            stopVideo();
        }
    }

    /**
     * Runs on the first frame: for live rooms with cropping enabled and hardware support, the
     * video view is resized to cover the layout keeping its aspect ratio, then the layout is
     * shown.
     */
    public void onRendered(PlayController pc) {
        FxLogger.debug("ListVideoPlay", "onRendered."+ (mSelectedItem != null? mSelectedItem.toString():"mSelectedItem is null"));
        if(stopped) {
            return;
        }
        if(videoLayout != null) {
            VideoView videoView = videoLayout.getVideoView();
            if(videoView != null) {
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                // scale the video to cover the layout, keeping its aspect ratio
                if(lp != null && videoType == 1
                        && DeviceHelper.isVideoCropEnabled()
                        && PlayerWrapper.isHardwareSupported()) {
                    int videoWidth = player.getVideoWidth();
                    int videoHeight = player.getVideoHeight();
                    int width = videoLayout.getWidth();
                    int height = videoLayout.getHeight();
                    if(videoWidth > 0 && videoHeight > 0) {
                        // Trace for a 1080x600 layout and 1280x720 video: w1 = 600*1280/720 = 1066
                        // and h1 = 1080*720/1280 = 607; since 1066 < 1080 the view becomes
                        // 1080x607, overflowing vertically. Integer division truncates.
                        int w1 = height * videoWidth / videoHeight;
                        int h1 = width * videoHeight / videoWidth;
                        if(w1 >= width){
                            lp.width = w1;
                            lp.height = height;
                        }else {
                            lp.width = width;
                            lp.height = h1;
                        }

                    } else {
                        // A zero or negative dimension is copied into the layout params unchanged.
                        lp.width = videoWidth;
                        lp.height = videoHeight;
                    }
                    videoView.setLayoutParams(lp);
                }
            }
            videoLayout.show();
        }
    }

    /**
     * The task first clears pendingPlay; with focus and not paused it picks and plays a candidate,
     * and without focus it ends list playback and stops listening for network changes.
     */
    private void scheduleAutoPlay() {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
            autoPlayTask = new Runnable() {
                public void run() {
                    pendingPlay = false;
                    if(!paused && hasFocus) {
                        if(scheduler != null) {
                            candidates = scheduler.getItems();
                            if(candidates != null && !candidates.isEmpty()) {
                                SelectedItem mItem = pickNextItem();
                                playItem(mItem);
                            }
                        }
                    } else if(!hasFocus) {
                        playingInList = false;
                        unregisterNetworkReceiver();
                    }
                }
            };
        }
        // Posts only with network, nothing already pending, the player stopped and focus held;
        // removing the task first keeps a single copy queued.
        if(networkAvailable && !pendingPlay && stopped && hasFocus) {
            playingInList = true;
            pendingPlay = true;
            paused = false;
            // the first auto play waits 5s, later ones 500ms
            handler.removeCallbacks(autoPlayTask);
            handler.postDelayed(autoPlayTask, firstLoad?5000:500);
        }
    }

    /**
     * Only acts once the handler exists and when not already paused; paused stays set until
     * scheduleAutoPlay passes its guard again.
     */
    public void cancelAutoPlay() {
        if(handler != null && !paused) {
            paused = true;
            pendingPlay = false;
             handler.removeCallbacks(autoPlayTask);
        }
    }

    /**
     * Returns null for an empty list. For videos the current selection is kept if it is still a
     * candidate, has a source and is on screen; otherwise its view is detached, it is dropped from
     * candidates and the selection is cleared before a random pick.
     */
    private SelectedItem pickNextItem() {
        SelectedItem mItem = null;
        if(candidates != null && !candidates.isEmpty()) {
            if(videoType == 2 && mSelectedItem != null) {
                if(candidates.contains(mSelectedItem)) {
                    if(!TextUtils.isEmpty(mSelectedItem.currentStreamSrc) && mSelectedItem.itemView != null && !mSelectedItem.itemView.isOffScreen()) {
                        mItem = mSelectedItem;
                        return mItem;
                    }
                    if(mSelectedItem.playViewInflated) {
                        detachVideoLayout(mSelectedItem);
                    }
                    candidates.remove(mSelectedItem);
                } else if(mSelectedItem.playViewInflated) {
                    detachVideoLayout(mSelectedItem);
                }
                mSelectedItem = null;
            }

            int size = candidates.size();
            if(size != 0) {
                // Random index in 0..size-1; with three live rooms a pick is then removed, leaving
                // two, so repeated picks from one list do not repeat a room.
                mItem = candidates.get(random.nextInt(size));
                if(mSelectedItem != null && mSelectedItem.itemView != null) {
                    // When the pick is a different room or video, the previous row's view is
                    // detached so only one row holds the player surface.
                    if((videoType == 1 && mItem.roomId != mSelectedItem.roomId)
                            || (videoType == 2 && mItem.videoId != null
                                    && !mItem.videoId.equals(mSelectedItem.videoId))) {
                        if(mSelectedItem.playViewInflated) {
                            detachVideoLayout(mSelectedItem);
                        }
                    }
                }
                if(videoType != 2) {
                    candidates.remove(mItem);
                }
            }
        }

        return mItem;
    }

    /**
     * An on-screen item becomes the selection and starts. An off-screen one is dropped from
     * candidates (here for videos, inside pickNextItem for live rooms) and another is picked, so
     * the recursion ends at an on-screen item or at a null pick, which does nothing.
     */
    private void playItem(SelectedItem item) {
        if(item != null && player != null) {
            if(item.itemView != null && !item.itemView.isOffScreen()) {
                mSelectedItem = item;
                if(videoType == 2) {
                    playSource(mSelectedItem.currentStreamSrc);
                } else {
                    requestStreamAddr(item.roomType, item.roomId);
                }
            } else {
                if(videoType == 2) {
                    if(item.playViewInflated) {
                        detachVideoLayout(item);
                    }
                    if(candidates != null && candidates.contains(item)) {
                        candidates.remove(item);
                    }
                }
                playItem(pickNextItem());
            }
        }
    }

    /**
     * With nothing left to pick, playback stops and the player is released from the row.
     */
    private void playNextOrStop() {
        if(videoLayout != null) {
            videoLayout.hide();
        }
        SelectedItem item = pickNextItem();
        if(item != null) {
            playItem(item);
        } else {
            stopVideo();
        }
    }

    /**
     * playItem has already set mSelectedItem to this room before calling, so the comparison uses
     * the new selection.
     */
    private void requestStreamAddr(final int channelType, final long roomId) {
        StreamAddrProtocol getStreamAddrProtocol;
        // avoid duplicate request for same room
        if(!requestingStream || roomId != mSelectedItem.roomId) {
            requestingStream = true;
            getStreamAddrProtocol = null;
            if(getStreamAddrProtocol != null) {
                fetchStreamAddr(getStreamAddrProtocol, channelType, roomId);
            }
        }

    }

    // requests the stream address of a live room
    private void fetchStreamAddr(StreamAddrProtocol protocol, final int channelType,
            final long roomId) {
        protocol.request(false, channelType, roomId, 2,
                new StreamAddrProtocol.StreamAddrCallback() {
                });

    }

    /**
     * A null player or empty source does nothing and leaves stopped true. The row layout is
     * attached first so the surface is bound before the source loads, and the error timeout is
     * armed at the end.
     */
    private void playSource(String source) {
        if(player != null && !TextUtils.isEmpty(source)) {
            firstLoad = false;
            SinglePlayerManager.INSTANCE.setCurrentRoomId(-1);
            player.mute();
            attachVideoLayout(mSelectedItem);

            stopped = false;
            rendered = false;
            if(videoType == 2) {
                // Videos load through setDataSource with a cache name built from the item's
                // filename; live rooms go through a PlayerParam with the source path.
                player.setDataSource(context, source, 0L, mSelectedItem.filename+".kgtmp", true,0);
            } else {
                PlayController.PlayerParam param = new PlayController.PlayerParam();
                param.path = source;
                param.useCutPic =  true;
                param.cutType = 0;
                player.setPlayerParam(param);
            }
            scheduleErrorTimeout();
        }
    }

    /**
     * The row is detached even when already stopped; with stop false the player keeps running,
     * which is how onPause keeps a listed room alive.
     */
    private void stopPlayback(boolean stop) {
        if(mSelectedItem != null && mSelectedItem.playViewInflated) {
            detachVideoLayout(mSelectedItem);
        }
        if(!stopped && player != null) {
            stopped = true;
            rendered = false;
            if(stop) {
                player.stop();
            }
            cancelErrorTimeout();
        }

    }

    private void stopVideo() {
        stopPlayback(true);
    }

    /**
     * If no prepared event has set rendered within 3000 ms, the attempt is reported as an error;
     * it is only posted once the handler exists.
     */
    private void scheduleErrorTimeout() {
        if(errorTask == null) {
            errorTask = new Runnable() {
                public void run() {
                    if(!rendered) {
                        handlePlayError(true);
                    }
                }
            };
        }
        if(handler != null) {
            handler.removeCallbacks(errorTask);
            handler.postDelayed(errorTask, 3000);
        }
    }

    private void cancelErrorTimeout() {
        if(errorTask != null && handler != null) {
            handler.removeCallbacks(errorTask);
        }
    }

    /**
     * The new layout is marked as last played and kept hidden until onRendered shows it. The
     * player is bound to the surface only once per item, tracked by playViewInflated. The
     * parameter hides the field of the same name.
     */
    private void attachVideoLayout(SelectedItem mSelectedItem) {
        if(mSelectedItem != null && mSelectedItem.itemView != null) {
            VideoLayout videoLayout = mSelectedItem.itemView.getVideoLayout();

            if(videoLayout != null) {
                if(this.videoLayout != null) {
                    this.videoLayout.setLastPlay(false);
                }
                this.videoLayout = videoLayout;
                this.videoLayout.setLastPlay(true);
                videoLayout.hide();
                if(!mSelectedItem.playViewInflated) {
                    mSelectedItem.playViewInflated = true;
                    VideoView mVideoView = videoLayout.getVideoView();
                    if(mVideoView != null) {
                        mVideoView.setPlayer(player);
                        mVideoView.bindSurface();
                    }
                }
            }
        }
    }

    /**
     * Also drops the controller's current layout, so later show and hide calls from the controller
     * do nothing until the next attach.
     */
    private void detachVideoLayout(SelectedItem item) {
        if(item != null && item.itemView != null) {
            item.playViewInflated = false;
            VideoLayout videoLayout = item.itemView.getVideoLayout();
            if(videoLayout != null) {
                videoLayout.hide();
                VideoView mVideoView = videoLayout.getVideoView();
                if(mVideoView != null) {
                    mVideoView.releaseSurface();
                    mVideoView.setPlayer(null);
                }
            }
            this.videoLayout = null;
        }
    }

    /**
     * Returns the selected item's filename, or an empty string when nothing is selected.
     */
    public String getVideoId() {
        return (mSelectedItem != null ? mSelectedItem.filename : "");
    }

    private void log(String msg) {
    }

    /**
     * greenrobot EventBus delivers this on the main thread. Events are ignored without focus; an
     * event with a room id above 0 suspends list playback until onResume, and other events are
     * dispatched only while not suspended.
     */
    public void onEventMainThread(PlayEvent event) {
        if(event != null && event.playController != null && hasFocus) {
            if(event.roomId > 0) {
                suspended = true;
            } else if(!suspended) {
                if(event.action == PlayEvent.EVENT_COMPLETION) {
                    dispatchPlayStopped(event.playController);
                } else if(event.action == PlayEvent.EVENT_ERROR) {
                    dispatchPlayError(event.playController, event.what, event.extra);
                } else if(event.action == PlayEvent.EVENT_FIRST_FRAME) {
                    dispatchRendered(event.playController);
                } else if(event.action == PlayEvent.EVENT_PREPARED) {
                    dispatchPlaybackStarted(event.playController, event.what, event.extra);
                } else if(event.action == PlayEvent.EVENT_INFO) {
                    onPlayerInfo(event.playController, event.what, event.extra);
                }
            }
        }
    }

    private void dispatchPlaybackStarted(PlayController mPlayController, int what, int extra) {
        onPlaybackStarted(mPlayController, what, extra);
    }

    private void dispatchRendered(PlayController mPlayController) {
        onRendered(mPlayController);
    }

    private void dispatchPlayError(PlayController mPlayController, int what, int extra) {
        onPlayError(mPlayController, what, extra);
    }

    private void dispatchPlayStopped(PlayController mPlayController) {
        onPlayStopped(mPlayController);
    }

    private void onPlayerInfo(PlayController player, int what, int extra) {
        // Info codes 1 and 3 start the loading animation, codes 0 and 2 stop it, and any other
        // code is ignored.
        if(what != 3 && what != 1) {
            if(what == 0 || what == 2) {
                if(videoLayout != null) {
                    videoLayout.stopLoadingAnimation();
                }
            }
        } else {
            if(videoLayout != null) {
                videoLayout.startLoadingAnimation();
            }
        }
    }
}
