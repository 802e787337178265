/*
 * Keeps an in-memory map of download items keyed by audio id, updates it from the download
 * service's broadcasts, and passes each change to registered listeners. The first addListener call
 * loads saved items from SongStore and registers a receiver for the change and delete actions.
 * Download, remove, delete and check requests are forwarded to DownloadService static helpers with
 * the application context. When removeListener leaves no listeners, the receiver is unregistered,
 * the map and list are dropped and the singleton is reset, so the next getInstance builds a fresh
 * controller.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadController {
    private static DownloadController instance;
    private Context appContext;
    private HashMap<String, DownloadItem> downloadItems;
    private List<DownloadListener2> listeners;
    /**
     * Registered without a handler in addListener, so it runs on the main thread and sees only the
     * two actions added to that filter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                List<DownloadListener2> tempListeners;
                // Delete drops the map entry for the given audio id and tells each listener; an
                // empty or missing id does nothing.
                if ("com.zaltatro.fanxing.ACTION_DELETE_TASK".equals(action)) {
                    String audioId = intent.getStringExtra("audioId");
                    if (!TextUtils.isEmpty(audioId)) {
                        if (DownloadController.this.downloadItems != null) {
                            DownloadController.this.downloadItems.remove(audioId);
                        }
                        if (DownloadController.this.listeners != null && !DownloadController.this.listeners.isEmpty()) {
                            // Iterating a copy lets a listener call addListener or removeListener
                            // from its callback without a ConcurrentModificationException on the
                            // live list.
                            tempListeners = new ArrayList(DownloadController.this.listeners);
                            for (DownloadListener2 listener2 : tempListeners) {
                                listener2.onItemRemoved(audioId);
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHANGE".equals(action)) {
                    try {
                        DownloadItem item = (DownloadItem) intent.getParcelableExtra("item");
                        // Without an item or an audio id there is no map key, so the broadcast is
                        // dropped.
                        if (item == null || item.getAudioId() == null) {
                            if (DebugLog.debug) {
                                DebugLog.debugTag("dltrace", "DownloadController onReceive item == null || item.getAudioId() == null");
                                return;
                            }
                            return;
                        }
                        // Stays null when the map has not been loaded yet; listeners are still
                        // notified below with the incoming item.
                        DownloadItem itemSave = null;
                        if (DownloadController.this.downloadItems != null) {
                            itemSave = DownloadController.this.downloadItems.get(item.getAudioId());
                            // Any type other than 6 replaces the entry outright, so fields held
                            // only by the old object are lost; a type-6 item with no cached entry
                            // is stored as is.
                            if (itemSave == null || item.getTaskType() != 6) {
                                DownloadController.this.downloadItems.put(item.getAudioId(), item);
                                itemSave = item;
                            } else {
                                // accompany task: keep the cached item and merge only the accompany fields
                                itemSave.setAccompanyHash(item.getAccompanyHash());
                                itemSave.setAccompanyUrl(item.getAccompanyUrl());
                                itemSave.setAccompanyFileName(item.getAccompanyFileName());
                                itemSave.setAccompanyPath(item.getAccompanyPath());
                                itemSave.setAccompanyStatus(item.getAccompanyStatus());
                                DownloadController.this.downloadItems.put(item.getAudioId(), itemSave);
                            }
                        }
                        if (DownloadController.this.listeners != null && !DownloadController.this.listeners.isEmpty()) {
                            tempListeners = new ArrayList(DownloadController.this.listeners);
                            for (DownloadListener2 listener2 : tempListeners) {
                                // Every listener gets the same object. The updates below repeat
                                // identically for each listener. An accompaniment's change comes
                                // as its own item, whose path and status are the accompaniment's.
                                if (itemSave == null || item.getTaskType() == 6) {
                                    itemSave = item;
                                }
                                if (item.getTaskType() == 6) {
                                    itemSave.setAccompanyHash(item.getAccompanyHash());
                                } else {
                                    itemSave.setUrl(item.getUrl());
                                }
                                itemSave.setStatus(item.getStatus());
                                listener2.onItemChanged(itemSave);
                            }
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (DebugLog.debug) {
                            DebugLog.debugTag("dltrace", "DownloadController onReceive Exception:" + e.getMessage());
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            }
            return;
        }
    };

    /**
     * Callbacks run on the receiver's thread; onItemRemoved gets the audio id taken from the
     * delete broadcast.
     */
    public interface DownloadListener2 {
        void onItemChanged(DownloadItem downloadItem);

        void onItemRemoved(String str);
    }

    /**
     * Stores only the application context from the first caller, so passing an Activity does not
     * keep that Activity reachable.
     */
    public static DownloadController getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadController.class) {
                if (instance == null) {
                    instance = new DownloadController(context);
                }
            }
        }
        return instance;
    }

    private DownloadController(Context context) {
        this.appContext = context.getApplicationContext();
        // Each newly built controller, including one made after a full teardown, asks the service
        // to recover interrupted tasks.
        checkTasks();
    }

    /**
     * The map load and receiver registration happen here, not in the constructor, so nothing is
     * tracked until the first call. A null listener is not added but still triggers that
     * first-time setup.
     */
    public void addListener(DownloadListener2 listener) {
        if (listener != null) {
            if (this.listeners == null) {
                this.listeners = new ArrayList();
            }
            this.listeners.add(listener);
        }
        // downloadItems doubles as the registration flag: it is null until this setup runs and set
        // back to null by the teardown in removeListener.
        if (this.downloadItems == null) {
            this.downloadItems = new HashMap();
            SongStore database = new SongStore(this.appContext);
            List<DownloadItem> alllist = database.querySongs();
            for (DownloadItem downloadItem : alllist) {
                if (downloadItem != null) {
                    // Items are keyed by audio id, so a later row with the same id overwrites an
                    // earlier one.
                    this.downloadItems.put(downloadItem.getAudioId(), downloadItem);
                }
            }
            database.close();
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHANGE");
            intent.addAction("com.zaltatro.fanxing.ACTION_DELETE_TASK");
            // A registration failure is swallowed, leaving the map loaded but no broadcasts
            // arriving to update it.
            try {
                if (Build.VERSION.SDK_INT >= 33) {
                    // RECEIVER_NOT_EXPORTED
                    this.appContext.registerReceiver(this.receiver, intent, 4);
                } else {
                    this.appContext.registerReceiver(this.receiver, intent);
                }
            } catch (Exception e) {
            }
        }
    }

    public void removeListener(DownloadListener2 listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
        // Teardown also runs when no listener was ever added, since the list is then null.
        if (this.listeners == null || this.listeners.isEmpty()) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which this catch absorbs.
                this.appContext.unregisterReceiver(this.receiver);
            } catch (Exception e) {
            }
            if (this.downloadItems != null) {
                this.downloadItems.clear();
            }
            this.downloadItems = null;
            this.listeners = null;
            // Later getInstance calls then build a new controller, which reloads from SongStore on
            // its first addListener.
            instance = null;
        }
    }

    public DownloadItem getDownloadItem(String audioId) {
        // Returns null both before addListener has loaded the map and for an unknown id.
        return this.downloadItems != null ? this.downloadItems.get(audioId) : null;
    }

    public void downloadAccompany(AccompanyInfoEntity entity, boolean isChangeVideoBgMusic) {
        // Task type 6 marks the accompany task; the entity's url travels as accompany_url, and
        // isChangeVideoBgMusic arrives at the service as multiTrack.
        DownloadService.startSongDownload(this.appContext, entity.getAuthor_name(), entity.getAudio_name(), entity.getAudio_id(), isChangeVideoBgMusic, true, "3", 6, entity.url, entity.source);
    }

    public void downloadSong(String singer, String song, String audioId, boolean isChangeVideoBgMusic, int taskType, int audioSource) {
        // Songs pass an empty accompany url; forward is always true and the file type always "3".
        DownloadService.startSongDownload(this.appContext, singer, song, audioId, isChangeVideoBgMusic, true, "3", taskType, "", audioSource);
    }

    public void downloadVideo(String url, String filePath, int taskType) {
        DownloadService.startVideoDownload(this.appContext, url, filePath, taskType);
    }

    public void removeTask(String audioId) {
        // Neither removeTask nor deleteTask edits the map here; it changes only through the
        // receiver's broadcasts.
        DownloadService.removeDownloadTask(this.appContext, audioId);
    }

    public void deleteTask(String audioId) {
        DownloadService.deleteDownloadTask(this.appContext, audioId);
    }

    public void checkTasks() {
        DownloadService.checkDownloadTasks(this.appContext);
    }
}
