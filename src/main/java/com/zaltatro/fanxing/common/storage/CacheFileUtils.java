/*
 * Measures and empties the app's internal and external cache directories. getAllCacheDirs supplies
 * the paths, and the size and clear methods walk each path recursively, either summing file counts
 * and bytes or deleting children before their directory.
 */
package com.zaltatro.fanxing.common.storage;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheFileUtils {

    /**
     * Returns an empty list when the application is not available, and leaves out the external dir
     * when getExternalCacheDir returns null, as it does when external storage is unavailable.
     */
    public static List<String> getAllCacheDirs() {
        List<String> allCacheFilePath = new ArrayList();
        Context context = SdkFacade.getApplication();
        if (context != null) {
            allCacheFilePath.add(context.getCacheDir().getPath());
            if (context.getExternalCacheDir() != null) {
                allCacheFilePath.add(context.getExternalCacheDir().getPath());
            }
        }
        return allCacheFilePath;
    }

    // [0] = file count, [1] = total bytes
    public static long[] getAllCacheSize() {
        long[] all = new long[2];
        List<String> allCacheFilePath = getAllCacheDirs();
        for (String path : allCacheFilePath) {
            long[] info = getCacheSize(path);
            // Example: internal with 3 files and 2000 bytes plus external with 1 file and 500
            // bytes gives {4, 2500}.
            all[0] = all[0] + info[0];
            all[1] = all[1] + info[1];
        }
        return all;
    }

    /**
     * Returns true whatever happens, since each File.delete result is ignored.
     */
    public static boolean clearAllCache() {
        List<String> allCacheFilePath = getAllCacheDirs();
        for (String path : allCacheFilePath) {
            clearCache(path);
        }
        return true;
    }

    public static boolean clearCache(String cachePath) {
        if (!TextUtils.isEmpty(cachePath)) {
            deleteRecursive(new File(cachePath));
        }
        return true;
    }

    /**
     * Children go first because File.delete removes only an empty directory; the directory passed
     * in is deleted too, so the cache root itself goes.
     */
    private static void deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error or an unreadable directory, which is then
            // skipped.
            if (files != null) {
                for (File file : files) {
                    deleteRecursive(file);
                }
            }
            dir.delete();
        } else if (dir.exists()) {
            dir.delete();
        }
    }

    public static long[] getCacheSize(String cachePath) {
        if (TextUtils.isEmpty(cachePath)) {
            // An empty path measures as zero files and zero bytes.
            return new long[2];
        }
        return computeSize(new File(cachePath));
    }

    private static long[] computeSize(File cacheDir) {
        long[] info = new long[2];
        // Directories add nothing of their own; each regular file counts as 1 plus its length, and
        // a missing path yields {0, 0}.
        if (cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    long[] tmpInfo = computeSize(file);
                    info[0] = info[0] + tmpInfo[0];
                    info[1] = info[1] + tmpInfo[1];
                }
            }
        } else if (cacheDir.exists()) {
            info[0] = 1;
            info[1] = cacheDir.length();
        }
        return info;
    }
}
