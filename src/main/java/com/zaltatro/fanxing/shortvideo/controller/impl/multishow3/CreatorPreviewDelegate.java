/*
 * Plays a video preview on a TextureView through a PlayerWrapper, showing a cover until frames
 * arrive and a loading view with a percent label while the file is being cached. Playback needs
 * both bound data and a ready surface: bindData and onSurfaceTextureAvailable each call
 * resetPrepared, which only starts when the player view has a surface. Cache progress is polled
 * from DownloadCenter every 100 ms; on reaching 100 it records the cached path on the entity and
 * hides the loading view. Recording events map onto the effect hooks, starting a recording calls
 * onStopEffect and stopping one calls onStartEffect, and the entity's step decides which player
 * mode is set.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow3;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVBasePlayerViewDelegate;
import com.zaltatro.collegeshortvideo.common.rx.SimpleErrorAction;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.collegeshortvideo.widget.RatioFrameLayout;
import com.zaltatro.collegeshortvideo.widget.SVMultiShowPlayerView;
import com.zaltatro.common.player.liveplayer.DownloadCenter;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.shortvideo.controller.impl.effect.EffectCallback;
import com.zaltatro.fanxing.shortvideo.controller.impl.model.ResumeFlag;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.common.util.TraceLog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class CreatorPreviewDelegate extends SVBasePlayerViewDelegate implements TextureView.SurfaceTextureListener, RecordCallback, EffectCallback {

    private SVMultiShowPlayerView playerView;
    private PlayerWrapper mediaPlayer;
    private RatioFrameLayout ratioLayout;
    private ImageView coverView;

    /**
     * Set when the texture becomes available and cleared when it is destroyed; onResume only
     * restarts playback while it is set.
     */
    private boolean surfaceReady;
    private long pendingSeekPosition;
    /**
     * Reset by bindData so a new video polls its own cache; once true, preloadCache and
     * onBeforePlay skip their work.
     */
    private boolean cacheComplete = false;

    private boolean enableRatio;

    private CompositeSubscription progressSubscription;
    private View loadingView;
    private TextView progressText;
    private SVMultiShowVideoEntity entity;
    private String videoUrl = "http://media.example/video/default.mp4";
    private boolean bufferedFlag = false;
    /**
     * Holds the start time until the first frame after a reset, then holds the elapsed buffering
     * time instead.
     */
    private long bufferStartTime;
    private boolean sizeChanged;

    public CreatorPreviewDelegate(Activity activity, boolean enableRatio) {
        super(activity);
        this.enableRatio = enableRatio;
    }

    @Override
    public PlayerWrapper createPlayer() {
        // Created lazily once; later calls return the same player.
        if (mediaPlayer == null) {
            mediaPlayer = new PlayerWrapper(getActivity());
        }
        return mediaPlayer;
    }

    public void setStep(int step) {
        if (entity != null) {
            entity.step = step;
        }
    }

    public void bindData(final SVMultiShowVideoEntity data) {
        if (data != null) {
            // entity is replaced before resetPrepared runs, so step and duration updates apply to
            // the new video.
            entity = data;
            videoUrl = data.link;
            cacheComplete = false;

            // Posting defers the read until after layout, so the measured size used to resize the
            // image is set.
            coverView.post(new Runnable() {
                @Override
                public void run() {
                    int w = coverView.getMeasuredWidth();
                    int h = coverView.getMeasuredHeight();
                    TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "bindData: width=" + w + ",height=" + h);
                    DraweeLoader.of((SimpleDraweeView) coverView).setUrl(data.cover).setResize(w, h).setPlaceholder(R.color.rn).load();
                }
            });

            // Starts at once if the surface already exists; otherwise onSurfaceTextureAvailable
            // starts it later.
            resetPrepared();

            TraceLog.trace("previewtrace", "bindData: ");
        }
    }

    public void onEventMainThread(ResumeFlag event) {
        if (event != null && ratioLayout != null) {
            // The fixed size applies only when the event reports resumed and ratio mode was
            // enabled at construction.
            ratioLayout.setFixSize(event.resumed & enableRatio);
        }
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        ratioLayout = view.findViewById(R.id.azx);
        playerView = view.findViewById(R.id.azy);
        coverView = view.findViewById(R.id.azq);
        progressText = view.findViewById(R.id.b00);
        loadingView = view.findViewById(R.id.azz);

        if (playerView != null) {
            playerView.setPlayer(mediaPlayer);
            playerView.addSurfaceTextureListener(this);
        }
        ratioLayout.setFixSize(enableRatio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (progressSubscription != null) {
            // Stops the cache-progress polling so it does not keep updating views after teardown.
            progressSubscription.unsubscribe();
        }
    }

    @Override
    public void resetPrepared() {
        TraceLog.trace("previewtrace", "openPlay: ");

        // Without a surface nothing happens here; the surface callback repeats this call when one
        // arrives.
        if (playerView.getSurface() != null) {
            // Clearing the flag lets the next frame update measure a fresh buffering time.
            bufferedFlag = false;
            playSource(videoUrl);
            if (playerView != null) {
                playerView.bindSurface();
            }
            // Shows the loading view only while the cache is incomplete.
            onBeforePlay();
        }
    }

    public void playSource(String source) {
        if (mediaPlayer != null) {
            // The MD5 of the source is passed as its cache key, the same key preloadCache and
            // saveLocalPath use, and seekPosition sets where playback starts.
            mediaPlayer.setDataSourceFromBackup(getActivity(), source, seekPosition, Md5Util.md5(source), false, 0);
            preloadCache(source);
        }
    }

    private void updateProgress(int percent) {
        if (progressText != null) {
            progressText.setText(percent + "%");
        }
        // Any value of 100 or more, including the direct call for a fully cached file, finishes
        // the cache step.
        if (percent >= 100) {
            cacheComplete = true;
            saveLocalPath();
            onAfterPlay();
            // Unsubscribing the composite stops every polling task added to it.
            if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                progressSubscription.unsubscribe();
            }
        }
    }

    private void saveLocalPath() {
        String hash = Md5Util.md5(videoUrl);
        // The path is looked up by the hash of videoUrl, which matches the source passed from
        // resetPrepared.
        entity.localPath = DownloadCenter.getInstance(getActivity()).getMVCompletelyCachedPath(hash, null);
    }

    private void preloadCache(final String source) {
        // After completion no new polling starts; bindData clears the flag for the next video.
        if (!cacheComplete) {
            final String hash = Md5Util.md5(source);
            String cache = DownloadCenter.getInstance(getActivity()).getMVCompletelyCachedPath(hash, null);
            TraceLog.trace("previewtrace", "call cache: " + cache);
            // A non-empty cached path means the file is already complete, so progress jumps to 100
            // without polling.
            if (!TextUtils.isEmpty(cache)) {
                updateProgress(100);
            } else {
                // 每 100ms 查询一次下载进度
                Subscription progressTask = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS).map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        // Returns 0 when the info is missing or has fewer than two entries.
                        long[] progressInfo = DownloadCenter.getInstance(getActivity()).getMVDownloadProgress(hash, null);
                        int percent = 0;
                        if (progressInfo != null && progressInfo.length >= 2) {
                            TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "call progressInfo: " + Arrays.toString(progressInfo));
                            // Element 1 over element 0: {2000, 500} gives 25. If element 0 is 0,
                            // the total is not known yet and the result is 0.
                            percent = progressInfo[0] > 0 ? (int) (progressInfo[1] * 1.0f / progressInfo[0] * 100) : 0;
                            TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "call percent: " + percent + ",thread=" + Thread.currentThread().getName());
                        }
                        return percent;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // observeOn moves each value to the main thread, so the label and views
                        // are updated there.
                        updateProgress(integer);
                    }
                }, new SimpleErrorAction());

                // One composite holds every polling task, so a single unsubscribe cancels them
                // all.
                if (progressSubscription == null) {
                    progressSubscription = new CompositeSubscription();
                }
                progressSubscription.add(progressTask);
            }
        }
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        TraceLog.trace("previewtrace", "renderedFrame: ");

        // In the record and effect steps the first frame triggers onStartEffect and the mode is
        // then set to 3.
        if(entity != null && (entity.isRecordStep() || entity.isEffectStep())) {
            onStartEffect();
            mediaPlayer.setMode(3);
        }
    }

    @Override
    public void onPrepared2(int what, int extra) {
        super.onPrepared2(what, extra);
        
        long duration = mediaPlayer.getDuration();
        long cur = mediaPlayer.getCurrentPosition();
        // Applies a seek position set earlier, such as the one from onDeleteRecordPcs, once the
        // player is prepared.
        if (cur != seekPosition) {
            mediaPlayer.seekTo((int) seekPosition);
        }
        TraceLog.trace("previewtrace", "preparedPlay: " + duration + ",mSeekPosition=" + seekPosition);

        if(entity != null) {
            // Stores the duration on the entity so the player's length is available with the data.
            entity.durationMs = duration;
            boolean mute = entity.isRecordStep() || entity.isEffectStep();
            // Record and effect steps use mode 2, every other step mode 3.
            mediaPlayer.setMode(mute ? 2 : 3);
        }
        // Every prepare ends by binding the surface and calling onStopEffect.
        onStopEffect();
    }

    @Override
    public void onStopEffect() {
        boolean bindSuccess = bindPlayerSurface();
        TraceLog.trace("previewtrace", "startPlay: " + bindSuccess);

        int state = mediaPlayer.getPlayState();
        TraceLog.trace("previewlog", "startPlay: " + state);
        if (mediaPlayer != null) {
            long cur = mediaPlayer.getCurrentPosition();
            TraceLog.trace("previewlog", "startPlay: cur time" + cur + ",seek to " + pendingSeekPosition);
        }

        super.onStopEffect();

        // Marks the start of buffering; onSurfaceTextureUpdated later turns it into an elapsed
        // time.
        bufferStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBeforePlay() {
        // Once the cache is complete the loading view stays hidden.
        if (!cacheComplete) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAfterPlay() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAfterStop() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceLog.trace("previewtrace", "onResume: " + getActivity());

        // Listeners are attached again before the surface is rebound and playback is restarted.
        attachListeners();

        if (playerView != null) {
            playerView.resume();
        }

        bindPlayerSurface();
        // Restarts only a paused player on a ready surface, and never during the record step.
        if (surfaceReady && mediaPlayer.isPaused()) {
            if (entity != null && !entity.isRecordStep()) {
                onStopEffect();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        TraceLog.trace("previewtrace", "onPause: " + getActivity());
        // Leaving the screen goes through the same path as starting an effect.
        onStartEffect();
    }

    @Override
    public void onStartEffect() {
        TraceLog.trace("previewtrace", "pausePlay: ");
        super.onStartEffect();
        bufferedFlag = false;
    }

    private boolean bindPlayerSurface() {
        return playerView != null ? playerView.bindSurface() : false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        // This is the deferred start for data bound before the surface existed.
        resetPrepared();
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onSurfaceTextureAvailable() called with: surface = [" + surface + "], width = [" + width + "], height = [" + height + "]");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onSurfaceTextureSizeChanged: ");
        sizeChanged = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        sizeChanged = false;
        showCover();
        // Returning false tells TextureView not to release the SurfaceTexture itself; the cover is
        // shown so the blank area is hidden.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onSurfaceTextureUpdated: loop in main? " + (Looper.myLooper() == Looper.getMainLooper()));
        // The cover is hidden once frames arrive while playing, or when a seek position was set.
        if (mediaPlayer.isPlaying() || seekPosition > 0L) {
            onAfterStop();
        }
        // 首帧到达时记录缓冲耗时
        if (!bufferedFlag) {
            bufferedFlag = true;
            // Example: a start time of 10000 ms and a first frame at 10350 ms store 350.
            bufferStartTime = SystemClock.elapsedRealtime() - bufferStartTime;
            TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onSurfaceTextureUpdated: BufferTime = " + bufferStartTime);
        }
    }

    @Override
    public void onStartRecording() {
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onStartRecording: ");
        // Starting a recording goes through the same path as onStopEffect.
        onStopEffect();
    }

    @Override
    public void onStopRecording() {
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onStopRecording: ");
        // Stopping a recording goes through the same path as onStartEffect.
        onStartEffect();
    }

    @Override
    public void onDeleteRecordPcs(long totalDuration) {
        TraceLog.trace("SVMultiShowCreatorPreviewDelegate", "onDeleteRecordPcs: " + totalDuration);
        // Stored even when the player is not prepared; onPrepared2 seeks to it later.
        seekPosition = totalDuration;
        if (mediaPlayer != null && isPrepared()) {
            // The long duration is cast to int for seekTo.
            mediaPlayer.seekTo((int) totalDuration);
        }
    }
}
