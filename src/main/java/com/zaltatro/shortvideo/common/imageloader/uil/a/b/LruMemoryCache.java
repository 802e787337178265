/*
 * MemoryCache backed by an LruCache whose capacity counts bytes: each entry weighs its bitmap's
 * byte size, and a put that exceeds the limit evicts the least recently used entries.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.a.b;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 按Bitmap字节数计算容量的LRU内存缓存
 */
public class LruMemoryCache implements MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public LruMemoryCache(int maxSizeBytes) {
        cache = new LruCache<String, Bitmap>(maxSizeBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height; for example, a 100x100 ARGB_8888 bitmap has 400 row
                // bytes, so it weighs 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // LruCache.put throws on a null key or value, so such calls are turned into a false return
        // instead.
        if (key == null || value == null) {
            return false;
        }
        cache.put(key, value);
        return true;
    }

    @Override
    public Bitmap get(String key) {
        // A null key returns null, because LruCache.get throws on null.
        return key == null ? null : cache.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return key == null ? null : cache.remove(key);
    }

    @Override
    public void clear() {
        // evictAll removes every entry, so the cache's weight returns to 0.
        cache.evictAll();
    }
}
