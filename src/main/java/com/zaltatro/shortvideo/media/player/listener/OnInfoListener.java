/*
 * Receives EditPlayer status codes as a what/extra pair, plus a boolean result.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 播放过程中的信息，返回true表示已处理
 */
public interface OnInfoListener {

    boolean onInfo(EditPlayer mp, int what, int extra);
}
