/*
 * Checks CacheFileUtils on a temporary folder: getCacheSize returns a file count and a total byte
 * size, walking into subfolders, and clearCache removes the folder itself.
 */
package com.zaltatro.fanxing.common.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings page's cache entry: how many files and bytes the cache holds, and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void cacheIsMeasuredAndCleared() throws Exception {
        File cache = folder.newFolder("cache");
        write(new File(cache, "a.jpg"), 100);
        write(new File(cache, "video/b/c.mp4"), 50);
        // An empty folder adds nothing to either the file count or the bytes.
        new File(cache, "empty").mkdirs();

        // Two files of 100 and 50 bytes give {2, 150}; the nested video/b/c.mp4 is counted.
        assertArrayEquals(new long[]{2, 150}, CacheFileUtils.getCacheSize(cache.getPath()));
        // An empty path measures {0, 0}.
        assertArrayEquals(new long[]{0, 0}, CacheFileUtils.getCacheSize(""));

        CacheFileUtils.clearCache(cache.getPath());
        assertFalse(cache.exists());
        // After clearing, the missing folder also measures {0, 0}.
        assertArrayEquals(new long[]{0, 0}, CacheFileUtils.getCacheSize(cache.getPath()));
    }
}
