/*
 * Callback interface receiving the display SurfaceTexture each time it gets a new frame.
 */
package com.zaltatro.shortvideo.media.player.listener;

import android.graphics.SurfaceTexture;

/**
 * 显示用的SurfaceTexture有新的一帧
 */
public interface OnSurfaceTextureUpdatedListener {

    void onSurfaceTextureUpdated(SurfaceTexture surface);
}
