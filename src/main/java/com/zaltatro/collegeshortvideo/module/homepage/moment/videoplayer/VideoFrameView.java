/*
 * Builds the video frame's views and exposes them to VideoPresenter: a container holding a cover
 * image, a loading spinner, a mute toggle and the player widget. The presenter registers itself
 * through setPresenter and its surface listener, then toggles the spinner and reveals the player
 * on the first frame. Taps on the mute button and on the player go to an optional click listener.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.helper.RotationAnimator;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.widget.CheckedImageView;
import com.zaltatro.fanxing.shortvideo.player.widget.SVPlayerView;
import com.zaltatro.shortvideo.common.util.ViewUtils;

public class VideoFrameView implements PlayerView {

    protected VideoPresenter presenter;
    protected ImageView coverView;
    protected ViewGroup container;
    private View loadingView;
    private RotationAnimator frameTimer;
    protected CheckedImageView muteButton;
    private SVPlayerView playerView;
    private VideoFrameClickListener clickListener;

    public VideoFrameView(Context context, View root) {
        // Reuses a container found under root; otherwise inflates a standalone one without a
        // parent, which starts with no layout params.
        container = (ViewGroup) ViewUtils.findView(root, R.id.header_feature_container);
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_video_frame, null);
        }
        loadingView = ViewUtils.findView(container, R.id.video_loading);
        if (frameTimer == null) {
            frameTimer = new RotationAnimator(loadingView);
            // Spinner animation duration of 1000 ms.
            frameTimer.setDuration(1000L);
        }
        muteButton = (CheckedImageView) ViewUtils.findView(container, R.id.video_mute);
        muteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggled first, so the listener receives the new muted value.
                        muteButton.toggle();
                        if (clickListener != null) {
                            clickListener.onMuteToggle(muteButton.isChecked());
                        }
                    }
                }
        );
        coverView = (ImageView) ViewUtils.findView(container, R.id.video_cover);
        playerView = (SVPlayerView) ViewUtils.findView(container, R.id.video_player);
        playerView.setFixSize(false);
        playerView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // Reports the presenter's current opus; VideoPresenter's constructor
                            // sets presenter through setPresenter.
                            clickListener.onItemClick(presenter.getCurrentOpus());
                        }
                    }
                }
        );
    }

    @Override
    public void setPresenter(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // Shown and rotating while loading or buffering; hidden and stopped once the first frame
        // or the end of buffering arrives.
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
            frameTimer.startRotation();
        } else {
            loadingView.setVisibility(View.GONE);
            frameTimer.finishRotation();
        }
    }

    @Override
    public SVPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        playerView.setUserSurfaceTextureListener(listener);
    }

    @Override
    public void showPlayer() {
        // Called on the first rendered frame, so the cover stays up until real video is drawn.
        coverView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
    }

    public void setClickListener(VideoFrameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives taps on the playing frame and the new mute state after each toggle.
     */
    public interface VideoFrameClickListener {
        void onItemClick(OpusInfo info);
        void onMuteToggle(boolean isMuted);
    }
}
