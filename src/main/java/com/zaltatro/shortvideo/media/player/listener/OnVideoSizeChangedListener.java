/*
 * Callback interface receiving the EditPlayer and its new video width and height.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 视频尺寸变化
 */
public interface OnVideoSizeChangedListener {

    void onVideoSizeChanged(EditPlayer mp, int width, int height);
}
