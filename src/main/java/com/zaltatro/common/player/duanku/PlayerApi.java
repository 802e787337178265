/*
 * Contract for a video player that the app drives: callers register PlayController listeners, set
 * a source, optionally attach a render surface, control playback, and finally stop or release the
 * player; VideoPlayer is the implementation here.
 */
package com.zaltatro.common.player.duanku;

import android.content.Context;
import android.view.Surface;

import com.zaltatro.common.player.liveplayer.PlayController;

public interface PlayerApi {
    public void pruneCacheDir(Context context, String cacheDir);

    public void setOnCompletionListener(PlayController.OnCompletionListener listener);

    public void setOnErrorListener(PlayController.OnErrorListener listener);

    public void setOnPreparedListener(PlayController.OnPreparedListener listener);

    public void setOnFirstFrameRenderListener(PlayController.OnFirstFrameRenderListener listener);

    public void setOnInfoListener(PlayController.OnInfoListener listener);

    public void setVolume(float volume);

    /**
     * In VideoPlayer this overload forwards to the seven-argument one with useProxy set to true.
     */
    public void setDataSource(Context context, String path, long startMs, String cachePath, boolean useCutPic, int cutType);

    public void setDataSource(Context context, String path, long startMs, String cachePath, boolean useCutPic, int cutType, boolean useProxy);

    public void start();

    public void pause();

    public void seekTo(int msec);

    public int getPlayState();

    public long getDuration();

    public long getCurrentPosition();

    public void releaseNewRender();

    public int getVideoWidth();

    public int getVideoHeight();

    /**
     * The surface and its size go to the native renderer; releaseNewRender undoes this.
     */
    public boolean initNewRender(Surface surface, int w, int h);

    public void stop();

    public void release();
}
