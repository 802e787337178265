/*
 * Plays the session's merged video without sound inside the page container, with a text overlay on
 * top, and loops the stretch between the chosen start and end times. On each preparation it seeks
 * to the start time, pauses, and reports the duration and fitted size to the presenter. A 300 ms
 * polling task on the main looper then restarts playback and jumps back once the position passes
 * the end time. The playing flag and the service's scrolling flag both stop that task, and
 * seekAndPlay starts it again.
 */
package com.zaltatro.collegeshortvideo.module.cover.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverService;
import com.zaltatro.collegeshortvideo.module.videotext.widget.TextDirectorLayout;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;

import java.util.List;

public class CoverPreviewController implements CoverContracts.CoverPreviewView {
    private Activity activity;
    private CoverContracts.CoverPreviewPresenter presenter;
    private CoverService service;

    private VideoView videoView;
    private Handler handler;
    private Runnable progressTask;
    private TextDirectorLayout textLayer;
    private RelativeLayout container;
    private CornerMaskView maskView;
    private ImageView coverImage;
    private int[] videoSize;
    /**
     * resumePreview sets this, and pausePreview and stopPreview clear it. While it is false the
     * polling task and resumePlayback do nothing.
     */
    private boolean playing = false;
    private TextView titleText;
    /**
     * Stops the session's text watermarks from being added twice when the video is prepared again
     * after a resume.
     */
    private boolean textWatermarksAdded = false;

    public CoverPreviewController(Activity activity, CoverContracts.CoverPreviewPresenter presenter, CoverService service) {
        this.activity = activity;
        this.presenter = presenter;
        this.service = service;
    }

    @Override
    public void onViewEvent(final View rootView) {
        bindViews(rootView);
    }

    @Override
    public void destroyPreview() {

    }

    @Override
    public void resumePreview() {
        playing = true;
        if (videoView != null) {
            videoView.setBackgroundColor(activity.getResources().getColor(R.color.eo));
        }
        loadVideo();
    }

    @Override
    public void cancelProgressUpdates() {
        if (handler != null) {
            // Only the pending poll is removed. Position and the playing flag stay, so seekAndPlay
            // can restart the loop.
            handler.removeCallbacks(progressTask);
        }
    }

