/*
 * Queues and runs file downloads one at a time, keeps each song's state in a SongStore and reports
 * every change by broadcast. Callers add tasks with startDownload or enqueueWithDir, and
 * CHECK_QUEUE messages on a main-thread Handler run processQueue. processQueue moves the head of
 * waitingTasks into runningTasks and hands it to a pooled worker thread. The worker downloads from
 * the task's own URL or its accompaniment URL, or first requests the URL by audio id, then streams
 * into a ".temp" file that is resumed with a Range header and renamed when complete. Each status
 * change returns to the Handler as an UPDATE_DATA message, which saves the item, broadcasts it and
 * checks the queue again.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.common.internal.Preconditions;
import com.google.gson.Gson;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadInfo;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.http.RequestParamsCompat;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.core.user.entity.UserData;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * At most one task sits in runningTasks, because processQueue starts nothing while one is there.
 * Tasks are cancelled by audio id, and a cancelled task's worker sees its stopped flag and reports
 * a pause.
 */
public class DownloadManager2 {

    /**
     * Mutable record for one download, shared between the main thread that queues or cancels it
     * and the worker that fills in its size, progress and status. buildMessage copies it into a
     * new DownloadItem for every report.
     */
    public static class DownloadTask {
        public String hash;

        /**
         * Source address for tasks of type 1 and 3. requestByAudioId replaces it with the reply's
         * audio_url.
         */
        public String url;
        /** 保存路劲 */
        public String path;

        /** 文件名 */
        public String fileName;
        /** 歌名 */
        public String title;

        /** 文件大小 */
        public int fileSize;

        /** 已经下载的字节数 */
        public int downloadedBytes;
        /** 状态：0：等待队列,1:下载完完成;2:正在下载;3;下载暂停;4:下载失败 */
        public int status;

        public boolean enabled;

        public int timeLength;

        public int bitRate;
        /** 附加信息 */

        public String extra1;

        public String extra2;

        /**
         * A value of "3" makes verifyFile accept the finished file without comparing hashes.
         */
        public String checkType = "4";

        /**
         * The open response stream, kept so that removeTasks can close it from the main thread and
         * end a blocked read in the worker. writeResponse clears it when it finishes.
         */
        private InputStream stream;

        /**
         * Set to 2 only by startDownload when the file already exists; otherwise it is copied into
         * each item as it stands.
         */
        public int fileState;

        /**
         * Chooses the download path. Types 1 and 3 fetch url directly, 6 fetches accompanyUrl, and
         * any other value first requests the URL by audio id. Type 1 also gets ".mp4" in
         * startDownload, and types 1, 2 and 3 skip hash checks.
         */
        public int taskType;

        public boolean accompanyFlag;

        /**
         * Key for duplicate checks and cancellation. A task with an empty id is never matched by
         * isSameTask or removeTasks.
         */
        public String audioId;

        /**
         * Filled from error_code in a failed reply to the audio request and copied into each
         * DownloadItem.
         */
        private int errorCode;

        private String errorMessage;

        /**
         * Sent as audio_source in the request body built by requestByAudioId.
         */
        public int audioSource;
        public String accompanyHash;
        public String accompanyUrl;

        /**
         * Written on the main thread by removeTasks and read by the worker loop, hence volatile.
         * Once it is set, the worker stops reading and reports status 3.
         */
        private volatile boolean stopped = false;
        /**
         * When set together with stopped, the pause report carries arg1 = 1, so the Handler
         * deletes the song's stored row instead of saving it.
         */
        private volatile boolean deleteOnStop = false;

        /**
         * Only ever incremented on failure; nothing here limits retries by it.
         */
        private int retryCount = 0;

        /**
         * Used by startDownload, which sets the hash from the URL itself.
         */
        private DownloadTask() {

        }

        public DownloadTask(String hash) {
            this.hash = hash;
        }

        /**
         * Two tasks match only if both audio ids are non-empty and equal and both task types are
         * the same positive number. For example, the same audio id with types 2 and 6 gives two
         * different tasks, so a song and its accompaniment can be queued together.
         */
        public boolean isSameTask(DownloadTask data) {
            if (data == null) {
                return false;
            }
            if (TextUtils.isEmpty(audioId) || TextUtils.isEmpty(data.audioId)) {
                return false;
            } else if (TextUtils.equals(audioId, data.audioId)// 同一首歌曲
                    && taskType > 0 && data.taskType > 0 && taskType == data.taskType) {
                return true;
            }
            return false;
        }
    }

    private Context context;

    private ConnectivityManager connectivityManager;

    /**
     * Static, so every instance of this class shares one pool.
     */
    private static ExecutorService executor;

    private SongStore downloadStore;

    private boolean released;// 整个下载是否被释放

    private TaskQueueListener listener;

    /**
     * Registration here is undone only by release. The receiver field is already set, because
     * field initializers run before the constructor body.
     */
    public DownloadManager2(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        downloadStore = new SongStore(context);
        registerNetworkReceiver();
    }

