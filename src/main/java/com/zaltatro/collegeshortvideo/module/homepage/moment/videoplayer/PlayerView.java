/*
 * VideoPresenter drives its view through these calls: registration, the loading indicator, the
 * player widget and its surface, and revealing the player over the cover.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.videoplayer;

import android.view.TextureView;

import com.zaltatro.fanxing.shortvideo.player.widget.SVPlayerView;

/**
 * 实现此接口，即可接收VideoPresenter回调
 */

public interface PlayerView {
    void setPresenter(VideoPresenter presenter);
    void setControlsVisible(boolean visible);
    SVPlayerView getPlayerView();
    void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    void showPlayer();
}
