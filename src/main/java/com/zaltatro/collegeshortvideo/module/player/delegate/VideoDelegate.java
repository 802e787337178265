/*
 * Drives one page of a paged short-video feed, binding a player taken from PlayerManager to the
 * page's TextureView and opening the item's link once the page is visible, resumed and has a
 * surface. Page lifecycle calls, surface callbacks, connection changes and PlayState events all
 * lead back to rebindSurface and openPlayer. The player's prepared, first-frame, info, completion
 * and error callbacks then start playback, loop it, retry it or report it. UI changes go through
 * mainHandler messages handled in onDelegateMessage. Play time, replay counts and errors are
 * gathered on the OpusInfo and sent to stat, BI and APM reporters when playback stops or the page
 * is hidden.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer.PlayTracer;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.event.PlayState;
import com.zaltatro.collegeshortvideo.module.player.record.PlayItem;
import com.zaltatro.collegeshortvideo.module.player.record.PlayItemRecorder;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.player.widget.SVPlayerView;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the player view's surface listener in attachView. Every open goes through
 * openPlayer, whose lastLink check makes repeated calls harmless until a caller clears lastLink.
 */
public class VideoDelegate extends PagedVideoDelegate implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private ImageView coverView;
    private View loadingView, progressLine;
    private float lineMaxWidth;
    private OpusInfo opusInfo;
    private PlayerManager playerManager;
    private PlayerWrapper player = null;
    /**
     * Link last handed to the player. An empty value means nothing is open. Clearing it is how
     * callers force openPlayer to reopen the same link.
     */
    private String lastLink = "";
    private PlayerCache playerConfig;
    private Facade facade;
    /**
     * Start position passed to setDataSource. It is saved from the player when the surface is
     * destroyed and reset to 0 for a new item, a new showing or a completed loop.
     */
    private long resumePosition = 0;
    private long duration;
    private ValueAnimator loadingAnimator;
    private View pauseView;
    private SVPlayerView playerView;
    private boolean attached = false;
    /**
     * Set when the surface was destroyed or the static gate was cleared while the page was away.
     * It makes the next onResume reopen the link instead of just calling start.
     */
    private boolean needsResume = false;
    private boolean surfaceReady = false;
    private Dialog exitDialog;
    /**
     * True until the first frame of the current showing renders. The first-frame APM timer is
     * started and ended only while it is true.
     */
    private boolean firstFrame = true;
    /**
     * Counts reopen attempts for the retryable error codes in handlePlayerError.
     */
    private int retryCount = 0;
    /**
     * Set by MSG_END_LOADING and read on each repeat of the loading animator, so the current sweep
     * finishes before the line is hidden.
     */
    private boolean stopLoadingOnRepeat = true;
    /**
     * Keyed by each listener's hashCode (see addListener). It is told about MSG_PLAYING and
     * MSG_PAUSED and is emptied in onDestroy.
     */
    private final SparseArray<VisibilityListener> listeners = new SparseArray<>();

    public interface VisibilityListener {
        void onPlayStateChanged(boolean playing);
    }

    /**
     * The player is muted off here, once per delegate, before any view is attached.
     */
    public VideoDelegate(Activity activity, Facade facade) {
        super(activity);
        this.facade = facade;
        playerConfig = facade.getService(PlayerCache.class);
        playerManager = PlayerManager.getInstance();
        player = playerManager.getPlayer(this.activity.getApplicationContext());
        player.setMuted(false);
    }

    @Override
    public void attachView(View view) {
        // Must run before any play call. attached gates onResume, onPause, onStop and
        // onVisibilityChanged, and the views looked up here are used by every UI message.
        super.attachView(view);
        coverView = (ImageView) view.findViewById(R.id.ag4);
        loadingView = view.findViewById(R.id.ag7);
        progressLine = view.findViewById(R.id.ahx);
        // The full screen width is the loading line's widest extent in the animator.
        lineMaxWidth = AndroidUtils.getScreenWidth(getActivity());
        pauseView = view.findViewById(R.id.ag5);
        pauseView.setOnClickListener(this);
        playerView = (SVPlayerView) view.findViewById(R.id.ag3);
        playerView.setUserSurfaceTextureListener(this);
        playerView.setBackgroundColor(getActivity().getResources().getColor(R.color.p1));
        attached = true;
    }

    /**
     * Runs only while the page is visible and not paused. It swaps the player's render target to
     * this view's surface when the two differ. It returns the result of initRender, so it is false
     * both when no swap was needed and when there is no view surface yet.
     */
    private boolean rebindSurface() {
        boolean rebound = false;
        if (visibleToUser && !isPaused()) {
            PlayerWrapper.RenderSurface bindingSurface = player.getRenderSurface();
            Surface targetSurface = playerView.getSurface();
            Surface previewSurface = null;
            if (bindingSurface != null) previewSurface = bindingSurface.surface;
            if (targetSurface != null && targetSurface != previewSurface) {
                player.releaseRender();
                rebound = player.initRender(targetSurface, playerView.getDisplayWidth(), playerView.getDisplayHeight());
            }
        }
        return rebound;
    }

    private void attachListeners() {
        // Listeners go on only while visible, so a hidden page does not receive the player's
        // callbacks.
        if (player != null && visibleToUser) {
            player.setFirstFrameListener(firstFrameListener);
            player.setPreparedListener(preparedListener);
            player.setCompletionListener(completionListener);
            player.setErrorListener(errorListener);
            player.setInfoListener(infoListener);
        }
    }

    private void detachListeners() {
        if (player != null) {
            player.setFirstFrameListener((PlayController.OnFirstFrameRenderListener) null);
            player.setPreparedListener((PlayController.OnPreparedListener) null);
            player.setCompletionListener((PlayController.OnCompletionListener) null);
            player.setErrorListener((PlayController.OnErrorListener) null);
            player.setInfoListener((PlayController.OnInfoListener) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens for a hidden or not yet attached page.
        if (visibleToUser && attached) {
            attachListeners();
            boolean hasRebind = rebindSurface();
            // A swapped surface or a pending resume needs a fresh open. Clearing lastLink lets
            // openPlayer pass its same-link check and reopen from resumePosition. Otherwise the
            // existing source is just started again.
            if (needsResume || hasRebind) {
                lastLink = "";
                openPlayer();
                needsResume = false;
            } else {
                startPlay();
                markPlayStart();
                // A queued show-loading is dropped so it cannot run after the end-loading that
                // follows.
                mainHandler.removeMessages(MSG_SHOW_LOADING);
                mainHandler.sendEmptyMessage(MSG_END_LOADING);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleToUser && attached) {
            // If the static gate was on while pausing, it is cleared here and the reopen is
            // deferred to onResume through needsResume.
            if (SdkFacade.debugEnabled) {
                SdkFacade.debugEnabled = false;
                needsResume = true;
            }
            pausePlay();
            // The result is reported before accumulatePlayTime resets the start time. Listeners
            // are kept unless the activity is finishing, so callbacks still arrive after a plain
            // pause.
            reportPlayResult(false);
            accumulatePlayTime();
            if (activity == null || activity.isFinishing()) {
                detachListeners();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (visibleToUser && attached) {
            stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        // Play stats are flushed and the fail-rate APM session is closed only when this page was
        // the visible one.
        if (visibleToUser) {
            releasePlayback();
            if (ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.isRunning()) {
                ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.end();
            }
        }
        attached = false;
        visibleToUser = false;
        // The cover is restored with the placeholder background so a reused view does not show the
        // old frame.
        resumePosition = 0L;
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setBackgroundResource(R.drawable.a1z);
        }
        stopLoadingAnimation();
        listeners.clear();
        super.onDestroy();
    }

    /**
     * Does nothing while the gate is on, the page is hidden or paused, no surface exists, the link
     * is empty, or the link is already open. On success it records the link and shows the loading
     * line (message MSG_SHOW_LOADING).
     */
    public void openPlayer() {
        // isPaused and visibleToUser come from the base delegate. The final equality test is what
        // makes repeated calls from surface, resume and network events open the link only once.
        if (!SdkFacade.debugEnabled && visibleToUser && surfaceReady && !isPaused() && opusInfo != null && !TextUtils.isEmpty(opusInfo.getLink()) && !opusInfo.getLink().equals(lastLink)) {
            FxLogger.debug("SVVideoDelegate", "open player link -> " + opusInfo.getLink());
            // Records which item the home page is currently playing.
            HomePageFragment.currentTag = opusInfo.getId();
            // Listeners are attached before setDataSource, so the prepared and first-frame
            // callbacks for this open are not missed.
            attachListeners();
            setPlayerSource(opusInfo.getLink());
            lastLink = opusInfo.getLink();
            mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    }

    public void setPlayerSource(String source) {
        DebugLog.debugTag("VideoPresenter", "SVVideoDelegate setPlayerSource");
        if (player != null) {
            FxLogger.debug("SVVideoDelegate", "setPlayerSource: mPageIndex -> " + pageIndex + " audio_source -> " + source);
            // opusInfo must be non-null here. The player starts at resumePosition and caches to a
            // file named from the item id.
            player.setDataSource(activity.getApplicationContext(), source, resumePosition, opusInfo.id + ".kgtmp", false, 0);
            PlayTracer.getInstance().start(opusInfo.title, opusInfo.id, opusInfo.video_duration, opusInfo.video_filesize);
        }
    }

    /**
     * The cover is shown again because the stopped player no longer draws into the view, and the
     * tracer session is finished.
     */
    public void stopPlay() {
        DebugLog.debugTag("VideoPresenter", "SVVideoDelegate stopPlay");
        if (player != null) {
            player.stop();
        }
        mainHandler.sendEmptyMessage(MSG_SHOW_COVER);
        PlayTracer.getInstance().finish(true);
    }

    public void pausePlay() {
        DebugLog.debugTag("VideoPresenter", "SVVideoDelegate pausePlay");
        if (player != null) {
            player.pause();
        }
        mainHandler.sendEmptyMessage(MSG_PAUSED);
    }

    public void startPlay() {
        // Needs a link that has already been opened, a running page that is visible, and an item
        // that checkPlayable accepts. checkPlayable may itself stop playback and show a dialog.
        // The isPlaying check keeps MSG_PLAYING from repeating.
        if (player != null && !player.isPlaying() && !TextUtils.isEmpty(lastLink) && !isPaused() && checkPlayable() && visibleToUser) {
            DebugLog.debugTag("VideoPresenter", "SVVideoDelegate startPlay");
            FxLogger.debug("SVVideoDelegate", "startPlay");
            player.start();
            mainHandler.sendEmptyMessage(MSG_PLAYING);
        }
    }

    /**
     * Tracer timing is paused or resumed together with the player, so watch time skips paused
     * spans.
     */
    public void togglePlay() {
        if (player != null) {
            if (player.isPlaying()) {
                pausePlay();
                PlayTracer.getInstance().pauseTiming();
            } else {
                startPlay();
                PlayTracer.getInstance().startTiming();
            }
        }
    }

    private void markPlayStart() {
        if (opusInfo != null) opusInfo.setPlayStartTime(System.currentTimeMillis());
    }

    /**
     * Adds the time since markPlayStart to the item's play duration. For example, a start of
     * 10,000 and a now of 13,500 adds 3,500. Resetting the start to 0 makes a second call without
     * a new markPlayStart add nothing, so pause, hide and completion can each call it safely.
     */
    public void accumulatePlayTime() {
        if (opusInfo != null && opusInfo.getPlayStartTime() > 0L) {
            long time = System.currentTimeMillis() - opusInfo.getPlayStartTime();
            if (time > 0L)
                opusInfo.setPlayDuration(opusInfo.getPlayDuration() + time);
            opusInfo.setPlayStartTime(0);
        }
    }

    public void incrementReplayCount() {
        if (opusInfo != null)
            opusInfo.setReplayCount(opusInfo.getReplayCount() + 1);
    }

    /**
     * Playback loops. The position and link are reset, this round's result and time are booked,
     * the replay count goes up, and the same link is opened again from the start.
     */
    private void onPlayCompleted() {
        if (opusInfo != null && !TextUtils.isEmpty(opusInfo.getLink())) {
            PlayTracer.getInstance().finish(false);
            resumePosition = 0;
            lastLink = "";
            reportPlayResult(false);
            accumulatePlayTime();
            incrementReplayCount();
            openPlayer();
        }
    }

    /**
     * Needs a non-null player. A play counts as complete when the position is within 1000 of the
     * duration. For example, duration 15,000 and position 14,400 differ by 600 and get the
     * complete label, while position 9,000 gets the terminated label. Errors get their own label
     * regardless of position.
     */
    private void reportPlayResult(boolean error) {
        if (opusInfo != null) {
            String videoId = opusInfo.id;
            long duration = player.getDuration();
            long playTime = player.getCurrentPosition();
            ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13739);
            task.setScidAlbumId(videoId);
            task.setFromSource(error ? "播放错误" : ((Math.abs(duration - playTime) < 1000L) ? "完整播放" : "被终止"));
            task.setSptType(Long.toString(playTime));
            task.setStatType(Long.toString(duration));
            task.setSvar1Value(opusInfo.title);
            task.setSvar2Value(opusInfo.topic_id);
            BiController.getInstance().trackSync(task);
        }
    }

    private void onPlayerPrepared() {
        if (visibleToUser && !isPaused()) {
            // Mode 3 is set before starting and mode 2 when the page is hidden.
            player.setMode(3);
            startPlay();
            markPlayStart();
        }
    }

    private void handlePlayerInfo(int what, int extra) {
        // Info code 0 shows the loading line and code 1 ends it. Other codes are ignored.
        if (what == 0) {
            PlayTracer.getInstance().onBufferingEnd();
            mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        } else if (what == 1) {
            PlayTracer.getInstance().onPlaybackPause();
            PlayTracer.getInstance().startTiming();
            mainHandler.sendEmptyMessage(MSG_END_LOADING);
        }
    }

    private void handlePlayerError(int what, int e1) {
        reportPlayResult(true);

        // Every error opens a failed fail-rate session. The session is classed as offline when
        // there is no network, and otherwise by the error's mapped type and code.
        ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.startRate(false);

        if (!SdkFacade.isNetworkAvailable()) {
            ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.addError("E6", "01", 600001);
        } else {
            int playerErrorCode = mapErrorCode(what);
            String errorType = mapErrorType(what);
            ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.addError(errorType, "01", playerErrorCode);
        }

        // The link is cleared so the reopen calls below, or a later network or surface event, can
        // open it again.
        lastLink = "";
        BiController.getInstance().dispatch(TrackEvent.event13600);

        // Codes 20 and 21 turn hardware decoding off and reopen with no retry limit.
        if (what == 20 || what == 21) {
            DeviceHelper.setHardwareDecodeEnabled(false);
            openPlayer();
            return;
        } else if (what == 3 || what == 5 || what == 7 || what == 8 || what == 10 || what == 11) {
            // Only the listed codes are retried, while retryCount is 0, 1 or 2, so at most three
            // reopens as it climbs to 3. After that, and for any other code, the error is passed
            // to the tracer instead.
            if (retryCount <= 2) {
                retryCount++;
                openPlayer();
                return;
            }
        }

        PlayTracer.getInstance().reportError(what, e1);
    }

    public int mapErrorCode(int what) {
        // Maps a player error code to an APM code. For example, 7 gives 4006 and 8 gives 4005.
        // Codes not listed, such as 5 or 20, give 1.
        int code = (what == 3) ? 4001
                : (what == 4) ? 4003
                : (what == 7) ? 4006
                : (what == 8) ? 4005
                : (what == 10) ? 4004
                : (what == 11) ? 4007 : 1;
        return code;
    }

    /**
     * Code 4 gives "E5" and code 8 gives "E4". Every other code falls back to "E2".
     */
    private String mapErrorType(int errorCode) {
        String errorType = "E2";

        if (errorCode == 4) {
            errorType = "E5";
        } else if (errorCode == 8) {
            errorType = "E4";
        }
        return errorType;
    }

    /**
     * Needs a non-null opusInfo. A flagged item is always reported as not playable. Only a visible
     * page also stops the player and shows the dialog, which is built once, reused, and can only
     * be closed through its buttons.
     */
    public boolean checkPlayable() {
        boolean playable = true;
        if (opusInfo.isIllegal()) {
            if (visibleToUser) {
                stopPlay();
                if (exitDialog == null) {
                    // The message and the positive action both follow shouldExitOnRemoval: either
                    // the activity finishes or event 115 is dispatched with an empty Bundle.
                    String msg = playerConfig.shouldExitOnRemoval(opusInfo) ? "视频已被下架，退出播放" : "视频已被下架，播放下一个";
                    exitDialog = DialogUtils.showConfirmDialog(getActivity(), "", msg, "确认", "", new DialogUtils.DialogButtonListener() {

                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            if (playerConfig.shouldExitOnRemoval(opusInfo)) {
                                facade.getActivity().finish();
                            } else {
                                facade.dispatchEvent(115, new Bundle());
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                    });
                    exitDialog.setCanceledOnTouchOutside(false);
                    exitDialog.setCancelable(false);
                }
                if (!exitDialog.isShowing())
                    exitDialog.show();
            }
            playable = false;
        }
        return playable;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Becoming visible while paused with the gate on only clears the gate and defers the
        // reopen to onResume.
        if (isPaused() && SdkFacade.debugEnabled && isVisibleToUser) {
            SdkFacade.debugEnabled = false;
            needsResume = true;
        } else if (attached && !isPaused()) {
            FxLogger.debug("SVVideoDelegate", "SVVideoDelegate setUserVisibleHint mIsVisibleToUser -> " + isVisibleToUser);
            if (isVisibleToUser) {
                if (firstFrame) {
                    ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FIRST_FRAME.startTimeConsuming();
                }
                // Each new showing starts from position 0 with the link cleared. The surface is
                // rebound before opening so the new source renders into this page.
                resumePosition = 0;
                lastLink = "";
                rebindSurface();

                openPlayer();
            } else {
                // Hiding stops and reports the play, sends the paused and end-loading messages,
                // and detaches listeners so further callbacks skip this page. Play time is then
                // booked and flushed to stats. firstFrame is re-armed so the next showing is timed
                // again.
                player.setMode(2);
                stopPlay();
                reportPlayResult(false);
                mainHandler.sendEmptyMessage(MSG_PAUSED);
                mainHandler.sendEmptyMessage(MSG_END_LOADING);
                detachListeners();
                accumulatePlayTime();
                releasePlayback();
                firstFrame = true;
                if (ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.isRunning()) {
                    ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FAIL_RATE.end();
                }
            }
        }
    }

    /**
     * Sends the accumulated replay count and play duration as two stat events. The second event
     * packs source, duration and replays into one value; for example 3, 12000 and 2 give
     * "3,12000,2". The counters are then reset to 1 replay and 0 duration for the next showing.
     */
    private void releasePlayback() {
        if (opusInfo != null) {
            int replayCount = opusInfo.getReplayCount();
            long playDuration = opusInfo.getPlayDuration();
            String videoId = opusInfo.getId();
            int statisticsFrom = playerConfig.getStatisticsFrom();
            Map<String, String> params1 = new HashMap<>();
            params1.put("videoId", videoId);
            params1.put("p1", "" + replayCount);
            params1.put("p2", "" + playDuration);
            StatEvents.reportEventWithParams(activity.getApplicationContext(), "fx3_short_video_list_play_duration", params1);
            String p2 = statisticsFrom + "," + playDuration + "," + replayCount;
            StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_list_play_duration2", videoId, p2);
            opusInfo.setReplayCount(1);
            opusInfo.setPlayDuration(0);
            recordPlayItem(playDuration, videoId);
        }
    }

    private void recordPlayItem(long playDuration, String videoId) {
        PlayItem item = new PlayItem();
        item.videoId = videoId;
        // Converted to whole seconds by truncation, so 12,999 becomes 12.
        item.playedTime = (int) (playDuration / 1000);
        PlayItemRecorder.getInstance().add(item);
    }

    public void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty URL leaves the current cover in place. R.drawable.a1z is passed to the
            // loader together with the URL.
            SdkFacade.getImageLoader().loadImage(url, coverView, R.drawable.a1z);
        }
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        if (opusInfo != null) {
            this.opusInfo = opusInfo;
            resumePosition = 0;
            loadCover(opusInfo.getListShowCover());
            openPlayer();
        }
    }

    public void onReady() {
        // TODO 暂无作用
    }

    @Override
    public void onClick(View v) {
    }

    private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener() {

        @Override
        public void onPrepared(PlayController pc, int what, int extra) {
            FxLogger.debug("SVVideoDelegate", "onPrepared mIsPageVisible -> " + visibleToUser + " isPause -> " + isPaused() + " mPageIndex -> " + pageIndex);
            if (pc != null) {
                // Stores the player's duration in the field. reportPlayResult reads its own local
                // duration from the player instead.
                duration = pc.getDuration();
            }
            onPlayerPrepared();
        }
    };

    private PlayController.OnFirstFrameRenderListener firstFrameListener = new PlayController.OnFirstFrameRenderListener() {

        @Override
        public void onRendered(PlayController pc) {
            FxLogger.debug("SVVideoDelegate", "OnFirstFrameRender mPageIndex -> " + pageIndex);
            PlayTracer.getInstance().onFirstFrame();
            // The cover is hidden 80 after the first frame is rendered, which keeps the cover up
            // until the frame has drawn.
            mainHandler.sendEmptyMessageDelayed(MSG_HIDE_COVER, 80);
            mainHandler.sendEmptyMessage(MSG_END_LOADING);
            // The first-frame APM timer is closed only once per showing, because firstFrame goes
            // back to true only when the page is hidden.
            if (firstFrame) {
                ApmDataEnum.APM_SHORT_VIDEO_PLAYER_FIRST_FRAME.end();
                firstFrame = false;
            }
        }
    };

    private PlayController.OnCompletionListener completionListener = new PlayController.OnCompletionListener() {

        @Override
        public void onCompletion(PlayController mp) {
            FxLogger.debug("SVVideoDelegate", "PlayController->onCompletion mPageIndex -> " + pageIndex);
            VideoDelegate.this.onPlayCompleted();
        }
    };

    private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {

        @Override
        public void onError(PlayController pc, int what, int extra) {
            FxLogger.debug("SVVideoDelegate", "onError what -> " + what + " mPageIndex -> " + pageIndex);
            handlePlayerError(what, extra);
        }
    };

    private PlayController.OnInfoListener infoListener = new PlayController.OnInfoListener() {

        @Override
        public void onInfo(PlayController pc, int what, int extra, Object data) {
            FxLogger.debug("SVVideoDelegate", "onInfo mPageIndex -> " + pageIndex + " what -> " + what + " extra -> " + extra);
            handlePlayerInfo(what, extra);
        }
    };

    @Override
    public boolean onDelegateMessage(Message msg) {
        // Runs on mainHandler. Each case only changes views or notifies listeners, then the
        // message goes on to the base delegate.
        switch (msg.what) {
            // Paused state hides the progress line and pause view, stops the animator, shows
            // loadingView and tells listeners playback stopped.
            case MSG_PAUSED:
                progressLine.setVisibility(View.GONE);
                stopLoadingAnimation();
                pauseView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.valueAt(i).onPlayStateChanged(false);
                }
                break;

            case MSG_PLAYING:
                pauseView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.valueAt(i).onPlayStateChanged(true);
                }
                break;

            case MSG_SHOW_LOADING:
                progressLine.setVisibility(View.VISIBLE);
                startLoadingAnimation();
                break;

            // The loading line is not hidden here. The animator's repeat listener hides it at the
            // end of its current cycle.
            case MSG_END_LOADING:
                stopLoadingOnRepeat = true;
                break;

            case MSG_SHOW_PAUSE:
                pauseView.setVisibility(View.VISIBLE);
                progressLine.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;

            case MSG_HIDE_PAUSE:
                pauseView.setVisibility(View.GONE);
                break;

            case MSG_SHOW_COVER:
                coverView.setVisibility(View.VISIBLE);
                break;

            case MSG_HIDE_COVER:
                coverView.setVisibility(View.GONE);
                break;
        }
        return super.onDelegateMessage(msg);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        FxLogger.debug("SVVideoDelegate", "onSurfaceTextureAvailable mPageIndex = " + pageIndex);
        // The rebind is attempted before surfaceReady is set, and the link is cleared so
        // openPlayer reopens into the new surface.
        rebindSurface();
        surfaceReady = true;
        lastLink = "";
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        FxLogger.debug("SVVideoDelegate", "onSurfaceTextureSizeChanged mPageIndex = " + pageIndex);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            // The position is saved so the next open resumes here. needsResume makes onResume
            // reopen rather than just start.
            resumePosition = player.getCurrentPosition();
        }
        lastLink = "";
        surfaceReady = false;
        needsResume = true;
        mainHandler.sendEmptyMessage(MSG_SHOW_COVER);
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (visibleToUser) {
            if (isConnected) {
                // Reconnecting only reopens when lastLink was cleared, for example after an error.
                // Otherwise it just ends the loading line.
                openPlayer();
                mainHandler.sendEmptyMessage(MSG_END_LOADING);
            } else {
                mainHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            }
        }
    }


    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            // Runs from 0 to 2 over 600 ms and restarts forever. It is built once and reused.
            loadingAnimator = ValueAnimator.ofFloat(0f, 2f).setDuration(600);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    int lineWidth = 0;
                    // Values below 1.1 set the line to that fraction of the screen width, and 0.9
                    // to 1.1 snaps to full width. Values of 1.1 and above give width 0. For
                    // example, 0.5 gives half the width and 1.5 gives 0, so the line sweeps open
                    // during the first half of the cycle and is empty for the second. Layout is
                    // requested only when the width changes.
                    if (value < 1.1f) {
                        if (value > 0.9f && value < 1.1f) {
                            value = 1f;
                        }
                        lineWidth = (int) (lineMaxWidth * value);
                    }
                    if (progressLine != null && progressLine.getLayoutParams() != null) {
                        if (progressLine.getLayoutParams().width != lineWidth) {
                            progressLine.getLayoutParams().width = lineWidth;
                            progressLine.requestLayout();
                        }
                    }
                }
            });

            loadingAnimator.addListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // Stopping on a repeat boundary means the line always finishes a whole cycle
                    // before it is hidden after MSG_END_LOADING.
                    if (stopLoadingOnRepeat) {
                        stopLoadingAnimation();
                        if (progressLine != null)
                            progressLine.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Starting clears the stop flag so an earlier end-loading does not cut the new run short.
        // A running animator is left alone.
        if (!loadingAnimator.isRunning()) {
            stopLoadingOnRepeat = false;
            loadingAnimator.start();
        }
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }

    /**
     * A playing event clears the static gate and forces a reopen. needsResume was just set true,
     * so the branch below always reopens when the page is attached. A not-playing event sets the
     * gate, which blocks openPlayer on every page until it is cleared.
     */
    public void onEventMainThread(PlayState event) {
        if (visibleToUser) {
            if (event.playing) {
                SdkFacade.debugEnabled = false;
                needsResume = true;
                if (attached) {
                    attachListeners();
                    boolean hasRebind = rebindSurface();
                    if (needsResume || hasRebind) {
                        lastLink = "";
                        openPlayer();
                        needsResume = false;
                    }
                }
            } else {
                SdkFacade.debugEnabled = true;
                needsResume = false;
            }
        }
    }

    public void addListener(VisibilityListener listener) {
        // Listeners with equal hashCode values share a key, so a later one replaces the earlier
        // one.
        listeners.put(listener.hashCode(), listener);
    }

}
