/*
 * Runs one process-wide download coordinator around a DownloadEngineProxy, on its own
 * HandlerThread. The engine is created by the first message on that thread, so calls made before
 * it exists return null or an empty path, or do nothing. Stream and proxy requests register a Task
 * per key under the sync lock and start it through pStartTask. They then ask the engine for a
 * stream handle or a proxy path for that key. Engine callbacks and connectivity broadcasts become
 * messages handled on the download thread.
 */
package com.zaltatro.common.player.liveplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.filemanager.downloadengine.DownloadEngineProxy;
import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadSpeedPriority;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.HashType;
import com.zaltatro.common.filemanager.entity.DownloadStream;
import com.zaltatro.common.filemanager.entity.FileDownloadState;

import java.util.HashMap;

public class DownloadCenter implements Engine.DownloadCallback {
    public static final String TAG = "DownloadCenter";
    private volatile DownloadEngineProxy engine;
    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile DownloadCenter sDownloadCenter;
    private Context context;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * from both constructing one. Only the first caller's context is kept.
     */
    public static DownloadCenter getInstance(Context context){
        if(sDownloadCenter == null) {
            synchronized (DownloadCenter.class) {
                if (sDownloadCenter == null) {
                    sDownloadCenter = new DownloadCenter(context);
                }
            }
        }
        return sDownloadCenter;
    }

    private DownloadCenter(Context context) {
        // Keeps the application context, because the singleton lives for the whole process and
        // registers a receiver with this context.
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("downcenter");
        thread.start();
        handler = new DownHandler(thread.getLooper());
        // Engine creation is posted to the download thread instead of done here, so the engine
        // field stays null until that message is handled.
        handler.obtainMessage(DownHandler.MSG_INIT).sendToTarget();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for the singleton's lifetime; every connectivity broadcast posts
        // MSG_NET_CHANGED.
        this.context.registerReceiver(receiver, filter);
    }

    public DownloadStream makeHashStream(String[] urls, String hash, String path) {
        // The hash serves as task key, file hash and p2p hash.
        return makeStream(hash, urls, hash, hash, path);
    }

    public DownloadStream makeM4aStream(String[] urls, String hash, String path) {
        // Appends -1 to make a key separate from the hash stream for the same hash, so "abc" is
        // stored under "abc-1". The empty file hash makes pStartTask choose download type 1.
        hash += "-1";
        return makeStream(hash, urls, "", "", path);
    }

    /**
     * Uses the same key and hashes as makeHashStream, but returns a local proxy path and records
     * the extension on a new Task.
     */
    public String makeHashProxy(String[] urls, String hash, String path, String extName) {
        return makeProxy(hash, urls, hash, hash, path, extName);
    }

    @Override
    public void onDownloadStateChanged(String hash, DownloadStateInfo stateInfo) {
        // Moves the state object to the download thread. The key used there is read from the state
        // info.
        Message msg = handler.obtainMessage(DownHandler.MSG_STATE_CHANGED);
        msg.obj = stateInfo;
        msg.sendToTarget();
    }

    @Override
    public void onDownloadStatus(String hash, DownloadStatusInfo statusInfo) {
        Message msg = handler.obtainMessage(DownHandler.MSG_STATUS_UPDATED);
        msg.obj = statusInfo;
        msg.sendToTarget();
    }

    /**
     * Bound to the download thread's looper. Each message code maps to one private callback, and
     * unknown codes fall through the switch.
     */
    private class DownHandler extends Handler {
        public static final int MSG_INIT = 1;
        public static final int MSG_NET_CHANGED = 2;
        public static final int MSG_STATE_CHANGED = 3;
        public static final int MSG_STATUS_UPDATED = 4;

