/*
 * Adapts the MediaPlayerController interface onto an MVController engine, which exists only when
 * the native libraries load from the context. When they do not load, every call does nothing, the
 * getters return 0 and applyMusic returns -1. Calls are forwarded by the mapping written below,
 * not by matching names: for example setVolume goes to setEffectType, reset to render, prepare to
 * stopConvert and setLooping to enableDJEffect. Drawing, viewport changes, display release and
 * engine release all take stateLock, so they never run at the same time. A released flag is
 * cleared by setDataSource, set by stop and updateFrame, and returned by isPlaying.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.player.duanku.NativeLibLoader;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.shortvideo.controller.MediaPlayerController;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

import javax.microedition.khronos.opengles.GL10;

public class MvPlayerController implements MediaPlayerController {
	private boolean mvAvailable = false;
	/**
	 * Held by onDrawFrame, setViewport, reset, stop and updateFrame.
	 */
	private final Object stateLock = new Object();
	/**
	 * False after setDataSource and true after stop or updateFrame. isPlaying returns it as is.
	 */
	private boolean released = false;
	private MVController mvController = null;

	public MvPlayerController(Context context) {
		// If loading fails, mvController stays null, and every method below checks for that before
		// forwarding.
		mvAvailable = NativeLibLoader.loadLibrariesFromDir(context);
		if (mvAvailable) {
			mvController = new MVController();
		}

	}

	@Override
	public void setAudioPath(String audioPath) {
		if (mvController != null)
			mvController.setEffectFilePath(audioPath);

	}

	/**
	 * A static helper that does not touch the engine. It starts SplashActivity in a new task, and
	 * CLEAR_TASK, which Android honours only together with NEW_TASK, discards the activities
	 * already in that task.
	 */
	public static void launchSplash(Context context) {

		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		context.startActivity(intent);
	}

	@Override
	public void setPreparedListener(MVController.OnPreparedListener l) {
		if (mvController != null)
			mvController.setOnPreparedListener(l);
	}

	@Override
	public void setFirstFrameListener(MVController.OnFirstFrameRenderListener l) {
		if (mvController != null)
			mvController.setOnFirstFrameRenderListener(l);
	}

	@Override
	public void setCompletionListener(MVController.OnCompletionListener l) {
		if (mvController != null)
			mvController.setOnCompletionListener(l);
	}

	@Override
	public void setSeekListener(MVController.OnSeekCompletionListener l) {
		if (mvController != null)
			mvController.setOnSeekCompletion(l);
	}

	@Override
	public void setDataSource(String audioFilePath) {
		if (mvController != null) {
			mvController.setPlaySource(audioFilePath);
			// The flag is reset only when the engine exists.
			released = false;
		}
	}

	@Override
	public void start() {
		if (mvController != null)
			mvController.startPlay();
	}

	@Override
	public void pause() {
		if (mvController != null)
			mvController.pausePlay();
	}

	@Override
	public void seekTo(int i) {
		if (mvController != null)
			mvController.seekTo(i);
	}

	@Override
	public void release() {

		// Stops playback only; the engine object and its display are kept.
		if (mvController != null) {
			mvController.stopPlay();
		}
	}

	@Override
	public void setVolume(int volume) {
		if (mvController != null)
			mvController.setEffectType(volume);
	}

	@Override
	public long getCurrentPosition() {
		// Reported in milliseconds by the engine, or 0 when there is no engine.
		return mvController != null ? mvController.getPlayPositionMs() : 0;
	}

	@Override
	public long getDuration() {
		return mvController != null ? mvController.getPlayDurationMs() : 0;
	}

	@Override
	public int getState() {
		return mvController != null ? mvController.getPlayStatus() : 0;
	}

	@Override
	public void onDrawFrame(GL10 gl, boolean swapBuffer) {
		// Drawing holds the lock, so stop or updateFrame cannot release the display partway
		// through a frame.
		synchronized (stateLock) {
			if (mvController != null)
				mvController.setNativeDisplay(gl, swapBuffer);
		}
	}

	@Override
	public void setViewport(int x, int y, int width, int height) {
		synchronized (stateLock) {
			if (mvController != null)
				mvController.setArea(x, y, width, height);
		}
	}

	@Override
	public void reset() {
		synchronized (stateLock) {
			if (mvController != null)
				mvController.render();
		}
	}

	@Override
	public void prepare() {
		if (mvController != null) {
			mvController.stopConvert();
		}
	}

	@Override
	public void stop() {
		synchronized (stateLock) {
			if (mvController != null) {
				mvController.releaseDisplay();
				released = true;
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return released;
	}

	@Override
	public void updateFrame() {
		synchronized (stateLock) {
			if (mvController != null) {
				// The flag is set and the engine released inside the same locked block.
				released = true;
				mvController.release();
			}
		}
	}

	@Override
	public int applyMusic(AudioDJEntity.SVDJMusicInfoEntity djMusicMes, AudioDJEntity.SVDJMaterailMessage djMaterailMes1,
			AudioDJEntity.SVDJMaterailMessage djMaterailMes2) {
		// -1 means no engine; any other value comes from initDJMaterials.
		return mvController != null ? mvController.initDJMaterials(djMusicMes, djMaterailMes1, djMaterailMes2) : -1;
	}

	@Override
	public void setLooping(boolean enable) {
		if (mvController != null)
			mvController.enableDJEffect(enable);
	}

}
