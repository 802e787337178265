/*
 * Lazily resolves a resource root and a temp root, by default the app's files and cache
 * directories, and creates each subdirectory whenever its path is requested. setRootPath replaces
 * both roots and places temp inside the new root. A null root falls back to the defaults on the
 * next lookup.
 */
package com.zaltatro.shortvideo.media.effect.dyres;

import android.content.Context;

import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtils;

import java.io.File;

/**
 * 特效动态资源目录：lookup滤镜图、水印图、native临时文件。
 * 默认放在应用私有目录（MediaEffectEntry.init 给的Context），可整体改到另一个根目录
 */
public class SvResManager {

    private static final String DIR_ROOT = "sv_res";
    private static final String DIR_LOOKUP = "lookup";
    private static final String DIR_WATERMARK = "watermark";
    private static final String DIR_TEMP = "sv_temp";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SvResManager sInstance;

    private String mRootPath;
    private String mTempRootPath;

    public static SvResManager getInstance() {
        if (sInstance == null) {
            synchronized (SvResManager.class) {
                if (sInstance == null) {
                    sInstance = new SvResManager();
                }
            }
        }
        return sInstance;
    }

    private SvResManager() {
    }

    /**
     * 把资源根目录改到 rootPath 下
     */
    public synchronized void setRootPath(String rootPath) {
        mRootPath = rootPath;
        mTempRootPath = rootPath == null ? null : new File(rootPath, DIR_TEMP).getAbsolutePath();
    }

    private synchronized String rootPath() {
        if (mRootPath == null) {
            // If no Context is available yet, the roots stay null and this is tried again on the
            // next call.
            Context context = MediaEffectEntry.getContext();
            if (context != null) {
                mRootPath = new File(context.getFilesDir(), DIR_ROOT).getAbsolutePath();
                mTempRootPath = new File(context.getCacheDir(), DIR_TEMP).getAbsolutePath();
            }
        }
        return mRootPath;
    }

    private String subDir(String name) {
        String root = rootPath();
        if (root == null) {
            return null;
        }
        String dir = new File(root, name).getAbsolutePath();
        // The directory is created if needed every time its path is requested.
        FileUtils.ensureDir(dir);
        return dir;
    }

    public String getLookupDir() {
        return subDir(DIR_LOOKUP);
    }

    public String getWatermarkDir() {
        return FileUtils.buildDirPath(subDir(DIR_WATERMARK));
    }

    public String getTempRootPath() {
        // Called only to fill in the default roots before mTempRootPath is read.
        rootPath();
        String temp;
        synchronized (this) {
            // Read under the lock because setRootPath may swap it from another thread.
            temp = mTempRootPath;
        }
        if (temp != null) {
            FileUtils.ensureDir(temp);
        }
        return FileUtils.buildDirPath(temp);
    }
}
