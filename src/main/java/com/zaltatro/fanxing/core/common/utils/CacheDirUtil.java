package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import com.zaltatro.common.utils.FileUtils2;

import java.io.File;

/**
 * Where the app keeps its files: the cache root is the app's external cache directory when there
 * is one, else its internal cache directory.
 */
public class CacheDirUtil {

    private static File root(Context context) {
        File dir = null;
        if (context != null) {
            try {
                dir = context.getExternalCacheDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dir == null) {
                dir = context.getCacheDir();
            }
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        return dir;
    }

    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Path of the cache root, without a trailing '/'.
     */
    public static String getCacheRoot(Context context) {
        return root(context).getAbsolutePath();
    }

    public static String getCachePath(Context context) {
        return getCacheRoot(context);
    }

    public static File getCacheDir(Context context) {
        return ensure(root(context));
    }

    /**
     * A directory under the cache root, created if missing.
     */
    public static File getCacheDir(Context context, String name) {
        return ensure(new File(root(context), name));
    }

    public static File getCacheSubDir(Context context, String name) {
        return getCacheDir(context, name);
    }

    /**
     * As getCacheDir(context, name), but null when the directory cannot be made.
     */
    public static File getSubDir(Context context, String name) {
        File dir = getCacheDir(context, name);
        return dir.isDirectory() ? dir : null;
    }

    /**
     * A directory under the internal cache (never on removable storage), not created here.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File base = context != null ? context.getCacheDir() : null;
        if (base == null) {
            base = root(context);
        }
        return new File(base, name);
    }

    public static File getDownloadDir(Context context) {
        return getCacheDir(context, "download");
    }

    /**
     * Deletes the folder and all it holds. True when nothing of it is left.
     */
    public static boolean deleteFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return true;
        }
        return FileUtils2.deleteFile(folder);
    }
}
