/*
 * Contract for a video view used by player code: it provides and binds a Surface, takes a play
 * source, holds a PlayerWrapper and captures a frame to a CaptureCallback.
 */
package com.zaltatro.common.player.liveplayer;

import android.view.Surface;

import com.zaltatro.fanxing.core.player.PlayerWrapper;

public interface IVideoView {
    public Surface getSurface();
    public void releaseSurface();
    public boolean bindSurface();
    void setPlaySource(String playSource);
    PlayerWrapper getPlayerManager();
    void setPlayer(PlayerWrapper value);
    void capture(CaptureCallback callback);

}
