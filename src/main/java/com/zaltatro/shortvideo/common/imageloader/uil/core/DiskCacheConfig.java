/*
 * Process-wide holder for a single shared DiskCache: one caller sets it, others check for it and
 * read it.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.core;

import com.zaltatro.shortvideo.common.imageloader.uil.a.a.DiskCache;

/**
 * 图片加载的全局配置：共用的磁盘缓存。getInstance() 取单例，hasDiskCache() 是否已配置，getDiskCache() 取磁盘缓存
 */
public final class DiskCacheConfig {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DiskCacheConfig INSTANCE = new DiskCacheConfig();

    /**
     * volatile, so a cache set on one thread is seen by readers on other threads. Setting null
     * makes hasDiskCache false again.
     */
    private volatile DiskCache diskCache;

    private DiskCacheConfig() {
    }

    public static DiskCacheConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 配置共用的磁盘缓存
     */
    public void setDiskCache(DiskCache cache) {
        diskCache = cache;
    }

    public boolean hasDiskCache() {
        return diskCache != null;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }
}
