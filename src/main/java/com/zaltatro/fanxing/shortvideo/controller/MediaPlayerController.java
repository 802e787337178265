/*
 * A player contract for media drawn on a GL surface. onDrawFrame renders into the region set by
 * setViewport and takes a flip flag. Listeners for prepare, first frame, seek and completion use
 * MVController's listener types. Playback is driven by setDataSource, prepare, start, pause,
 * seekTo, stop, reset and release. Position and duration are read as longs, while seekTo takes an
 * int. applyMusic takes DJ music info plus audio and video material and returns an int.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

import javax.microedition.khronos.opengles.GL10;

public interface MediaPlayerController {

    void onDrawFrame(GL10 gl, boolean flip);

    void setCompletionListener(MVController.OnCompletionListener onCompletionListener);

    void setFirstFrameListener(MVController.OnFirstFrameRenderListener onFirstFrameRenderListener);

    void setPreparedListener(MVController.OnPreparedListener onPreparedListener);

    void setSeekListener(MVController.OnSeekCompletionListener onSeekCompletionListener);

    void setDataSource(String dataSource);

    void setLooping(boolean looping);

    void seekTo(int position);

    void setViewport(int viewportX, int viewportY, int viewportWidth, int viewportHeight);

    void pause();

    void setAudioPath(String audioPath);

    void setVolume(int volume);

    void release();

    long getCurrentPosition();

    long getDuration();

    int getState();

    void reset();

    void prepare();

    void stop();

    boolean isPlaying();

    void start();

    void updateFrame();

    int applyMusic(AudioDJEntity.SVDJMusicInfoEntity musicEntity, AudioDJEntity.SVDJMaterailMessage audio,
                   AudioDJEntity.SVDJMaterailMessage video);

}
