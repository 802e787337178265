/*
 * Wraps a native-backed PlayController behind null-checked calls, so callers can keep using the
 * player even when the native libraries fail to load. The constructor loads the libraries and
 * creates the controller only on success. Every other method forwards to that controller, or
 * returns a neutral value (0 or false) when it is null. Data sources point at a cache file under a
 * configured TS cache directory, and the directory is passed to pruneCacheDir before each new
 * source is set. The wrapper also remembers the surface from the last successful initRender, which
 * releaseRender clears, and the info given to setStreamInfo, which stop clears.
 */
package com.zaltatro.fanxing.core.player;

import android.content.Context;
import android.view.Surface;

import com.zaltatro.common.player.duanku.NativeLibLoader;
import com.zaltatro.common.player.duanku.PlayerApi;
import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.io.File;

public class PlayerWrapper {

	/**
	 * Immutable record of the surface and size passed to the last successful initRender.
	 */
	public static class RenderSurface {
		public final Surface surface;
		public final int width;
		public final int height;

		public RenderSurface(Surface surface, int width, int height) {
			this.surface = surface;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Stays null when native library loading fails, which is why every forwarding method checks it
	 * first.
	 */
	private PlayerApi controller = null;
	private RenderSurface renderSurface;
	/**
	 * Only release takes this lock, so concurrent release calls reach controller.release one at a
	 * time.
	 */
	private Object releaseLock = new Object();
	private boolean hardwareSupported = false;

	public PlayerWrapper(Context context) {
		// The loader's result alone decides whether a controller exists, and nothing here tries
		// again later.
		hardwareSupported = NativeLibLoader.loadLibrariesFromDir(context);
		if (hardwareSupported) {
			controller = new PlayController();
		}
	}

	public void setCompletionListener(PlayController.OnCompletionListener completionListener) {
		if (controller != null) {
			controller.setOnCompletionListener(completionListener);
		}
	}

	public void setErrorListener(PlayController.OnErrorListener erroListener) {
		if (controller != null) {
			controller.setOnErrorListener(erroListener);
		}
	}

	public void setPreparedListener(PlayController.OnPreparedListener preparedListener) {
		if (controller != null) {
			controller.setOnPreparedListener(preparedListener);
		}
	}

	public void setFirstFrameListener(PlayController.OnFirstFrameRenderListener firstfFrameListener) {
		if (controller != null) {
			controller.setOnFirstFrameRenderListener(firstfFrameListener);

		}
	}
	
	public void setInfoListener(PlayController.OnInfoListener infoListener) {
		if (controller != null) {
			controller.setOnInfoListener(infoListener);

		}
	}

	public void reset() {
	}

	/**
	 * 静音
	 */
	public void mute() {
		setMuted(true);
	}

	public void setMuted(boolean bMuted) {
		if (controller != null) {
			// Unmuting passes 100 rather than a unit-range value, so the scale is whatever
			// PlayController.setVolume expects.
			controller.setVolume(bMuted ? 0.0F : 100.0F);
		}
	}

	public void setMode(int mode) {
	}

	public void setPath(String path) {
	}

	public void setDataSource(Context context, String url, long seek, String cachePath, boolean isVod, int offsetBuffer) {
		// Delegates with the proxy flag always set to true.
		setDataSourceWithProxy(context, url, seek, cachePath, isVod, offsetBuffer, true);
	}

	public void setDataSourceWithProxy(Context context, String url, long seek, String cachePath, boolean isVod, int offsetBuffer, boolean useProxy) {
		try {
			// The directory is created on demand and the mkdirs result is not checked; any
			// exception in this method is caught and only printed.
			File tsCache = new File(AppConfig.TS_CACHE_DIR);
			if (!tsCache.exists()) {
				tsCache.mkdirs();
			}
			// cachePath is a name relative to the cache directory, so "a.ts" becomes "<cache
			// dir>/a.ts".
			String cachefile = tsCache.getAbsolutePath() + File.separator + cachePath;
			if (controller != null) {
				controller.pruneCacheDir(context, tsCache.getAbsolutePath());
				controller.setDataSource(context, url, seek, cachefile, isVod, offsetBuffer, useProxy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDataSourceFromBackup(Context context, String url, long seek, String cachePath, boolean isVod, int offsetBuffer) {
		try {
			// Same flow as setDataSourceWithProxy, but it uses the backup cache directory and the
			// setDataSource overload that takes no proxy flag.
			File tsCache = new File(AppConfig.TS_BACKUP_CACHE_DIR);
			if (!tsCache.exists()) {
				tsCache.mkdirs();
			}
			String cachefile = tsCache.getAbsolutePath() + File.separator + cachePath;
			if (controller != null) {
				controller.pruneCacheDir(context, tsCache.getAbsolutePath());
				controller.setDataSource(context, url, seek, cachefile, isVod, offsetBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPlayerParam(PlayController.PlayerParam param) {
	}

	public void start() {
		if (controller != null) {
			controller.start();
		}
	}

	public void stop() {
		if (controller != null) {
			controller.stop();
		}
		// Stream info recorded by setStreamInfo lasts only until the next stop.
		hasStreamInfo = false;
		streamInfo = null;
	}

	public void setStreamInfo(Object info) {
		hasStreamInfo = true;
		streamInfo = info;
	}

	public boolean isPlaying() {
		// Compares getPlayState against fixed state codes; without a controller, both isPlaying
		// and isPaused report false.
		return controller != null && 3 == controller.getPlayState();
	}

	public boolean isPaused() {
		return controller != null && 4 == controller.getPlayState();
	}

	public void release() {
		synchronized (releaseLock) {
			if (controller != null) {
				controller.release();
			}
		}
	}

	public int getPlayState() {
		return controller != null ? controller.getPlayState() : 0;
	}

	public void pause() {
		if (controller != null) {
			controller.pause();
		}
	}

	public void seekTo(int msec) {
		if (controller != null) {
			controller.seekTo(msec);
		}
	}

	public long getDuration() {
		return controller != null ? controller.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return controller != null ? controller.getCurrentPosition() : 0;
	}

	private boolean hasStreamInfo;
	private Object streamInfo;

	public boolean initRender(Surface surface, int width, int height) {
		boolean initRender = false;
		if (controller != null) {
			// renderSurface is replaced only on success, so a failed init keeps the previous
			// record.
			initRender = controller.initNewRender(surface, width, height);
			if (initRender) {
				renderSurface = new RenderSurface(surface, width, height);
			} else {
				FxLogger.error("KugouPlayer", "渲染初始化失败");
			}
		}
		return initRender;
	}

	public RenderSurface getRenderSurface() {
		return renderSurface;
	}

	public void releaseRender() {
		if (controller != null) {
			controller.releaseNewRender();
			// The record is cleared only when a controller exists, which is the only case in which
			// initRender could have set it.
			renderSurface = null;
		}
	}

	public int getVideoWidth() {
		return controller != null ? controller.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return controller != null ? controller.getVideoHeight() : 0;
	}

	public static boolean isHardwareSupported() {
		// Static query answered by PlayController directly, independent of whether this instance
		// loaded the native libraries.
		return PlayController.isSupportHardware();
	}
}
