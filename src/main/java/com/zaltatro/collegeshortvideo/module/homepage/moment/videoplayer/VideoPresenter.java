/*
 * Drives one player for one video frame: takes an opus, waits for the frame's surface, sets the
 * data source and starts, then loops, retries or stops on player callbacks. Starting goes through
 * prepareTask, which runs at once when the surface is ready or waits in pendingTasks until
 * onSurfaceTextureAvailable. The stopped flag is the shared guard: stopPlayback sets it and
 * detaches every listener, and queued tasks and prepared callbacks check it before starting. Each
 * start and stop is mirrored into PlayTracer, and buffering info codes are forwarded to it.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主体功能：绑定视频和PlyaerView，建立业务管理
 */

public class VideoPresenter {

    private static final String TAG = VideoPresenter.class.getSimpleName();
    /**
     * Shared by all presenters: each constructor reloads it from the "MUTE_STATUS" preference,
     * setMuted writes it back, and every start applies it.
     */
    public static boolean muted = true;

    private OpusInfo currentOpus;
    private boolean stopped = false;
    private boolean surfaceReady = false;
    private long startPosition = 0;
    private final PlayerWrapper player;
    private final PlayerView frame;
    private final PlayerManager playerManager;
    private int errorRetries = 0;
    private Handler handler = new Handler();
    /**
     * Work waiting for the surface; play and resume add prepareTask at most once.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();
    private Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            // A new surface bound to the player needs a full restart with a fresh tracer start;
            // with no surface or the same one, only listeners, source and start are redone.
            if (rebindSurface()) {
                startPlayback();
            } else {
                registerListeners();
                setDataSource();
                startIfNotPlaying();
            }
        }
    };
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            DebugLog.infoTag(TAG, "onSurfaceTextureAvailable:" + currentOpus.toString());
            surfaceReady = true;
            // A stop made before the surface arrived discards the queued start, since the list is
            // cleared either way.
            if (!pendingTasks.isEmpty() && !stopped) {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
            }
            pendingTasks.clear();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            DebugLog.infoTag(TAG, "onSurfaceTextureDestroyed" + currentOpus.toString());
            surfaceReady = false;
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private PlayController.OnCompletionListener completionListener = new PlayController.OnCompletionListener() {
        @Override
        public void onCompletion(PlayController mp) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "播放完成:" + getDesc());
            }
            // Reports the finished run but keeps the tracer's id, then replays from the start, so
            // the video loops.
            PlayTracer.getInstance().finish(false);
            startPosition = 0;
            startPlayback();
        }
    };
    private PlayController.OnFirstFrameRenderListener firstFrameListener = new PlayController.OnFirstFrameRenderListener() {
        @Override
        public void onRendered(PlayController pc) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "首次绘制:" + getDesc());
            }
            PlayTracer.getInstance().onFirstFrame();
            frame.showPlayer();
            frame.setControlsVisible(false);
        }
    };
    private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener() {
        @Override
        public void onPrepared(PlayController pc, int status, int isEnd) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "准备完成:" + getDesc());

            }
            // A stop that arrived while preparing wins over this late callback.
            if (!stopped) {
                startIfNotPlaying();
            }
        }
    };
    private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController pc, int what, int extra) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "播放错误:" + getDesc() + " what:" + what + " extra:" + extra);
            }
            if (what == PlayController.KPlayerErrorType.KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR || what == PlayController.KPlayerErrorType.KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION) {
                // Turns hardware decoding off through DeviceHelper and restarts; these restarts do
                // not count toward errorRetries.
                DeviceHelper.setHardwareDecodeEnabled(false);
                startPlayback();
            } else if (what == PlayController.KPlayerErrorType.KPLAYER_ERROR_CONNECT_FAILED ||
                       what == PlayController.KPlayerErrorType.KPLAYER_ERROR_UNKNOWN ||
                       what == PlayController.KPlayerErrorType.KPLAYER_GETAUDIO_ERROR ||
                       what == PlayController.KPlayerErrorType.KPLAYER_ERROR_CREATEPLAYER_FAILED ||
                       what == PlayController.KPlayerErrorType.KPLAYER_ERROR_READ_FRAME_ERROR ||
                       what == PlayController.KPlayerErrorType.KPLAYER_ERROR_STREAMINFO_ERROR) {

                // 最多重试三次，之后才上报错误并停止
                if (errorRetries <= 2) {
                    // errorRetries is reset only by play, so retries are counted across loops of
                    // the same opus.
                    errorRetries++;
                    startPlayback();
                } else {
                    PlayTracer.getInstance().reportError(what, extra);
                    stopPlayback();
                }
            } else {
                // Any other code is only reported; playback is neither restarted nor stopped here.
                PlayTracer.getInstance().reportError(what, extra);
            }
        }
    };
    private PlayController.OnInfoListener infoListener = new PlayController.OnInfoListener() {
        @Override
        public void onInfo(PlayController pc, int what, int extra, Object obj) {
            onBufferingChanged(what, extra);
        }
    };
    private final FragmentProvider listFragment;

    public VideoPresenter(FragmentProvider fragmentGet, PlayerView playerView) {
        this.listFragment = fragmentGet;
        playerManager = PlayerManager.getInstance();
        player = playerManager.getPlayer(FxApplication.appContext);
        frame = playerView;
        frame.setPresenter(this);
        // The frame keeps this presenter and routes surface events to surfaceListener, which runs
        // the queued start.
        frame.setSurfaceTextureListener(surfaceListener);
        muted = PrefsStore.getBool("MUTE_STATUS", true);
    }

    public boolean isIdle() {
        // True when stopped or the player is not playing, e.g. paused; ListVideoFrame.bind then
        // resumes instead of doing nothing.
        return stopped || !player.isPlaying();
    }

    public void setMuted(boolean muted) {
        player.setMuted(muted);
        VideoPresenter.muted = muted;
        PrefsStore.putBool("MUTE_STATUS", muted);
    }

    public void play(OpusInfo opus) {
        // Resets position and retry count for the new opus; stopped is cleared so a queued start
        // may run.
        currentOpus = opus;
        startPosition = 0;
        errorRetries = 0;
        stopped = false;
        if (surfaceReady) {
            prepareTask.run();
        } else {
            if (!pendingTasks.contains(prepareTask)) {
                pendingTasks.add(prepareTask);
            }
        }
        // Posted so the frame attaches itself after the caller returns; the frame must also
        // implement VideoItemHost.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((VideoItemHost) frame).onShow(currentOpus);
            }
        });
    }

    public void resume() {
        // Keeps the current opus and retry count, unlike play.
        stopped = false;
        if (surfaceReady) {
            prepareTask.run();
        } else {
            if (!pendingTasks.contains(prepareTask)) {
                pendingTasks.add(prepareTask);
            }
        }
    }

    public void stop() {
        stopPlayback();
    }

    public void destroy() {
        stopPlayback();
    }

    private boolean rebindSurface() {
        boolean hasRebind = false;
        PlayerWrapper.RenderSurface playerSurface = player.getRenderSurface();
        // No surface or the same surface returns false; true needs a different surface that
        // initRender accepts after the old render is released.
        Surface viewSurface = frame.getPlayerView().getSurface();
        Surface surface = playerSurface == null ? null : playerSurface.surface;
        if (viewSurface == null) {
            hasRebind = false;
        } else if (viewSurface != surface) {
            player.releaseRender();
            hasRebind = player.initRender(viewSurface, frame.getPlayerView().getDisplayWidth(),
                    frame.getPlayerView().getDisplayHeight());

        }
        return hasRebind;
    }

    private void startPlayback() {
        stopped = false;
        // Without an opus link nothing is started, though stopped is already cleared.
        if (currentOpus != null && !TextUtils.isEmpty(currentOpus.getLink())) {
            // Stops first so the data source is set on an idle player, then restarts tracing with
            // fresh counters.
            player.stop();
            registerListeners();
            setDataSource();
            PlayTracer.getInstance().start(currentOpus.title, currentOpus.id, currentOpus.video_duration, currentOpus.video_filesize);
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "开始播放:" + getDesc());
            }
        }
    }

    private void registerListeners() {
        player.setCompletionListener(completionListener);
        player.setFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setErrorListener(errorListener);
        player.setInfoListener(infoListener);
    }

    private void unregisterListeners() {
        player.setCompletionListener(null);
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setErrorListener(null);
        player.setInfoListener(null);
    }

    private void setDataSource() {
        frame.setControlsVisible(true);
        playerManager.setCurMvPlayUrl(currentOpus.getLink());
        // startPosition is only ever set to 0 in this class, so each source starts from the
        // beginning.
        player.setDataSource(FxApplication.appContext, currentOpus.getLink(), startPosition, currentOpus.id + ".kgtmp",
                false, 0);
    }

    private void startIfNotPlaying() {
        stopped = false;
        // Applies the shared mute state on every start, so a toggle in another frame carries over.
        player.setMuted(muted);
        if (!player.isPlaying()) {
            player.start();
        }
    }

    private void stopPlayback() {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "停止当前播放对象:" + getDesc());
        }
        player.stop();
        startPosition = 0;
        // Detaching listeners keeps late completion, error or prepared callbacks from restarting a
        // stopped player.
        unregisterListeners();
        stopped = true;
        // finish(true) reports this run and clears the tracer's id, so later tracer calls do
        // nothing until the next start.
        PlayTracer.getInstance().finish(true);
    }

    private String getDesc() {
        if (currentOpus == null) {
            return "";
        } else {
            return currentOpus.getShortDesc();
        }
    }

    private void onBufferingChanged(int what, int extra) {
        // Info 0 shows the spinner, closes the tracer's played interval and opens a stall
        // interval. Info 1 records that stall, opens the played interval again and hides the
        // spinner. Other codes are ignored.
        if (what == 0) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "开始缓冲:" + getDesc());
            }
            PlayTracer.getInstance().onBufferingEnd();
            frame.setControlsVisible(true);
        } else if (what == 1) {
            if (DebugLog.debug) {
                DebugLog.infoTag(TAG, "结束缓冲:" + getDesc());
            }
            PlayTracer.getInstance().onPlaybackPause();
            // startTiming only opens the played interval while the tracer holds an id.
            PlayTracer.getInstance().startTiming();
            frame.setControlsVisible(false);
        }
    }

    public OpusInfo getCurrentOpus() {
        // ListVideoFrame.bind compares this by reference to decide between restart and resume.
        return currentOpus;
    }
}
