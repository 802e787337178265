/*
 * Callback interface invoked with the EditPlayer after a seek has finished.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 跳转完成
 */
public interface OnSeekCompleteListener {

    void onSeekComplete(EditPlayer mp);
}