    @Override
    public void pausePlayback() {
        if (videoView != null) {
            videoView.pause();
        }

        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }
    }

    @Override
    public void pausePreview() {
        playing = false;
        pausePlayback();

        // coverImage is used without a null check, so onViewEvent must have bound it first.
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopPreview() {
        playing = false;
        stopPlayback();
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void seekAndPlay(int durationMls) {
        seekTo(durationMls);
        startProgressUpdates();
    }

    private void seekTo(long msec) {
        if (videoView != null) {
            videoView.seekTo((int) msec);
            // The overlay gets the position as a fraction of the length; for example, 1500 of 6000
            // ms gives 0.25.
            textLayer.updateVisibility((float) msec / videoView.getDuration());
        }
    }

    private void bindViews(final View rootView) {
        maskView = (CornerMaskView) rootView.findViewById(R.id.uw);
        container = (RelativeLayout) rootView.findViewById(R.id.uv);
        // initPlayer adds the player to container, so container must be looked up first.
        initPlayer();

        titleText = (TextView) rootView.findViewById(R.id.aku);
        coverImage = (ImageView) rootView.findViewById(R.id.ux);
    }

    private void initPlayer() {
        if (videoView == null) {
            videoView = new VideoView(activity);
            textLayer = new TextDirectorLayout(activity);
            textLayer.setEditMode(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams);
            // The container is emptied first. The overlay is added after the video, so it is drawn
            // above it.
            container.removeAllViews();
            container.addView(videoView, layoutParams);
            container.addView(textLayer);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.setVolume(0.0F, 0.0F);
                    // set duration
                    service.setDuration(mp.getDuration());
                    // The presenter turns this into event 3, and the trim strip then builds its
                    // frames from this length.
                    presenter.onDurationPrepared(mp.getDuration());
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                            boolean result = false;
                            // On the first rendered frame the background is set to 0, which is
                            // fully transparent. Only that info is reported as handled.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setBackgroundColor(0);
                                result = true;
                            }
                            return result;
                        }
                    });
                    updateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                    // Each preparation shows the start-time frame, paused. The loop resumes it
                    // only if playing is set.
                    seekTo(service.getStartTime());
                    pausePlayback();
                    if (!service.isReady()) {
                        startProgressUpdates();
                    }
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // 当视频播放器播放到视频结束时回调
                    if (videoView != null) {
                        videoView.pause();
                    }
                    // At the end of the file, playback goes back to the start time and the loop
                    // restarts, so a window that reaches the end still repeats.
                    seekTo((int) service.getStartTime());
                    startProgressUpdates();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    // Returning false leaves the error unhandled, so the VideoView's own error
                    // handling applies.
                    return false;
                }
            });
        }
    }

    /**
     * 启动视频封面定格预览播放状态
     */
    public void startProgressUpdates() {
        // The handler and the task are created once and reused, so removeCallbacks always targets
        // the same task.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            progressTask = new Runnable() {
                @Override
                public void run() {
                    // 当定格预览播放已经到达选定结束时间时，重新scroll到起始时间点
                    if (playing && !service.isScrolling()) {
                        // With start 2000 and end 3000, a poll at 3100 seeks back to 2000. Polls
                        // are 300 ms apart, so playback can overrun the end by about that much.
                        if (videoView.getCurrentPosition() >= service.getEndTime()) {
                            seekTo(service.getStartTime());
                        }
                        resumePlayback();
                        // Removing before posting keeps a single pending copy of the task.
                        handler.removeCallbacks(progressTask);
                        handler.postDelayed(progressTask, 300);
                    }
                }
            };
        }
        if (playing) {
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, 300);
        }
    }

    private void loadVideo() {
        // Nothing loads unless the session has a non-empty merge path. Setting the path starts a
        // new preparation, which triggers onPrepared again.
        if (videoView != null && service.getSession() != null && !TextUtils.isEmpty(service.getSession().getMergePath())) {
            videoView.setVideoPath(service.getSession().getMergePath());
            videoView.requestFocus();
        }
    }

    private void resumePlayback() {
        if (playing) {
            if (videoView != null) {
                videoView.start();
            }
            coverImage.setVisibility(View.GONE);
        }
    }

    private void updateVideoSize(int mediaPlayerWidth, int mediaPlayerHeight) {
        // A zero dimension would give zero or infinite ratios in computeFitSize, so the layout is
        // left unchanged.
        if (mediaPlayerWidth == 0 || mediaPlayerHeight == 0) {
            return;
        }
        applyVideoSize(mediaPlayerWidth, mediaPlayerHeight);
    }

    /**
     * Fits the video inside the view's current size and keeps its aspect ratio. Landscape video
     * tries the full width first and any other video tries the full height, falling back to the
     * other side on overflow.
     */
    private int[] computeFitSize(View view, int mediaPlayerWidth, int mediaPlayerHeight) {
        if (view == null) {
            return null;
        }
        float video2ScreenWidth = mediaPlayerWidth * 1.0f / (mediaPlayerHeight * 1.0f);
        float video2ScreenHeight = mediaPlayerHeight * 1.0f / (mediaPlayerWidth * 1.0f);
        int currentWidth = view.getWidth();
        int currentHeight = view.getHeight();
        int changedWidth = 0;
        int changedHeight = 0;
        if (mediaPlayerWidth > mediaPlayerHeight) {
            // 宽屏视频 -> 固定宽度，调整高度
            changedWidth = currentWidth;
            // For 1280x720 in a 1080x1920 view, the width is 1080 and the height is 1080 * 0.5625
            // = 607, which fits, so the result is {1080, 607}.
            changedHeight = (int) (currentWidth * video2ScreenHeight);
            if (changedHeight > currentHeight) {
                changedHeight = currentHeight;
                changedWidth = (int) (changedHeight * video2ScreenWidth);
            }
        } else {
            // 高屏视频/等宽 -> 固定高度，调整宽度
            changedHeight = currentHeight;
            changedWidth = (int) (currentHeight * video2ScreenWidth);
            // For 720x1280 in a 1080x2400 view, the height-first width of 1350 overflows, so the
            // result is 1080 wide and 1080 * 1.777... = 1920 tall.
            if (changedWidth > currentWidth) {
                changedWidth = currentWidth;
                changedHeight = (int) (currentWidth * video2ScreenHeight);
            }
        }
        return new int[] {changedWidth, changedHeight};
    }

    private void applyVideoSize(int mediaPlayerWidth, int mediaPlayerHeight) {
        videoSize = computeFitSize(videoView, mediaPlayerWidth, mediaPlayerHeight);
        if (videoSize == null) {
            return;
        }

        // The video and the overlay get the same size and are both centred, so text positions line
        // up with the picture.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = videoSize[0];
        lp.height = videoSize[1];
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(lp);

        RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) textLayer.getLayoutParams();
        if (tlp == null) {
            tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        tlp.width = videoSize[0];
        tlp.height = videoSize[1];
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textLayer.setLayoutParams(tlp);

        // This is posted so it runs after the new params are set. The watermarks are added only
        // once, and each run resets the overlay to position 0.
        textLayer.post(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    if (!textWatermarksAdded) {
                        addTextWatermarks(service.getSession().getTextWMs());
                        textWatermarksAdded = true;
                    }
                    textLayer.updateVisibility(0.0F);
                }
            }
        });

        videoView.requestLayout();
        presenter.setVideoSize(videoSize[0], videoSize[1]);
    }

    private void addTextWatermarks(List<MVController.TextWM> textWMs) {
        for (MVController.TextWM textWM : textWMs) {
            textLayer.addItem(textWM);
        }
    }
}
