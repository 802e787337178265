/*
 * Android service that owns a static DownloadManager2 and turns start intents into queue
 * operations on it. Static helpers build explicit intents for insert, video, remove, delete and
 * check actions and start the service; onStartCommand creates or reuses the manager, reattaches
 * the queue listener and dispatches on the action. When the manager reports an empty queue, a
 * delayed message through CheckHandler calls checkStop, which stops the service if no tasks
 * remain. Because the manager is static it can outlive one service instance: onDestroy releases it
 * only when no tasks are left.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadService extends Service {
    /**
     * Shared across service instances; rebuilt in onStartCommand when null or already released.
     */
    private static DownloadManager2 downloadManager;
    /**
     * Created lazily on the first empty-queue callback.
     */
    private Handler handler;
    DownloadManager2.TaskQueueListener listener = new DownloadManager2.TaskQueueListener() {
        @Override
        public void onQueueEmpty(DownloadManager2 manager) {
            FxLogger.debug("DownloadService", "onTaskQueueEmpty");
            if (DownloadService.this.handler == null) {
                DownloadService.this.handler = new CheckHandler(DownloadService.this);
            }
            // schedule a stop check 15 seconds after the queue drained
            if (!DownloadService.this.handler.hasMessages(0)) {
                FxLogger.debug("DownloadService", "post check");
                DownloadService.this.handler.sendEmptyMessageDelayed(0, 15000);
            }
        }
    };

    /**
     * Holds the service weakly so a pending delayed message does not keep a destroyed service
     * reachable; if it was collected the message only logs.
     */
    private static class CheckHandler extends Handler {
        final WeakReference<DownloadService> serviceRef;

        private CheckHandler(DownloadService service) {
            this.serviceRef = new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService thisService = this.serviceRef.get();
            if (thisService == null) {
                FxLogger.debug("DownloadService", "handle service is null");
            } else {
                thisService.checkStop();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FxLogger.debug("DownloadService", "服务创建");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A released manager is not reused; a new one is built on the application context.
        if (downloadManager == null || downloadManager.isReleased()) {
            downloadManager = new DownloadManager2(getApplicationContext());
        }
        // Reattached on every start because onDestroy and checkStop set the listener to null.
        downloadManager.setListener(this.listener);
        // Read for every action, but only insert, remove and delete use them; the check action
        // carries neither.
        String hash = intent.getStringExtra("hash");
        String audioId = intent.getStringExtra("audioId");
        String action = intent.getAction();
        if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_INSERT_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "添加下载");
            String singer = intent.getStringExtra("singer");
            String song = intent.getStringExtra("song");
            boolean multiTrack = intent.getBooleanExtra("multiTrack", false);
            boolean forward = intent.getBooleanExtra("forward", false);
            String type = intent.getStringExtra("fileType");
            boolean isPayMusic = intent.getBooleanExtra("isPayMusic", false);
            int taskType = intent.getIntExtra("taskType", 0);
            String accompany_url = intent.getStringExtra("accompany_url");
            int audio_source = intent.getIntExtra("source", 0);
            // Missing extras fall back to defaults: taskType and source 0, the booleans false.
            DownloadManager2.DownloadTask data = new DownloadManager2.DownloadTask(hash);
            data.extra1 = singer;
            data.extra2 = song;
            data.audioId = audioId;
            data.accompanyFlag = multiTrack;
            data.enabled = isPayMusic;
            data.taskType = taskType;
            data.accompanyUrl = accompany_url;
            data.audioSource = audio_source;
            // checkType keeps the task's own default unless a non-empty file type was sent;
            // startSongDownload always sends "3".
            if (!TextUtils.isEmpty(type)) {
                data.checkType = type;
            }
            File dir = CacheDirUtil.getDownloadDir(getApplicationContext());
            // The forward flag, which startSongDownload always sets true, is passed to the manager
            // along with the download directory.
            downloadManager.enqueueWithDir(data, forward, dir);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK".equals(action)) {
            String url = intent.getStringExtra("url");
            String savePath = intent.getStringExtra("savePath");
            int taskType = intent.getIntExtra("taskType", 0);
            // Video downloads skip the task object and go straight to the manager with url, save
            // path and type.
            downloadManager.startDownload(url, savePath, taskType);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_UPDATE_TASK".equals(action)) {
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_REMOVE_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "移除下载");
            downloadManager.cancelAudio(audioId);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_DELETE_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "删除任务");
            downloadManager.deleteAudio(audioId);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHECK_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "检查任务");
            // Sent each time a DownloadController is constructed.
            downloadManager.recoverInterrupted();
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached first so no empty-queue callback reaches this instance after it is destroyed.
        if (downloadManager != null) {
            downloadManager.setListener(null);
        }
        // With tasks pending the static manager is kept, so the next onStartCommand reuses it;
        // otherwise it is released and cleared.
        if (downloadManager == null || downloadManager.hasTasks()) {
            FxLogger.debug("DownloadService", "just destory");
            return;
        }
        FxLogger.debug("DownloadService", "destory manager");
        downloadManager.release();
        downloadManager = null;
    }

    /**
     * Runs 15 seconds after an empty-queue report; if tasks were added meanwhile the service keeps
     * running and the next empty report posts a new check.
     */
    private void checkStop() {
        FxLogger.debug("DownloadService", "checkStop");
        if (downloadManager == null || downloadManager.isReleased() || !downloadManager.hasTasks()) {
            FxLogger.debug("DownloadService", "stop service");
            if (downloadManager != null) {
                downloadManager.setListener(null);
            }
            stopSelf();
        }
    }

    /**
     * Each helper catches startService failures, such as IllegalStateException when starting a
     * service from the background is not allowed, and logs them instead of throwing.
     */
    public static void startVideoDownload(Context context, String url, String savePath, int task_type_video) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        intent.putExtra("savePath", savePath);
        intent.putExtra("taskType", task_type_video);
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (DebugLog.debug) {
                DebugLog.debugTag("dltrace", "DownloadService insertDownloadTask Exception :" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * multiTrack becomes the task's accompanyFlag and forward the enqueue flag; isPayMusic is
     * always sent as true.
     */
    public static void startSongDownload(Context context, String singerName, String songName, String audioId, boolean multiTrack, boolean forward, String fileType, int task_type, String accompany_url, int audio_source) {
        if (DebugLog.debug) {
            DebugLog.debugTag("dltrace", "DownloadService  showVideoInsertTask singerName:" + singerName + "|songName:" + songName + "|audioId:" + audioId + "|taskType:" + task_type + "|accompanyUrl:" + accompany_url + "|audioSource:" + audio_source);
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_INSERT_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("singer", singerName);
        intent.putExtra("song", songName);
        intent.putExtra("audioId", audioId);
        intent.putExtra("forward", forward);
        intent.putExtra("multiTrack", multiTrack);
        intent.putExtra("fileType", fileType);
        intent.putExtra("isPayMusic", true);
        intent.putExtra("taskType", task_type);
        intent.putExtra("accompany_url", accompany_url);
        intent.putExtra("source", audio_source);
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (DebugLog.debug) {
                DebugLog.debugTag("dltrace", "DownloadService showVideoInsertTask Exception :" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    public static void removeDownloadTask(Context context, String audioId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_REMOVE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("audioId", audioId);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteDownloadTask(Context context, String audioId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_DELETE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("audioId", audioId);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no audio id; the service reads a null id and calls recoverInterrupted.
     */
    public static void checkDownloadTasks(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHECK_TASK");
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
