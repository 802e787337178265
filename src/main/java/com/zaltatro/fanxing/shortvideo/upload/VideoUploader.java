/*
 * Queues recording sessions and uploads them one at a time on a single background thread, as a
 * process-wide singleton. startUpload takes the head of the queue only when no upload is flagged
 * as running. The flag is cleared by onUploadCompleted or cancelCurrent, after which another
 * startUpload call is needed to continue. Sessions added for re-upload go to the front of the
 * queue.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordPanel;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoUploader {
    private static final String TAG = "VideoUploader";

    private List<RecordSession> pendingSessions;
    /**
     * True from task submission until completion or cancel; it stops a second upload from
     * starting.
     */
    private AtomicBoolean uploading;

    /**
     * Single thread, so submitted tasks never run in parallel.
     */
    private ExecutorService executor;
    private Future currentTask;

    private RecordPanel uploadView;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile VideoUploader instance;

    private VideoUploader() {
        FxLogger.debug(TAG, "init VideoUploader on " + Thread.currentThread().getName());
        pendingSessions = new ArrayList<>();
        uploading = new AtomicBoolean(false);
        executor = Executors.newSingleThreadExecutor();
    }

    public static VideoUploader getInstance() {
        if (null == instance) {
            synchronized (VideoUploader.class) {
                if (null == instance) {
                    instance = new VideoUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 待上传队列是否为空
     */
    public final boolean isQueueEmpty() {
        return pendingSessions.isEmpty();
    }

    public final boolean isUploading() {
        FxLogger.debug(TAG, "uploader is uploading ? " + uploading.get() + ". remaining task:" + pendingSessions.size());
        return uploading.get();
    }

    public final void onUploadCompleted() {
        FxLogger.debug(TAG, "uploadCompleted");
        uploading.lazySet(false);
    }

    /**
     * Re-uploads jump to the front of the queue, and null sessions are ignored; this only enqueues
     * and does not start an upload.
     */
    public final void addSession(RecordSession session, boolean reUpload) {
        if (session != null) {
            synchronized (pendingSessions) {
                if (reUpload) {
                    pendingSessions.add(0, session);
                } else {
                    pendingSessions.add(session);
                }
            }
        }
    }

    /**
     * Clears the running flag first, then interrupts the task if one was submitted; returns true
     * when there is nothing to cancel.
     */
    public final boolean cancelCurrent() {
        boolean canceled = true;
        uploading.lazySet(false);
        if (currentTask != null && !currentTask.isCancelled()) {
            canceled = currentTask.cancel(true);
            FxLogger.debug(TAG, "stop current future." + canceled);
        }
        return canceled;
    }


    /**
     * Setting the view also tries to start the next upload, since each task is built with this
     * view.
     */
    public final void setUploadView(RecordPanel uploadView) {
        this.uploadView = uploadView;
        startUpload();
    }

    public void startUpload() {
        // Locks the queue so that taking the head and setting the flag happen together with
        // respect to addSession.
        synchronized (pendingSessions) {
            if (!isUploading() && pendingSessions != null && !pendingSessions.isEmpty()) {
                FxLogger.debug(TAG, "startUpload");
                uploading.set(true);
                try {
                    RecordSession r = pendingSessions.remove(0);
                    if (r != null) {
                        // The task's last argument is the opposite of isRemoveCache.
                        Runnable mCurrentTask = new UploadTask(this, uploadView, r, r.isRemoveCache() ? false : true);
                        currentTask = executor.submit(mCurrentTask);
                    } else {
                        // A null entry is dropped, and the next one is tried straight away.
                        uploading.lazySet(false);
                        if (pendingSessions != null && !pendingSessions.isEmpty()) {
                            startUpload();
                        }
                    }
                } catch (Exception e) {
                    // The removed session is not put back in the queue; the next queued one is
                    // tried.
                    e.printStackTrace();
                    uploading.lazySet(false);
                    if (pendingSessions != null && !pendingSessions.isEmpty()) {
                        startUpload();
                    }
                }
            }
        }
    }
}
