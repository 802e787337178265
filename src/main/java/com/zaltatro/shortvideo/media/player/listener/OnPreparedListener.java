/*
 * Callback interface invoked with the EditPlayer once preparation has finished.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 播放器准备完成
 */
public interface OnPreparedListener {

    void onPrepared(EditPlayer mp);
}