    /**
     * A failed registration is swallowed. The queue then advances only on CHECK_QUEUE messages
     * sent by other paths.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Adds a task keyed by the MD5 of the URL. For example, taskType 1 with directory dir saves to
     * dir/<md5>.mp4, and any other type saves to dir/<md5> with no extension. Duplicates are
     * detected only by equal URL among waiting tasks. An existing file is reported as done (status
     * 1, fileState 2) and nothing is downloaded.
     */
    public void startDownload(String videoUrl, String videoPath, int taskType) {
        Preconditions.checkNotNull(videoUrl, "视频下载地址不能为空！");
        Preconditions.checkNotNull(videoPath, "视频保存目录不能为空！");

		// 过滤队列
        for (DownloadTask data : waitingTasks) {
            if (videoUrl.equals(data.url)) {
                FxLogger.verbose("DownloadManager", "已存在相同的任务1");
                return;
            }
        }
        // The directory is created first so that the .temp file can be opened inside it later.
        File file = new File(videoPath);
        if (!file.exists()) {
            file.mkdirs();
		}

        String hash = Md5Util.md5(videoUrl);
        String shortFileName = hash;

        if (taskType == 1) {
            shortFileName = shortFileName + ".mp4";
        }
        String filePath = videoPath + "/" + shortFileName;
        final DownloadTask downloadData = new DownloadTask();
        downloadData.url = videoUrl;
        downloadData.hash = hash;
        // The hash keys the task as the audio id keys a song's: the file manager passes on, and the
        // player removes, the task by it.
        downloadData.audioId = hash;
        downloadData.fileName = shortFileName;
        downloadData.path = filePath;
        downloadData.taskType = taskType;
        File downloadFile = new File(filePath);
        if (downloadFile.exists()) {
			downloadData.status = 1;
            downloadData.fileState = 2;
            // No task is queued in this case; only the status message is sent.
            handler.sendMessage(obtainMessage(downloadData));
		} else if (taskType == 1) {
			// 已有任务在下载时不再添加
            if (runningTasks.size() > 0) {
				// A type 1 request made while any download runs is refused with status 6. The
				// Handler only broadcasts that status; it neither saves it nor checks the queue.
				downloadData.status = 6;// 不能添加了
                handler.sendMessage(obtainMessage(downloadData));
            } else {
                enqueue(downloadData, false);
            }
		} else {
            enqueue(downloadData, false);
        }
    }

