/*
 * startDownload checks its input, claims the key in the shared running set, reports WAITING, and
 * queues the job on a two-thread pool, so at most two files download at once while the others
 * wait. Each job tries download on the URLs in turn, releases the key in a finally block, then
 * reports SUCCEEDED or FAILED. download reports DOWNLOADING once a URL answers 200, then reports
 * progress about every 500 ms. States go out as FileDownloadState ordinals, so listeners decode
 * them as they do the engine's. Callbacks from a job run on pool threads.
 */
package com.zaltatro.common.filemanager.downloadengine.fallback;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.entity.FileDownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP downloads for when the native engine is missing: the file's URLs are tried in order
 * until one gives the whole file, written to a ".tmp" file beside the target and renamed when
 * complete. The callback hears the same states and progress as from the engine. A key already
 * downloading is not started twice.
 */
public class FallbackDownloader {

    /**
     * Connect and read timeout for each URL, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Least gap in ms between two progress reports.
     */
    private static final long STATUS_INTERVAL = 500;

    private final Engine.DownloadCallback callback;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Keys with a queued or running job. Access is synchronized on the set itself, because jobs
     * remove keys from pool threads.
     */
    private final Set<String> running = new HashSet<>();

    public FallbackDownloader(Engine.DownloadCallback callback) {
        this.callback = callback;
    }

    public boolean startDownload(final DownloadFileInfo fileInfo) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getFilePath())
                || fileInfo.getUrls() == null || fileInfo.getUrls().length == 0) {
            return false;
        }
        synchronized (running) {
            // Set.add returns false for a key that is already present. A second call then returns
            // true without making a new job, since the first job is still under way.
            if (!running.add(fileInfo.getKey())) {
                return true;
            }
        }
        notifyState(fileInfo.getKey(), FileDownloadState.FILE_DOWNLOAD_STATE_WAITING, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    for (String url : fileInfo.getUrls()) {
                        if (!TextUtils.isEmpty(url) && download(fileInfo, url)) {
                            ok = true;
                            break;
                        }
                    }
                } finally {
                    // The key is removed before the final state is reported. A listener that
                    // restarts the same key on FAILED therefore gets a new job instead of being
                    // taken for a duplicate.
                    synchronized (running) {
                        running.remove(fileInfo.getKey());
                    }
                }
                // The error is 1 for any failure and 0 otherwise; no finer error code is given.
                notifyState(fileInfo.getKey(), ok ? FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                        : FileDownloadState.FILE_DOWNLOAD_STATE_FAILED, ok ? 0 : 1);
            }
        });
        return true;
    }

    private boolean download(DownloadFileInfo fileInfo, String url) {
        File target = new File(fileInfo.getFilePath());
        // Writing into a temp file keeps a partial download from replacing the target.
        File temp = new File(target.getPath() + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Any code other than 200, including 206, makes this URL fail, and the next URL is
            // tried.
            if (code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the length is unknown; such a download is accepted at
            // whatever size it ends.
            long total = connection.getContentLength();
            notifyState(fileInfo.getKey(), FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING, 0);
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16 * 1024];
            long done = 0;
            long lastReport = System.currentTimeMillis();
            long lastDone = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                if (now - lastReport >= STATUS_INTERVAL) {
                    // Speed is the bytes since the last report, per second. Example: 800000 bytes
                    // over 500 ms gives 800000 * 1000 / 500 = 1600000.
                    int speed = (int) ((done - lastDone) * 1000 / (now - lastReport));
                    notifyStatus(fileInfo.getKey(), done, total, speed);
                    lastReport = now;
                    lastDone = done;
                }
            }
            out.flush();
            out.close();
            // Set to null after closing so the finally block won't close it again. The file is
            // complete before its length is checked or it is renamed.
            out = null;
            // A body shorter than a known length, for example 900 of 1000 bytes, discards the temp
            // file and fails this URL.
            if (total > 0 && done != total) {
                temp.delete();
                return false;
            }
            // When the length was unknown, the final report gives done of done, so a listener sees
            // the download as complete.
            notifyStatus(fileInfo.getKey(), done, total > 0 ? total : done, 0);
            // The old target is deleted first, since whether File.renameTo replaces an existing
            // destination depends on the platform.
            if (target.exists()) {
                target.delete();
            }
            // A failed rename counts as this URL failing.
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the state's ordinal, the same int form the engine uses, so FileDownloadState.valueOf
     * can turn it back.
     */
    private void notifyState(String key, FileDownloadState state, int error) {
        if (callback != null) {
            callback.onDownloadStateChanged(key, new DownloadStateInfo(key, state.ordinal(), error));
        }
    }

    /**
     * Progress reports always carry the DOWNLOADING state.
     */
    private void notifyStatus(String key, long done, long total, int speed) {
        if (callback != null) {
            callback.onDownloadStatus(key, new DownloadStatusInfo(key,
                    FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal(), done, total, speed));
        }
    }
}
