package com.zaltatro.fanxing.core.protocol;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Disk cache of protocol answers, one text a key, kept under a size limit (least recently used
 * entries go first).
 */
public class DiskCache {

    public static class Entry {
        public final String data;
        /**
         * When the entry was written, in milliseconds.
         */
        public final long lastModified;

        public Entry(String data, long lastModified) {
            this.data = data;
            this.lastModified = lastModified;
        }
    }

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, 1, maxSize));
    }

    private static String toKey(String key) {
        return key == null ? null : key.toLowerCase(Locale.US);
    }

    /**
     * Returns null when the key has no entry or the entry cannot be read.
     */
    public Entry get(String key) {
        if (key == null) {
            return null;
        }
        try {
            DiskLruCache.Value value = cache.get(toKey(key));
            if (value == null) {
                return null;
            }
            File file = value.getFile(0);
            return new Entry(value.getString(0), file.lastModified());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, String data) {
        if (key == null || data == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(toKey(key));
            if (editor == null) {
                return;
            }
            editor.set(0, data);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }
}