	/**
	 * 使用保存到指定目录下
	 * @param data 下载任务
	 * @param first 是否立即下载
	 * @param dir 下载目录
	 */
    public void enqueueWithDir(DownloadTask data, boolean first, File dir) {

        // Null input or an empty audio id is dropped silently. A duplicate by isSameTask in either
        // queue is refused with an error broadcast.
        if (data == null || dir == null || TextUtils.isEmpty(data.audioId)) {
            return;
        }
        for (DownloadTask oldData : waitingTasks) {
            if (data.isSameTask(oldData)) {
                FxLogger.verbose("DownloadManager", "已存在相同的任务1");
                broadcastError(data.audioId, "已存在相同的任务1");
                return;
            }
        }
        for (DownloadTask oldData : runningTasks) {
            if (data.isSameTask(oldData)) {
                FxLogger.verbose("DownloadManager", "已存在相同的任务2");
                broadcastError(data.audioId, "已存在相同的任务2");
                return;
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The saved name is the MD5 of the audio id, or of the id plus "accompany" for type 6, so
        // a song and its accompaniment get different files. For example, id "42" gives md5("42")
        // and md5("42accompany").
        String realFileName = Md5Util.md5(data.taskType == 6 ? data.audioId + "accompany" : data.audioId);
        File saveFile = new File(dir, realFileName);
        // Any path the caller set is overwritten here.
        data.path = saveFile.getAbsolutePath();
        enqueue(data, first);
    }

	/**
	 * Reports status 0 at once, then places the task. With first set, the task goes to the head
	 * and the running task is cancelled without deleting files. cancelAudio removes that task from
	 * runningTasks at once, so the CHECK_QUEUE below can start the new head while the old worker
	 * winds down. The cancelled task is not put back in the queue. Worker threads also call this
	 * method through retryIfOffline.
	 */
	private void enqueue(DownloadTask data, boolean first) {
        data.status = 0;
        handler.sendMessage(obtainMessage(data));
        if (first) {
            waitingTasks.add(0, data);
            if (runningTasks.size() >= 1) {
                DownloadTask runningData = runningTasks.get(0);
                cancelAudio(runningData.audioId);
            }
        } else {
            waitingTasks.add(data);
        }
		FxLogger.debug("DownloadManager", "新增了任务，去检查队列");
        handler.sendEmptyMessage(CHECK_QUEUE);
    }

    /**
     * Stops every queued or running task with this audio id and keeps its files, so a partial
     * .temp can later be resumed with a Range request.
     */
    public void cancelAudio(String audioId) {
        removeTasks(audioId, null, null, false);
    }

    /**
     * Looks up the stored paths first, because removeTasks needs them to delete the song and
     * accompaniment files and their .temp parts. The row is deleted before the tasks are stopped,
     * and a stopped task's later report asks the Handler to delete it again.
     */
    public void deleteAudio(String audioId) {
        String path = "";
        String accompanyPath = "";
        List<DownloadItem> downloadItems = downloadStore.querySongsByAudioId(audioId);
        if (downloadItems != null && downloadItems.size() > 0) {
            for (DownloadItem downloadItem : downloadItems) {
                if (downloadItem.getAudioId().equals(audioId)) {
                    path = downloadItem.getPath();
                    accompanyPath = downloadItem.getAccompanyPath();
                    break;
                }
            }
        }
        int ret = downloadStore.deleteSong(audioId);
        if (ret > 0) {
            sendDeleteBroadcast(audioId);
        }
        removeTasks(audioId, path, accompanyPath, true);
    }

    /**
     * A task matches when its audio id equals audioId and, if path is non-empty, its path also
     * equals path. An empty audioId matches nothing. Each match leaves its queue, is marked
     * stopped and has its stream closed, so a blocking read throws and the worker exits. Returns
     * whether any task matched.
     */
    private boolean removeTasks(String audioId, String path, String accompanyPath, boolean deleteFile) {
        boolean flag = false;
        for (Iterator<DownloadTask> it = waitingTasks.iterator(); it.hasNext();) {
            DownloadTask data = it.next();
            if (data == null) {
                continue;
            }
            if (TextUtils.isEmpty(audioId)
                    || TextUtils.isEmpty(data.audioId)) {
                continue;
            }
            if (audioId.equals(data.audioId)) {
                if (TextUtils.isEmpty(path)
                        || (!TextUtils.isEmpty(path) && path.equals(data.path))) {
                    it.remove();
                    data.stopped = true;
                    data.deleteOnStop = deleteFile;
                    IoUtils.closeQuietly((Closeable) data.stream);
                    flag = true;
                }
            }
        }
        // runningTasks is locked while it is iterated, because worker threads remove entries from
        // it, and Vector's own methods wait on the same lock.
        synchronized (runningTasks) {
            for (Iterator<DownloadTask> it = runningTasks.iterator(); it.hasNext();) {
                DownloadTask data = it.next();
                if (data == null) {
                    continue;
                }
                if (TextUtils.isEmpty(audioId)
                        || TextUtils.isEmpty(data.audioId)) {
                    continue;
                }
                if (audioId.equals(data.audioId)) {
                    if (TextUtils.isEmpty(path)
                            || (!TextUtils.isEmpty(path) && path.equals(data.path))) {
                        it.remove();
                        data.stopped = true;
                        data.deleteOnStop = deleteFile;
                        IoUtils.closeQuietly((Closeable) data.stream);
                        flag = true;
                    }
                }
            }
        }
        // Files are deleted even if no task matched. For example, a finished song with no task
        // still loses path and path + ".temp".
        if (deleteFile && !TextUtils.isEmpty(path)) {
            FileUtils2.deleteFile(path);
            FileUtils2.deleteFile(path + ".temp");
            if (!TextUtils.isEmpty(accompanyPath)) {
                FileUtils2.deleteFile(accompanyPath);
                FileUtils2.deleteFile(accompanyPath + ".temp");
            }
        }
        return flag;
    }

    /**
     * Runs only when both queues are empty, so no live task is marked paused. Stored songs left at
     * status 0, 2 or 4 become 3, and their accompaniment status becomes 3 as well, whatever it
     * was. Nothing is enqueued.
     */
    public void recoverInterrupted() {
        List<DownloadItem> interrupted = downloadStore.querySongs();
        if (interrupted.isEmpty() || !runningTasks.isEmpty()
                || !waitingTasks.isEmpty()) {
            return;
        }
        for (DownloadItem song : interrupted) {
            if (song.getStatus() == 0
                    || song.getStatus() == 2
                    || song.getStatus() == 4) {
                song.setStatus(3); // 全部状态设为暂停
                song.setAccompanyStatus(3);
                // UPDATE_TASK writes only the two statuses, not the whole item.
                handler.sendMessage(buildItemMessage(UPDATE_TASK, 0, song, false));
            }
        }
    }

    /**
     * Message kinds for the Handler. CHECK_QUEUE runs processQueue, UPDATE_DATA carries a task
     * snapshot to save and broadcast, and UPDATE_TASK carries a status-only change.
     */
    private static final int CHECK_QUEUE = 100;

    private final static int UPDATE_TASK = 102;

    private static final int UPDATE_DATA = 101;

    /**
     * Runs on the main thread. Field initializers run in textual order, so this field must stay
     * above handler, which reads it.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == CHECK_QUEUE) {
                // Pending duplicates are dropped, since one processQueue pass serves them all.
                handler.removeMessages(CHECK_QUEUE);
                processQueue();
            } else if (msg.what == UPDATE_DATA) {
                
                DownloadItem item = (DownloadItem) msg.obj;
                // arg1 = 1 means the task was stopped for deletion. The row is removed and the
                // queue checked, and no change broadcast follows.
                if (item == null || msg.arg1 == 1) {
                    if (msg.arg1 == 1 && item != null) {
                        int rowCount = downloadStore.deleteSong(item.getAudioId());
                        if (rowCount > 0) {
                            sendDeleteBroadcast(item.getAudioId());
                        }
                    }
                    processQueue();
                } else {
					/* 保存状态到数据库并继续处理队列 */
                    if (item.getTaskType() == 6) {
						// Type 6 items keep their state in the accompaniment fields, so those are
						// tested instead of the song status. Status 5 is the per-chunk progress
						// report: it is broadcast but neither stored nor followed by a queue
						// check. Statuses 0 to 4 are saved and the queue is checked. Any other
						// value, such as 6, is only broadcast.
						if (item.getAccompanyStatus() != 5) {
                            switch (item.getAccompanyStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    downloadStore.saveItem(item);
								processQueue();
								break;
                            }
                        }

						// For a failure, arg2 holds one of the UPDATE_DATA_* codes, and it
						// replaces the error code on the item that is broadcast.
						if (item.getAccompanyStatus() == 4) {
                            item.setErrorCode(msg.arg2);
                        }
                    } else {
						if (item.getStatus() != 5) {
                            switch (item.getStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    downloadStore.saveItem(item);
								processQueue();
								break;
                            }
                        }
						if (item.getStatus() == 4) {
                            item.setErrorCode(msg.arg2);
                        }
                    }
                    sendChangeBroadcast(item);
                }
            } else if (msg.what == UPDATE_TASK) {
                DownloadItem item = (DownloadItem) msg.obj;
                if (item == null) {
                    return true;
                }
                
                // Only the song status and the accompaniment status are written for this audio id.
                downloadStore.updateStatus(item.getAudioId(), item.getStatus());
                downloadStore.updateAccompanyStatus(item.getAudioId(), item.getAccompanyStatus());
                sendChangeBroadcast(item);
            }
            return true;
        }
    };

    /**
     * Bound to the main looper, so queue checks and store writes run one after another on the main
     * thread even when worker threads post them.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), messageCallback);

    /**
     * Vectors, because worker threads and the main thread both change them. Tasks leave
     * waitingTasks in arrival order unless enqueue is asked to put one first.
     */
    private Vector<DownloadTask> waitingTasks = new Vector<DownloadTask>();

    private Vector<DownloadTask> runningTasks = new Vector<DownloadTask>();

    public boolean hasTasks() {
        return !waitingTasks.isEmpty() || !runningTasks.isEmpty();
    }

    /**
     * Clears both queues without marking tasks stopped, then shutdownNow interrupts the workers.
     * The executor is static, so this affects every instance, and a later processQueue creates a
     * new pool. The store is closed here as well.
     */
    public void release() {
        unregisterNetworkReceiver();
        runningTasks.clear();
        waitingTasks.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
        downloadStore.close();
        executor = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Any connectivity change, whether a connection or a drop, triggers a queue check. That check
     * restarts tasks re-queued by retryIfOffline once a network is back.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
			FxLogger.debug("DownloadManager", "网络发现变化，去检查队列");
            handler.sendEmptyMessage(CHECK_QUEUE);
        }
    };

	private boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable());
    }

    /**
     * Starts at most one task per call. It stops if a task is running, tells the listener when
     * nothing is waiting, and does nothing while offline until the network receiver posts again.
     * The first two cases only log, because broadcastErrorOpt gets false. The offline case
     * broadcasts a failed item with an empty audio id.
     */
    private void processQueue() {
        if (runningTasks.size() >= 1) {
            broadcastErrorOpt("","超过最大的同时下载数", false);
            return;
        }
        if (waitingTasks.isEmpty()) {
            if (listener != null) {
                listener.onQueueEmpty(this);
            }
            broadcastErrorOpt("","请求队列为空", false);
            return;
        }
        // An absent active network counts as offline.
        if (!isNetworkAvailable()) {
            broadcastError("","无网络状态，不请求下载");
            return;
        }
        // The task leaves the waiting queue here and joins runningTasks at once, so removeTasks
        // finds it before the worker has started.
        final DownloadTask data = waitingTasks.remove(0);
        // A null head is skipped, and CHECK_QUEUE is posted again so that the next entry is tried.
        if (data == null) {
			FxLogger.debug("DownloadManager", "任务为null，去检查队列");
            handler.sendEmptyMessage(CHECK_QUEUE);
            broadcastError("","任务为null，去检查队列");
            return;
        }
        // The pool is created lazily, because release sets it to null.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        runningTasks.add(data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A task cancelled before its worker started reports a pause and downloads nothing.
                if (data.stopped) {
                    data.status = 3;
                    handler.sendMessage(obtainMessage(data));
                    return;
                }
                // Types 1 and 3 already carry their URL; all other types go through dispatchTask.
                if (data.taskType == 1
                        || data.taskType == 3) {
                    runTask(data);
                } else {
                    dispatchTask(data);
                }
            }
        });
    }

    /**
     * Only the file name and URL are set. The other DownloadInfo fields keep whatever a new
     * DownloadInfo holds, and downloadFile copies them onto the task.
     */
    private void runTask(DownloadTask data) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.fileName = data.fileName;
        downloadInfo.url = data.url;
        downloadFile(data, downloadInfo);
    }

    private void dispatchTask(DownloadTask data) {
        if (data.taskType == 6) {
            startFromDetail(data);
        } else {
            requestByAudioId(data);
        }
    }

    /**
     * Type 6 tasks arrive with their accompaniment URL and details already set by the caller, so
     * no request is made.
     */
    private void startFromDetail(DownloadTask data) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = data.accompanyUrl;
        downloadInfo.fileSize = data.fileSize;
        downloadInfo.fileName = data.title;
        downloadInfo.timeLength = data.timeLength;
        downloadInfo.bitRate = data.bitRate;
        downloadFile(data, downloadInfo);
    }

    /**
     * Requests the audio's URL, hash, size, duration and bit rate by audio id, then downloads the
     * file when the reply is usable.
     */
    private void requestByAudioId(final DownloadTask data) {
        if (data == null) {
            broadcastError("","requestByAudioId data == null");
            return;
        }
        if (TextUtils.isEmpty(data.audioId)) {
            broadcastError("","requestByAudioId TextUtils.isEmpty(data.audio_id)");
            return;
        }

        final String audio_id = data.audioId;
        final UserData mProfile = UserHelper.getSavedUser(context);
        RequestParamsCompat params = new RequestParamsCompat();
        params.put("appid", 2899);
        params.put("version", SdkFacade.getVersionCode());
        if(mProfile != null){
            params.put("userid", mProfile.getKugouUserId());
            params.put("token", mProfile.getKugouToken());
        }
        params.put("mid", ApiParams.getMid());

        HttpEntity entity = null;
        try {
            // The body is a one-element JSON array. For example, audio id "42" with source 1 gives
            // [{"audio_id":"42","audio_source":1}].
            entity =  new StringEntity("[{\"audio_id\":" + JSONObject.quote(audio_id) + ",\"audio_source\":"+ data.audioSource
                    + "}]", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String	url = "https://audio.example/v2/audio/play/info";
        // The query string carries the app id, version and mid, and also the saved user's id and
        // token when a user is saved.
        HttpHelper.postEntityDefault(context, url + "?" + params.getParamString().trim(),
                entity, new TextHttpResponseHandler(){
                    @Override
                    public void onFailure( int statusCode,
			    Header[] headers, String responseString,  Throwable throwable) {
                        // A transport failure counts as a network cause, so the task can be
                        // re-queued if the device is offline.
                        handleFailure(false,responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode,  Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        try {
                            DownloadInfo downloadInfo = new DownloadInfo();
                            JSONObject jsonObject = new JSONObject(responseString);
                            int status = jsonObject.getInt("status");
                            // Any status other than 1 is a server failure and is not re-queued.
                            if (status != 1) {
                                handleFailure(true,"requestByAudioId status != 1 :" + status);
                                return;
                            }
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if(jsonArray != null){
                                JSONObject json = jsonArray.getJSONObject(0);
                                if (json != null) {
                                    // The backup URL is used only when audio_url is empty.
                                    downloadInfo.url = json.optString("audio_url");
                                    if(TextUtils.isEmpty(downloadInfo.url)){
                                        downloadInfo.url = json.optString("audio_backup_url");
                                    }
                                    // With no URL, the task is dropped from runningTasks and a new
                                    // queue check is posted here, because downloadFile's finally
                                    // block is never reached on this path.
                                    if(TextUtils.isEmpty(downloadInfo.url)){
                                         runningTasks.remove(data);
                                         handler.sendEmptyMessage(CHECK_QUEUE);
                                         broadcastError(audio_id,"没有获取到音频播放地址");
                                    }else{

                                        int audioStatus = json.optInt("status");//0已下架

                                        // An entry status of 0 marks the audio as taken down, and
                                        // the task is dropped the same way.
                                        if(audioStatus == 0) {
                                            runningTasks.remove(data);
                                            handler.sendEmptyMessage(CHECK_QUEUE);
                                            broadcastError(audio_id,"该音频已下架");
                                        } else {
                                            // The reply's fields replace the task's own.
                                            // downloadInfo carries the same size, length and rate
                                            // because downloadFile copies those back onto the
                                            // task.
                                            data.url = downloadInfo.url;
                                            data.accompanyHash = json.optString("accompany_hash");
                                            data.accompanyUrl = json.optString("accompany_url");
                                            if(TextUtils.isEmpty(data.accompanyUrl)){
                                            data.accompanyUrl = json.optString("accompany_backup_url");
                                            }
                                            data.hash = json.optString("audio_hash");
                                            data.fileSize = json.optInt("audio_filesize");
                                            data.timeLength = json.optInt("audio_timelength");
                                            data.bitRate = json.optInt("audio_rate");
                                            downloadInfo.fileSize = data.fileSize;
                                            downloadInfo.fileName = data.title;
                                            downloadInfo.timeLength = data.timeLength;
                                            downloadInfo.bitRate = data.bitRate;
                                            downloadFile(data, downloadInfo);
                                        }
                                    }
                                } else {
                                    handleFailure(true,"requestByAudioId object == null");
                                }
                            } else {
                                handleFailure(true,"requestByAudioId jsonArray == null");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            handleFailure(true,"requestByAudioId exception:" + e1.getMessage());
                        }
                    }

                 // Drops the task from runningTasks and posts a status 4 item. The Handler saves
                 // it and checks the queue, which is what moves the queue on here. Only a
                 // transport failure while offline re-queues the task; listeners then see status 0
                 // from enqueue before the 4. For other failures, error_code and error_msg are
                 // read from the reply when it parses as JSON.
                 private void handleFailure(boolean serverNoResponse, String responseString){
                             runningTasks.remove(data);
                             data.retryCount++;
                             if (!serverNoResponse && retryIfOffline(data)) {// 网络原因
                                 data.status = 4;
                                 handler.sendMessage(buildMessage(UPDATE_DATA_ERROR_NETWOR, data));
                             } else {
                                 data.status = 4;
                                 if (!TextUtils.isEmpty(responseString)) {
                                     try {
                                         JSONObject object = new JSONObject(responseString);
                                         int errorCode = object.optInt("error_code");
                                         String errorMsg = object.optString("error_msg");
                                         data.errorCode = errorCode;
                                         data.errorMessage = errorMsg;
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }
                                 handler.sendMessage(buildMessage(UPDATE_DATA_ERROR_SERVER, data));
                             }
                             // In every case an error item with an empty audio id is also
                             // broadcast.
                             broadcastError("", "" + responseString);
                         }
                });

    }

    /**
     * Past the early return, the finally block removes the task from runningTasks and posts
     * CHECK_QUEUE on every path, so the queue advances whatever the outcome. The early return
     * reports status 1 instead, which the Handler saves and follows with a queue check.
     */
    private void downloadFile(DownloadTask data, DownloadInfo downloadInfo) {
        String filePath = data.path;
        String url;
        // Type 6 downloads the accompaniment, so its URL comes from accompanyUrl.
        if (data.taskType == 6) {
            url = data.accompanyUrl;
        } else {
            url = data.url;
        }
        File completeFile = new File(filePath);
        // 赋值
        data.fileSize = downloadInfo.fileSize;
        data.title = downloadInfo.fileName;
        data.timeLength = downloadInfo.timeLength;
        data.bitRate = downloadInfo.bitRate;
        
        // A complete file is reused only when its MD5 equals the task's hash, ignoring case.
        // Otherwise it is downloaded again through the temp file.
        if (completeFile.exists() && verifyAudioId(data.hash, completeFile)) {
            runningTasks.remove(data);
			data.status = 1;
            handler.sendMessage(obtainMessage(data));
            return;
        }
		// Status 2 is the start report. The Handler saves it and checks the queue, and that check
		// returns at once because this task is still in runningTasks.
		data.status = 2;
        handler.sendMessage(obtainMessage(data));// 开始下载
        File tempFile = new File(completeFile.getAbsolutePath() + ".temp");
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Both the connect and the read time out after 30 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
        try {
            HttpGet httpGet = new HttpGet(url);
            // A leftover .temp means an earlier attempt stopped part way. For example, 4096 bytes
            // on disk sends "Range: bytes=4096-" and counts those bytes as already downloaded.
            long range = tempFile.length();
            if (tempFile.exists() && range > 0) {
                data.downloadedBytes = (int) range;
                String range_value = "bytes=" + range + "-";
                httpGet.addHeader("Range", range_value);
            }
            HttpResponse response = httpClient.execute(httpGet);
            int responseCode = response.getStatusLine().getStatusCode();
            if (DebugLog.debug) {
                DebugLog.logError("responseCode", "responseCode-->" + responseCode);
            }
            // A 200 reply or a partial-content reply is written. Any other code is reported as a
            // server error.
            if (responseCode == 200 || responseCode == 206) {
                writeResponse(response, data, tempFile, completeFile);
            } else {
                data.status = 4;
                handler.sendMessage(buildMessage(UPDATE_DATA_SERVER_ERROR, data));
            }

        } catch (ConnectTimeoutException e1) {
            // A connect timeout counts as a server error and is never re-queued, unlike other
            // exceptions, which go through handleError.
            data.status = 4;
            handler.sendMessage(buildMessage(UPDATE_DATA_SERVER_ERROR, data));
        } catch (Exception e) {
            handleError(e, data);
        } finally {
            runningTasks.remove(data);
            httpClient.getConnectionManager().shutdown();
            FxLogger.debug("DownloadManager", "任务完成，去检查队列");
            handler.sendEmptyMessage(CHECK_QUEUE);
        }
    }

    /**
     * Streams the body into tempFile, reporting each chunk as status 5. The file is renamed once
     * the stream ends and the byte count reaches the expected size. When removeTasks closes
     * data.stream, read throws, and handleError then reports status 3 because stopped is set.
     */
    private void writeResponse(HttpResponse response, DownloadTask data, File tempFile, File completeFile) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            HttpEntity entity = response.getEntity();
            try {
                // A partial-content reply is appended so new bytes follow those already in the
                // ".temp" file. A full reply rewrites the file from byte 0.
                boolean partial = response.getStatusLine().getStatusCode() == 206;
                if (!partial) {
                    data.downloadedBytes = 0;
                }
                fos = new FileOutputStream(tempFile, partial);
                is = entity.getContent();
                data.stream = is;
                long contentLength = entity.getContentLength();
                // The expected size is the bytes already held plus this reply's length; for
                // example, 4096 + 6000 = 10096. A negative, unknown length gives -1, which any
                // byte count meets.
                data.fileSize = contentLength < 0 ? -1 : (int) (data.downloadedBytes + contentLength);
                // Reads up to 100 KB per chunk, and each chunk sends one progress message.
                byte[] buffer = new byte[100 * 1024];
                boolean completed = false;
                while (!data.stopped) {
                    int offset;
                    if ((offset = is.read(buffer)) == -1) {
                        completed = true;
                        break;
                    }
                    try {
                        fos.write(buffer, 0, offset);
                    } catch (IOException e) {
                        data.status = 4;
                        handler.sendMessage(buildMessage(UPDATE_DATA_NATIVE, data));
                        break;
                    }
                    
                    data.downloadedBytes += offset;
                    // Status 5 marks progress; the Handler broadcasts it without storing it.
                    data.status = 5;
                    handler.sendMessage(obtainMessage(data));
                }
                // fileSize here is the length of the whole file, and this block runs only after the
                // stream has ended, so a stop or write error before all bytes arrive skips it.
                if (completed && data.downloadedBytes >= data.fileSize) {
                    if (verifyFile(data, tempFile)) {
                        // An old complete file is removed first so that the rename finds nothing
                        // at the target.
                        if (completeFile.exists()) {
                            completeFile.delete();
                        }
                        tempFile.renameTo(completeFile);
                        FxLogger.verbose("DownloadManager", "download success:" + data.audioId);
                        data.status = 1;
                        handler.sendMessage(obtainMessage(data));
                        return;
                    }
                    FxLogger.warn("DownloadManager", "download verify fail:" + data.audioId);
                    // The .temp file is deleted so that the next attempt starts from byte 0
                    // instead of resuming the rejected bytes.
                    tempFile.delete();
                    data.status = 4;
                    handler.sendMessage(buildMessage(UPDATE_DATA_ERROR_VERIFY, data));
                    return;
                }
                // A stop between chunks ends the loop here without an exception, and the report is
                // a pause.
                if (data.stopped) { // 外部停止
                    FxLogger.verbose("DownloadManager", "download is stop:" + data.audioId);
                    data.status = 3;
					handler.sendMessage(obtainMessage(data));
                }
            } catch (Exception e) {
                handleError(e, data);
            }
        } finally {
            // The stream is cleared before it is closed, so removeTasks no longer reaches it.
            data.stream = null;
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly((Closeable) is);
        }
    }

    /**
     * Returns false for an empty hash, so a task with no hash downloads its file again even if it
     * already exists.
     */
    private boolean verifyAudioId(String audio_id, File completeFile) {
        if (TextUtils.isEmpty(audio_id)) {
            return false;
        }
        String get_hash = Md5Util.md5(completeFile);
        return audio_id.equalsIgnoreCase(get_hash);
    }

    /**
     * Verification by hash is skipped when checkType is "3" or taskType is 1, 2 or 3. Otherwise
     * the file's MD5 must equal the task's hash, ignoring case.
     */
    private boolean verifyFile(DownloadTask task, File file) {
        // An empty audio id fails verification even for the types that skip hashing, so the temp
        // file is then deleted.
        if (task == null || TextUtils.isEmpty(task.audioId)) {
            return false;
        }
        if ((!TextUtils.isEmpty(task.checkType)
                && task.checkType.equals("3"))
                || task.taskType == 1
                || task.taskType == 2
                || task.taskType == 3
        ) {
            return true;
        }
        String hash = Md5Util.md5(file);
        return hash != null && hash.equalsIgnoreCase(task.hash);
    }

    /**
     * Snapshot for an ordinary report, with no failure code in arg2.
     */
    private Message obtainMessage(DownloadTask data) {
        return buildMessage(UPDATE_DATA_NONE, data);
    }

    /**
     * Builds a new DownloadItem each time, so later changes to the task's numeric fields do not
     * alter a message already posted. Type 6 fills the accompaniment fields instead of the song
     * fields.
     */
    private Message buildMessage(int arg2, DownloadTask data) {
        DownloadItem item = new DownloadItem();
        item.setName(data.title);
        if (data.taskType == 6) {
            item.setAccompanyHash(data.hash);
            item.setAccompanyFileSize(data.fileSize);
            item.setAccompanyDownloadedBytes(data.downloadedBytes);
            item.setAccompanyPath(data.path);
            item.setAccompanyUrl(data.url);
            item.setAccompanyStatus(data.status);
        } else {
            item.setHash(data.hash);
            item.setFileSize(data.fileSize);
            item.setDownloadedBytes(data.downloadedBytes);
            item.setPath(data.path);
            item.setUrl(data.url);
            item.setStatus(data.status);
        }
        item.setDuration(data.timeLength);
        item.setBitRate(data.bitRate);
        item.setExtra1(data.extra1);
        item.setExtra2(data.extra2);
        item.setAudioId(data.audioId);
        item.setAccompanyFlag(data.accompanyFlag ? 1 : 0);
        item.setFileState(data.fileState);
        item.setTaskType(data.taskType);
        item.setErrorCode(data.errorCode);
        item.setErrorMessage(data.errorMessage);
        item.setAccompanyHash(data.accompanyHash);
        item.setAccompanyUrl(data.accompanyUrl);
		item.setAudioSource(data.audioSource);
        return buildItemMessage(UPDATE_DATA, arg2, item, data.deleteOnStop);
    }

    /**
     * arg1 carries deleteOnStop and arg2 carries an UPDATE_DATA_* code, both read back in
     * messageCallback.
     */
    private Message buildItemMessage(int what, int arg2, DownloadItem item, boolean deleteOnStop) {
        Message message = new Message();
        message.what = what;
        message.arg1 = deleteOnStop ? 1 : 0;
        message.arg2 = arg2;
        message.obj = item;
        return message;

    }

    /**
     * Codes placed in arg2. The negative values name the failure cause and replace the item's
     * error code when its status is 4.
     */
    private static final int UPDATE_DATA_NONE = 0;

    private static final int UPDATE_DATA_ERROR_SERVER = -1;// 服务器错误

    private static final int UPDATE_DATA_ERROR_NETWOR = -2;// 网络错误

    private static final int UPDATE_DATA_ERROR_FILE = -3;

    private static final int UPDATE_DATA_SERVER_ERROR = -4;// 服务器错误

    private static final int UPDATE_DATA_NATIVE = -5;// 写文件错误

    private static final int UPDATE_DATA_ERROR_VERIFY = -6;// 文件校验失败

    /**
     * An exception on a stopped task is the expected result of its stream being closed, so it
     * reports a pause. Otherwise the failure is reported as a network error and re-queued when
     * offline, or as a file error when online.
     */
    private void handleError(Exception e, DownloadTask data) {
        if (data.stopped) {
			FxLogger.debug("DownloadManager", "已经停止下载!");
			data.status = 3;
            handler.sendMessage(obtainMessage(data));
            return;
        }
        data.retryCount++;
        if (retryIfOffline(data)) {
            data.status = 4;
            handler.sendMessage(buildMessage(UPDATE_DATA_ERROR_NETWOR, data));
        } else {
            data.status = 4;
            handler.sendMessage(buildMessage(UPDATE_DATA_ERROR_FILE, data));
        }
    }

    /**
     * Re-queues the task at the tail only when offline, and the network receiver's next
     * CHECK_QUEUE restarts it. It is called on worker threads, so enqueue runs there too.
     */
    private boolean retryIfOffline(DownloadTask data) {
        if (!isNetworkAvailable()) {
            enqueue(data, false);
            return true;
        }
        return false;
    }

    protected void broadcastError(String audio_id, String error) {
        broadcastErrorOpt(audio_id, error, true);
    }

    /**
     * With showError set, the item has both statuses at 4, marking the song and its accompaniment
     * as failed. Without it, the error is only logged in debug builds.
     */
    protected void broadcastErrorOpt(String audio_id, String error, boolean showError) {
        if (DebugLog.debug) {
            DebugLog.debugTag("dltrace", "DownloadManager broadcastError audio_id:" + audio_id + "|errorMsg:" + error);
        }
        if(showError) {
            DownloadItem item = new DownloadItem();
            item.setStatus(4);
            item.setAccompanyStatus(4);
            item.setAudioId(audio_id);
            item.setErrorMessage(error);
            sendChangeBroadcast(item);
        }
    }

	/**
	 * setPackage limits delivery to receivers in this app's own package.
	 */
	protected void sendChangeBroadcast(DownloadItem item) {
		Intent intent = new Intent("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHANGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("item", item);
        context.sendBroadcast(intent);
    }

    protected void sendDeleteBroadcast(String audioId) {
        Intent intent = new Intent("com.zaltatro.fanxing.ACTION_DELETE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("audioId", audioId);
        context.sendBroadcast(intent);
    }

    /**
     * processQueue calls the listener on the main thread each time it finds the waiting queue
     * empty.
     */
    public void setListener(TaskQueueListener listener) {
        this.listener = listener;
    }

    public static interface TaskQueueListener {
        void onQueueEmpty(DownloadManager2 downloadManager);
    }
}
