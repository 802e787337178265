package com.zaltatro.shortvideo.common.imageloader.uil.core;

import com.zaltatro.shortvideo.common.imageloader.uil.a.a.DiskCache;

/**
 * 图片加载的全局配置：共用的磁盘缓存。a() 取单例，b() 是否已配置，e() 取磁盘缓存
 */
public final class d_2 {

    private static final d_2 INSTANCE = new d_2();

    private volatile DiskCache diskCache;

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    /**
     * 配置共用的磁盘缓存
     */
    public void a(DiskCache cache) {
        diskCache = cache;
    }

    public boolean b() {
        return diskCache != null;
    }

    public DiskCache e() {
        return diskCache;
    }
}
