package com.zaltatro.shortvideo.common.imageloader.uil.a.a;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 磁盘图片缓存，以图片地址为键
 */
public interface DiskCache {

    /**
     * 取缓存文件；没有时返回null
     */
    File get(String imageUri);

    /**
     * 保存图片，成功时返回true
     */
    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * 删除一项
     */
    boolean remove(String imageUri);

    /**
     * 清空
     */
    void clear();
}
