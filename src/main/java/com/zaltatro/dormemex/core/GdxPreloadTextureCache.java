/*
 * Keeps an LRU cache of up to 300 libGDX textures keyed by absolute file path, created on first
 * lookup and disposed when evicted, and preloads the pk result animation frames into it. preload
 * reads the config for one of the two pk result ids, then on the GDX thread loads the background,
 * light and banner frames and sets the matching flag. releaseCache disposes every texture and
 * resets both flags, so preload must run again before hasPreLoadSuccess or hasPreLoadFail report
 * true.
 */
package com.zaltatro.dormemex.core;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.zaltatro.dormemex.GiftDownloadManager;
import com.zaltatro.dormemex.core.config.PkResultConfig;
import com.zaltatro.dormemex.entity.DownloadItem;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;

import java.io.File;

public class GdxPreloadTextureCache {

	private static GdxPreloadTextureCache mInstance;

	private static final int MAX_CACHE = 300;// 最大缓存数

	private LruCache<String, Texture> cache;// 图片缓存

	/**
	 * Read by create when a texture is built; a cached hit ignores it, so a texture keeps the
	 * format of the call that first loaded it.
	 */
	private Pixmap.Format txtFormat = Pixmap.Format.RGBA4444;

	/** 标志，记录pk成功结果动效是否已预加载 **/
	private boolean hasPreLoadSuccess;

	/** 标志，记录pk失败结果动效是否已预加载 **/
	private boolean hasPreLoadFail;

	private GdxPreloadTextureCache() {
	}

	public static synchronized GdxPreloadTextureCache getInstance() {
		if (mInstance == null) {
			mInstance = new GdxPreloadTextureCache();
		}
		return mInstance;
	}

	private void initCache() {
		// sizeOf returns 1, so the limit counts entries: 300 textures whatever their dimensions.
		cache = new LruCache<String, Texture>(MAX_CACHE) {
			@Override
			protected int sizeOf(String key, Texture value) {
				return 1;
			}

			@Override
			protected Texture create(String key) {
				// Returns null for an empty key or a failed load; LruCache stores nothing for a
				// null result, so a later get tries again.
				Texture txt = null;
				try {
					if (!TextUtils.isEmpty(key)) {
						txt = new Texture(Gdx.files.absolute(key), txtFormat, false);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return txt;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Texture oldValue, Texture newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// Only evictions (over capacity or evictAll) dispose; a value removed or replaced
				// is left alive.
				if (evicted) {
					if (oldValue != null) {
						// When the texture data does not dispose its pixmap itself, the pixmap is
						// consumed and disposed here before the GL texture.
						if (!oldValue.getTextureData().disposePixmap()) {
							oldValue.getTextureData().consumePixmap().dispose();
						}
						oldValue.dispose();
					}
				}
			}
		};
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////对外方法开始//////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean hasPreLoadSuccess() {
		return hasPreLoadSuccess;
	}

	public boolean hasPreLoadFail() {
		return hasPreLoadFail;
	}

	/**
	 * evictAll disposes every texture; with cache null the next get builds a fresh cache.
	 */
	public void releaseCache() {
		if (cache != null) {
			cache.evictAll();
			cache = null;
		}
		hasPreLoadSuccess = false;
		hasPreLoadFail = false;
	}

	public Texture get(String resName) {
		// Resets to RGBA4444 so a format from an earlier two-argument call does not carry over.
		txtFormat = Pixmap.Format.RGBA4444;
		if (cache == null) {
			initCache();
		}
		return cache.get(resName);
	}

	public Texture get(String resName, Pixmap.Format format) {
		// A null format keeps whatever format was set last.
		if (format != null) {
			txtFormat = format;
		}
		if (cache == null) {
			initCache();
		}
		return cache.get(resName);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////具体业务方法区//////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public void preload(final int giftId) {
		// Only the two pk result ids are preloaded; any other id returns at once.
		if (giftId != 130002 && giftId != 130001) {
			return;
		}
		DownloadItem item = GiftDownloadManager.getInstance().getDownloadItem(giftId);
		if (item == null) {
			return;
		}

		final String animDirAbsolutePath = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
		String configPath = animDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName("config.txt");
		String configStr = FileUtils2.reader(configPath);

		// A missing or unparsable config stops here, before anything is posted.
		final PkResultConfig mConfig = JsonUtil.parse(configStr, PkResultConfig.class);
		if (mConfig == null) {
			return;
		}

		// Textures load in the posted runnable. If Gdx.app is null, nothing loads and both flags stay
		// false.
		if (Gdx.app != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					/*** 预先把所有动画帧都加载进缓存 **/
					putTextureInCache(animDirAbsolutePath, mConfig.background.frameCount, mConfig.background.frameDirName);

					putTextureInCache(animDirAbsolutePath, mConfig.light.frameCount, mConfig.light.frameDirName);

					putTextureInCache(animDirAbsolutePath, mConfig.banner.frameCount, mConfig.banner.frameDirName);

					// The flags are set only after all three frame groups have been requested,
					// inside the runnable that runs on the GDX thread.
					if (giftId == 130002) {
						hasPreLoadSuccess = true;
					}
					if (giftId == 130001) {
						hasPreLoadFail = true;
					}
				}
			});
		}

	}

	private void putTextureInCache(String animDirAbsolutePath, int frameSize, String frameDir) {
		String frameDirAbsolutePath = animDirAbsolutePath + File.separator + frameDir;
		// Frames are named 1.png up to frameCount.png and loading stops at the first missing file,
		// e.g. frameCount 10 with 4.png absent loads 1 to 3, all in RGBA4444 through the
		// one-argument get.
		for (int i = 1; i <= frameSize; i++) {
			String imgPath = frameDirAbsolutePath + File.separator + GifConfig.INSTANCE.changeResName(i + ".png");
			if (!FileUtils2.isFileExist(imgPath)) {
				break;
			}
			get(imgPath);
		}
	}

}