        public DownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    onInit();
                    break;
                case MSG_NET_CHANGED:
                    onNetChanged();
                    break;
                case MSG_STATE_CHANGED:
                    DownloadStateInfo stateInfo = (DownloadStateInfo) msg.obj;
                    onStateChanged(stateInfo.getKey(), stateInfo);
                    break;
                case MSG_STATUS_UPDATED:
                    DownloadStatusInfo statusInfo = (DownloadStatusInfo) msg.obj;
                    onStatusUpdated(statusInfo.getKey(), statusInfo);
                    break;
            }
        }
    }

    private DownHandler handler = null;

    /**
     * Per-key record of what to download and where. pStartTask reads its state to decide whether
     * to start a new download.
     */
    class Task {
        String key;
        String[] urls;
        String fileHash;
        String p2pHash;
        String cachePath;
        String extName;
        FileDownloadState state = FileDownloadState.FILE_DOWNLOAD_STATE_NONE;

        Task(String key, String[] urls, String fileHash, String p2pHash, String cachePath) {
            this.key = key;
            this.urls = urls;
            this.fileHash = fileHash;
            this.p2pHash = p2pHash;
            this.cachePath = cachePath;
        }
    }

    private HashMap<String, Task> tasks = new HashMap<String, Task>();
    /**
     * Lock for the tasks map and for the engine calls made by the stream, proxy, MV and cache
     * methods.
     */
    private Object[] sync = new Object[0];

    /**
     * Runs on the download thread. Passing this as the callback sends engine events back through
     * onDownloadStateChanged and onDownloadStatus.
     */
    private void onInit() {
        engine = new DownloadEngineProxy(this, null);
    }

    private void onNetChanged() {
        if (engine != null) {
            Log.d(TAG, "network changed");
            engine.onNetworkChanged(context);
        }
    }

    private void onStateChanged(String key, DownloadStateInfo stateInfo) {
        synchronized (sync) {
            if (tasks.containsKey(key)) {
                Task task = tasks.get(key);
                Log.d(TAG, "state change: " + "state: " + stateInfo.getState());
            }
        }
    }

    private void onStatusUpdated(String key, DownloadStatusInfo statusInfo) {
        Log.d(TAG, "status update: " + "state: " + statusInfo.getState() + ", " + "speed: " + statusInfo.getSpeed());
    }

    /**
     * Runs on the main thread by default and only forwards the event to the download thread.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.obtainMessage(DownHandler.MSG_NET_CHANGED).sendToTarget();
        }
    };

    /**
     * Reuses an existing Task for the key, so urls and paths from a later call with that key are
     * ignored. Returns null if the engine is not ready or the download did not start; otherwise
     * wraps the engine's stream reference.
     */
    private DownloadStream makeStream(String key, String[] urls, String fileHash, String p2pHash, String cachePath) {
        synchronized (sync) {
            if (engine == null) {
                return null;
            }
            Task task = null;
            if (tasks.containsKey(key)) {
                task = tasks.get(key);
            } else {
                task = new Task(key, urls, fileHash, p2pHash, cachePath);
                tasks.put(key, task);
            }
            DownloadStream stream = null;
            if (pStartTask(task)) {
                long ref = engine.makeStream(key);
                stream = new DownloadStream(ref, false);
            }
            return stream;
        }
    }

    /**
     * Like makeStream, but returns the engine's proxy path. extName is stored only when the Task
     * is first created.
     */
    private String makeProxy(String key, String[] urls, String fileHash, String p2pHash, String cachePath,
            String extName) {
        synchronized (sync) {
            if (engine == null) {
                return null;
            }
            Task task = null;
            if (tasks.containsKey(key)) {
                task = tasks.get(key);
            } else {
                task = new Task(key, urls, fileHash, p2pHash, cachePath);
                task.extName = extName;
                tasks.put(key, task);
            }
            String path = null;
            if (pStartTask(task)) {
                path = engine.mapFileAsProxy(key);
            }
            return path;
        }
    }

    public String downloadMVWithProxy(String mvUrl,String mvHash, long fileSize,String mp3Hash,String cachePath) {
        synchronized (sync) {
            if (engine == null) {
                return null;
            }
            return engine.downloadMV(mvUrl,mvHash, fileSize, mp3Hash, cachePath);
        }
    }

    /**
     * Returns null before the engine exists; otherwise returns whatever the engine reports.
     */
    public long[] getMVDownloadProgress(String mvHash, String mp3Hash) {
        synchronized (sync) {
            if (engine == null) {
                return null;
            }
            return engine.getMVDownloadProgress(mvHash, mp3Hash);
        }
    }

    public void pruneCacheDir(String cachePath, long quota) {
        synchronized (sync) {
            if (engine != null) {
                engine.pruneCacheDir(cachePath, quota);
            }
        }
    }

    /**
     * Returns an empty string, not null, when the engine is not ready.
     */
    public String getMVCompletelyCachedPath(String fileHash, String hash) {
        synchronized (sync) {
            String playPath = "";
            if (engine == null) {
                return playPath;
            }
         playPath  = engine.getMVCompletelyCachedPath(fileHash, hash);
            return playPath;
        }
    }

    /**
     * Returns true without touching the engine when the task is already waiting or downloading.
     * Otherwise it registers and starts the download and returns the engine's start result.
     */
    private boolean pStartTask(Task task) {
        boolean res = true;
        switch (task.state) {
            case FILE_DOWNLOAD_STATE_WAITING:
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                break;
            default:
                // Type 1 when there is no file hash and 2 otherwise. makeM4aStream always gives 1;
                // the hash stream and proxy give 2 for a non-empty hash.
                int downloadType = TextUtils.isEmpty(task.fileHash) ? 1 : 2;
                DownloadFileInfo fileInfo = new DownloadFileInfo(task.key, task.cachePath, task.urls, task.p2pHash,
                        task.fileHash, task.extName, 0, false, downloadType, "", 0, "", false, 0, HashType.HASH_AUDIO, false);
                engine.addDownload(fileInfo);
                DownloadOption option = new DownloadOption(DownloadSpeedPriority.DOWN_SPEED_PRIORITY_ULTIMATE, true,
                        false, false, 0);
                res = engine.startDownload(fileInfo, false, option);
                break;
        }
        return res;
    }
}
