package com.zaltatro.shortvideo.common.imageloader.uil.a.b;

import android.graphics.Bitmap;

/**
 * 内存中的Bitmap缓存
 */
public interface MemoryCache {

    /**
     * 放入缓存，成功时返回true
     */
    boolean put(String key, Bitmap value);

    /**
     * 取缓存，没有时返回null
     */
    Bitmap get(String key);

    /**
     * 移除并返回
     */
    Bitmap remove(String key);

    /**
     * 清空
     */
    void clear();
}
