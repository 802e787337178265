/*
 * Keeps an LRU cache of up to 300 libGDX textures keyed by absolute file path, built lazily on the
 * first get and sharing no state with GdxPreloadTextureCache. Textures are created on a miss with
 * the current format and disposed when evicted.
 */
package com.zaltatro.dormemex.core;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class GdxTextrueCache {

	private static GdxTextrueCache mInstance;

	private static final int MAX_CACHE = 300;// 最大缓存数

	private LruCache<String, Texture> cache;// 图片缓存

	/**
	 * Used only when create builds a texture; a cached hit keeps its original format.
	 */
	private Pixmap.Format txtFormat = Pixmap.Format.RGBA4444;

	private GdxTextrueCache() {
	}

	public static synchronized GdxTextrueCache getInstance() {
		if (mInstance == null) {
			mInstance = new GdxTextrueCache();
		}
		return mInstance;
	}

	private void initCache() {
		// Each entry counts as 1, so capacity is 300 textures regardless of size.
		cache = new LruCache<String, Texture>(MAX_CACHE) {
			@Override
			protected int sizeOf(String key, Texture value) {
				return 1;
			}

			@Override
			protected Texture create(String key) {
				// Yields null for an empty key or a failed load, which LruCache does not store.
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
				// Disposal happens only for evictions; a removed or replaced value is not disposed
				// here.
				if (evicted) {
					if (oldValue != null) {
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

	public void releaseCache() {
		// Disposes every cached texture; the next get recreates an empty cache.
		if (cache != null) {
			cache.evictAll();
			cache = null;
		}
	}

	public Texture get(String resName) {
		// Resets the format so earlier two-argument calls do not affect new loads.
		txtFormat = Pixmap.Format.RGBA4444;
		if (cache == null) {
			initCache();
		}
		return cache.get(resName);
	}

	public Texture get(String resName, Pixmap.Format format) {
		// A null format leaves the previous format in effect.
		if (format != null) {
			txtFormat = format;
		}
		if (cache == null) {
			initCache();
		}
		return cache.get(resName);
	}

}
