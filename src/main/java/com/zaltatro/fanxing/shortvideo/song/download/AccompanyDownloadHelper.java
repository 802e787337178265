/*
 * Tracks one accompaniment download at a time on top of the shared DownloadController.
 * startDownload and stopDownload keep currentEntity and each entity's isDownloading flag in step,
 * and stop a different current entity before switching to a new one. Listeners added here are
 * reached through one forwarding listener registered with the controller, which passes on only
 * changes for the current entity's audio id. handleDownloadState turns a finished or failed item
 * into entity updates, task cleanup and toasts. getCompletedItem and isValidFile check that a
 * saved accompaniment really exists on disk.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class AccompanyDownloadHelper {

    /**
     * Callers' listeners, created on the first addListener call; the forwarding listener stays
     * registered with the controller while this list is non-empty.
     */
    private ArrayList<DownloadController.DownloadListener2> outerListeners;
    /**
     * Entity of the download in progress, or null when there is none; events are matched against
     * its audio id.
     */
    private AccompanyInfoEntity currentEntity;
    private DownloadController mDownloadController;
    private static AccompanyDownloadHelper instance;

    /**
     * Lazily creates the single shared helper; the controller it wraps is bound to the application
     * context, not to a caller's context.
     */
    public static AccompanyDownloadHelper getInstance() {
        if (instance == null) {
            instance = new AccompanyDownloadHelper();
        }
        return instance;
    }

    private AccompanyDownloadHelper() {
        mDownloadController = DownloadController.getInstance(SdkFacade.getApplication());
    }

    /**
     * Each call also registers progressListener with the controller, so the controller-side
     * registration follows the first added listener.
     */
    public void addListener(DownloadController.DownloadListener2 listener) {
        if (outerListeners == null) {
            outerListeners = new ArrayList<>();
        }
        outerListeners.add(listener);
        mDownloadController.addListener(progressListener);
    }

    /**
     * Unregisters the forwarding listener from the controller once no caller listeners remain,
     * including when none was ever added.
     */
    public void removeListener(DownloadController.DownloadListener2 listener) {
        if (outerListeners != null) {
            outerListeners.remove(listener);
        }
        if (outerListeners == null || outerListeners.isEmpty()) {
            mDownloadController.removeListener(progressListener);
        }
    }

    /**
     * Forwards controller events to the caller listeners. An item change passes only when
     * currentEntity is set and the item's audio id equals its id. Removals are forwarded for every
     * id.
     */
    private DownloadController.DownloadListener2 progressListener = new DownloadController.DownloadListener2() {
        @Override
        public void onItemChanged(DownloadItem item) {
            if (item == null) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("devuser","AccompanyDownloadHelper progressChangeListener item == null");
                }
                return;
            }
            if (outerListeners == null) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("devuser","AccompanyDownloadHelper progressChangeListener mOuterListeners == null");
                }
                return;
            }
            if (currentEntity == null || item.getAudioId() == null || !item.getAudioId().equals(currentEntity.getAudio_id())) {
                // An item for another audio id is a normal case and is dropped silently; only a
                // null currentEntity or a null item id is logged.
                if (currentEntity != null && item.getAudioId() != null) {
                    return;
                }
                if (DebugLog.debug) {
                    DebugLog.debugTag("devuser","AccompanyDownloadHelper progressChangeListener mCurDownloadAudioEntity == null");
                }
                return;
            }
            for (DownloadController.DownloadListener2 l : outerListeners) {
                if (l != null) {
                    l.onItemChanged(item);
                }
            }
        }

        @Override
        public void onItemRemoved(String did) {
            if (outerListeners != null) {
                for (DownloadController.DownloadListener2 l : outerListeners) {
                    if (l != null) {
                        l.onItemRemoved(did);
                    }
                }
            }
        }
    };

    /**
     * Deletes the controller task keyed by the audio id; used after a failed download.
     */
    private void cancelDownload(String taskId) {
        mDownloadController.deleteTask(taskId);
    }

    // 当前任务未完成时停止它
    public void stopCurrentDownload() {
        if (currentEntity == null) return;
        // Status 1 is the state handleDownloadState treats as finished, so only an unfinished task
        // is stopped.
        DownloadItem item = mDownloadController.getDownloadItem(currentEntity.getAudio_id());
        if (item != null && item.getStatus() != 1) {
            // currentEntity's own id matches itself, so stopDownload does not call back into this
            // method.
            stopDownload(currentEntity);
        }
    }

    /**
     * Stops songEntity, first stopping the current entity if its audio id differs. The controller
     * task is removed only when the entity's flag says it is downloading, and currentEntity is
     * cleared in every case once songEntity is non-null.
     */
    public void stopDownload(AccompanyInfoEntity songEntity) {
        if (songEntity == null) {
            return;
        }
        if (currentEntity != null && songEntity.getAudio_id() != null && !songEntity.getAudio_id().equals(currentEntity.getAudio_id())) {
            stopCurrentDownload();
        }
        if (songEntity.isDownloading) {
            songEntity.isDownloading = false;
            mDownloadController.removeTask(songEntity.getAudio_id());
        } else {
            if (DebugLog.debug) {
                DebugLog.debugTag("devuser","AccompanyDownloadHelper stopDownload songEntity.isDownloading");
            }
        }
        currentEntity = null;
    }

    /**
     * Starts songEntity and makes it current. With no network a toast is shown and nothing
     * changes. A different current entity is stopped first, and an entity already flagged as
     * downloading is not queued again but still becomes current.
     */
    public void startDownload(Context context, AccompanyInfoEntity songEntity) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
            if (DebugLog.debug) {
                DebugLog.debugTag("devuser","AccompanyDownloadHelper startDownload !NetworkUtils.isNetworkConected(context)");
            }
        } else if (songEntity == null) {
            if (DebugLog.debug) {
                DebugLog.debugTag("devuser","AccompanyDownloadHelper startDownload songEntity == null");
            }
        } else {
            if (currentEntity != null && songEntity.getAudio_id() != null
                    && !currentEntity.getAudio_id().equals(songEntity.getAudio_id())) {
                stopCurrentDownload();
            }
            if (!songEntity.isDownloading) {
                // The flag is set before the request, so a repeated call for the same entity skips
                // the request.
                songEntity.isDownloading = true;
                mDownloadController.downloadAccompany(songEntity, false);
            } else {
                if (DebugLog.debug) {
                    DebugLog.debugTag("devuser","AccompanyDownloadHelper startDownload songEntity.isDownloading");
                }
            }
            currentEntity = songEntity;
        }
    }

    /**
     * True only for a non-empty path naming an existing regular file; any other path is passed to
     * delete, so something like an empty directory at that path is removed.
     */
    public static boolean isValidFile(String savePath) {
        if (TextUtils.isEmpty(savePath)) return false;
        File saveFile = new File(savePath);
        if (saveFile.exists() && saveFile.isFile()) {
            return true;
        } else {
            saveFile.delete();
            return false;
        }
    }

    /**
     * Returns the item only when its accompaniment is in state 1 and the accompaniment's non-empty
     * save path points to an existing file. Otherwise it returns null.
     */
    public DownloadItem getCompletedItem(String audioId) {
        DownloadItem tmpItem = mDownloadController.getDownloadItem(audioId);
        if (tmpItem != null && !TextUtils.isEmpty(tmpItem.getAccompanyPath())
                && tmpItem.getAccompanyStatus() == 1 && isValidFile(tmpItem.getAccompanyPath())) {
            return tmpItem;
        } else {
            return null;
        }
    }

    /**
     * Applies a download item's status to audioItem; downloadItem must be non-null because its
     * status is read without a check. Status 1 copies the saved path and clears currentEntity.
     * Statuses 3 and 4 clear the flag, delete the task and pick a toast by error code: -2 or -3
     * asks to check the network, 0 shows nothing, and any other code asks to retry.
     */
    public void handleDownloadState(Activity context, AccompanyInfoEntity audioItem, DownloadItem downloadItem) {
        switch (downloadItem.getStatus()) {
            case 1://已下载
                audioItem.isDownloading = false;
                audioItem.path = downloadItem.getPath();
                currentEntity = null;
                break;
            case 3:
            case 4://下载失败
                audioItem.isDownloading = false;
                cancelDownload(downloadItem.getAudioId());
                int errCode = downloadItem.getErrorCode();
                switch (errCode) {
                    case -3:
                    case -2://网络错误
                        ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
                        break;
                    case 0:
                        break;
                    default:
                        ToastUtils.makeTextWithGravity(context, "下载失败，请重试~", Gravity.CENTER);
                        break;
                }
                break;
            case 5:
                float progressFloat = (float) downloadItem.getDownloadedBytes() * 1.0f / (float) downloadItem.getFileSize();
                int process = (int) (progressFloat * 100);
                break;
            default:
                break;
        }
    }
}
