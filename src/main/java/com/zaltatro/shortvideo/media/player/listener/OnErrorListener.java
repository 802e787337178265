/*
 * Receives EditPlayer error codes as a what/extra pair, plus a boolean result.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 播放出错，返回true表示已处理
 */
public interface OnErrorListener {

    boolean onError(EditPlayer mp, int what, int extra);
}
