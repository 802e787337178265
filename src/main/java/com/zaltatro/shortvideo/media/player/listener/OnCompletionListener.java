/*
 * Callback interface invoked with the EditPlayer whose playback reached its end.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 播放到结尾
 */
public interface OnCompletionListener {

    void onCompletion(EditPlayer mp);
}
