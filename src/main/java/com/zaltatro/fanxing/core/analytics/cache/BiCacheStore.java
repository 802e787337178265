package com.zaltatro.fanxing.core.analytics.cache;

import android.content.Context;

import com.zaltatro.fanxing.core.analytics.LogFileWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the BI stat lines in app-private files until they are sent: each line is appended to the
 * current cache file ("bi_" and the time it was begun); a file over MAX_FILE_BYTES is closed and a
 * new one begun.
 */
public class BiCacheStore {
    private static final String PREFIX = "bi_";
    private static final long MAX_FILE_BYTES = 100 * 1024;
    private static volatile BiCacheStore instance;

    private final Context context;
    private String currentFile;

    private BiCacheStore(Context context) {
        this.context = context;
    }

    public static BiCacheStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BiCacheStore.class) {
                if (instance == null) {
                    instance = new BiCacheStore(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * E.g. 1 March 2020 10:02:03.004 gives "bi_20200301100203004".
     */
    public static String buildCacheFileName(long timeMillis) {
        return PREFIX + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(timeMillis));
    }

    public synchronized void enqueue(String content) {
        if (context == null || content == null || content.length() == 0) {
            return;
        }
        if (currentFile == null || fileSize(currentFile) > MAX_FILE_BYTES) {
            currentFile = buildCacheFileName(System.currentTimeMillis());
        }
        LogFileWriter.writeFile(content, currentFile);
    }

    private long fileSize(String name) {
        File file = context.getFileStreamPath(name);
        return file == null || !file.exists() ? 0 : file.length();
    }
}
