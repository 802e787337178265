/*
 * Callback interface invoked with the EditPlayer when a seek begins.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 开始跳转
 */
public interface OnSeekListener {

    void onSeek(EditPlayer mp);
}
