/*
 * Callback interface invoked with the EditPlayer when its first frame is rendered.
 */
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

/**
 * 第一帧开始渲染
 */
public interface OnRenderStartListener {

    void onRenderStart(EditPlayer mp);
}
