/*
 * Returns the "uil-images" folder for the image cache, creating it if it is missing. The folder
 * sits in the app's external cache when external storage is mounted and that directory is
 * available, and in the internal cache otherwise.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.b;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存目录：优先外部存储上的应用缓存目录，不可用时用内部缓存目录
 */
public final class StorageUtils {

    private static final String DIR_NAME = "uil-images";

    private StorageUtils() {
    }

    public static File getCacheDirectory(Context context) {
        File dir = null;
        // getExternalCacheDir can return null even while storage is mounted; the fallback below
        // covers that case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File cacheDir = new File(dir, DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}
