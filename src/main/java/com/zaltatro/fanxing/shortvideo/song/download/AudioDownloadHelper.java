/*
 * Coordinates audio downloads for the song list: it starts, stops and pauses DownloadController
 * tasks for one current AudioEntity, turns download status callbacks into row and progress-dialog
 * updates, and plays finished files through AudioPlayer. One shared downloadListener is registered
 * with the controller while outside listeners are attached. It forwards foreground events to them
 * and, in silent mode, drains silentQueue one song at a time. Finished ids go into a persisted
 * cache entity with two lists of at most five ids each, one for user-started downloads and one for
 * silent ones, and ids pushed out of a full list have their tasks deleted. currentAudio and
 * silentMode are shared by all these paths, and starts, finishes and stops reset them.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.SongStore;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.SerializeUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.DownloadAudioCacheEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class AudioDownloadHelper {
    /**
     * Created on the first getInstance call and reused after that; the constructor binds it to the
     * application-wide DownloadController.
     */
    private static AudioDownloadHelper instance;

    private LoadingDialog progressDialog;
    /**
     * The one entity whose download is in the foreground or silent flow. It is set when a task
     * starts and cleared when the task finishes, fails or is stopped, and a request for a
     * different song pauses it first.
     */
    private AudioEntity currentAudio;
    private DownloadController downloadManager;

    /**
     * Songs waiting for background download; playNextSilent polls them one at a time, and
     * checkDownloadOrPlay clears the queue when the user plays a finished song.
     */
    private Queue<AudioEntity> silentQueue;
    /**
     * Loaded lazily by loadCache and written back to cacheFile after each change in cacheAudio.
     */
    private DownloadAudioCacheEntity cacheEntity;
    private File cacheFile;

    public static AudioDownloadHelper getInstance() {
        if (instance == null)
            instance = new AudioDownloadHelper();
        return instance;
    }

    /**
     * Outside listeners, created on the first addListener; only foreground events reach them.
     */
    private ArrayList<DownloadController.DownloadListener2> listeners;
    /**
     * Every item change first goes to the outside listeners (foreground and matching id only) and
     * then drives the silent queue.
     */
    private DownloadController.DownloadListener2 downloadListener = new DownloadController.DownloadListener2(){

        @Override
        public void onItemChanged(DownloadItem item) {
            if (item == null) {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper progressChangeListener item == null");
                }
                return;
            }
            // Forwarding needs all of these: listeners present, silent mode off, and an item id
            // equal to currentAudio's audio_id, so events for other tasks or background downloads
            // never reach the rows.
            if (listeners != null && !silentMode && !TextUtils.isEmpty(item.getAudioId())
                    && currentAudio != null
                    && TextUtils.equals(item.getAudioId(), currentAudio.audio_id)) {
                // On status 1 the song's high start and end times are saved in the song store
                // before the listeners see the finish.
                if (item.getStatus() == 1) {
                    SongStore mDownloadDatabase = new SongStore(FxApplication.appContext);
                    mDownloadDatabase.updateHighTime(
                            currentAudio.audio_id,
                            currentAudio.high_start_time,
                            currentAudio.high_end_time);
                }
                for (DownloadController.DownloadListener2 l : listeners) {
                    if (l != null) {
                        l.onItemChanged(item);
                    }
                }
            }

            // This switch runs for every non-null item, whether or not it matched above: status 1
            // and statuses 3/4 move the silent queue on, and in silent mode they also free
            // currentAudio and then either record the id or delete the task.
            switch (item.getStatus()) {
                case 1:
                    if (silentMode) {
                        FxLogger.debug("SVAudioDownloadHelper", "silencedownload finish");
                        currentAudio = null;
                        getInstance().cacheAudio(item.getAudioId());
                    }
                    // Called even outside silent mode. With an empty or null queue it only sets
                    // silentMode to false; otherwise the next queued song starts downloading.
                    playNextSilent();
                    break;
                case 3:
                case 4:
                    if (silentMode) {
                        FxLogger.debug("SVAudioDownloadHelper", "silencedownload stop");
                        currentAudio = null;
                        cancelDownload(item.getAudioId());
                    }
                    playNextSilent();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemRemoved(String songHash) {
            // Removals are forwarded whichever song they belong to, but not in silent mode.
            if (listeners != null && !silentMode) {
                for (DownloadController.DownloadListener2 l : listeners) {
                    if (l != null) {
                        l.onItemRemoved(songHash);
                    }
                }
            }
        }
    };

    /**
     * True while a queued background download runs. startDownload and checkDownloadOrPlay set it
     * false, downloadSilently sets it true, and cacheAudio uses it to pick the list an id goes
     * into.
     */
    private boolean silentMode = false;

    private AudioDownloadHelper() {
        downloadManager = DownloadController.getInstance(SdkFacade.getApplication());
    }

    /**
     * Every call also registers downloadListener with the controller, so the shared callback is in
     * place as soon as the first listener arrives.
     */
    public void addListener(DownloadController.DownloadListener2 l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
        downloadManager.addListener(downloadListener);
    }

    /**
     * When the last listener is removed, or none was ever added, the shared callback is
     * unregistered and silent downloads are cancelled.
     */
    public void removeListener(DownloadController.DownloadListener2 l) {
        if (listeners != null)
            listeners.remove(l);
        if (listeners == null || listeners.isEmpty()) {
            downloadManager.removeListener(downloadListener);
            releaseAutoCache();
        }
    }

    /**
     * Deletes the task of every auto-cached id that is not also in downloadList, so songs the user
     * downloaded keep their tasks. It does nothing before the cache has been loaded.
     */
    private void releaseAutoCache() {
        if (cacheEntity != null && cacheEntity.autoCacheList != null && !cacheEntity.autoCacheList.isEmpty()) {
            for (String id : cacheEntity.autoCacheList) {
                if (!TextUtils.isEmpty(id) && (cacheEntity.downloadList == null || !cacheEntity.downloadList.contains(id))) {
                    cancelDownload(id);
                }
            }
        }
    }

    /**
     * Records a finished id in one of two lists of at most five ids, chosen by silentMode, then
     * writes the whole entity to disk. Example, not silent, with downloadList [a,b,c,d,e] and id
     * f: a is removed and its task deleted, giving [b,c,d,e,f]. An id that is already present
     * returns early without a write.
     */
    private void cacheAudio(String id) {
        if (TextUtils.isEmpty(id))
            return;
        if (cacheEntity == null)
            loadCache();
        if (silentMode) {
            if (cacheEntity.autoCacheList.contains(id))
                return;
            // In silent mode the oldest auto-cached id is dropped too, but its task is kept if the
            // same id is also in downloadList.
            if (cacheEntity.autoCacheList.size() >= 5) {
                String removeId = cacheEntity.autoCacheList.peekFirst();
                if (!cacheEntity.downloadList.contains(removeId))
                    cancelDownload(removeId);
                cacheEntity.autoCacheList.remove(removeId);
                cacheEntity.autoCacheList.addLast(id);
            } else {
                cacheEntity.autoCacheList.addLast(id);

            }
        } else {
            if (cacheEntity.downloadList.contains(id))
                return;
            if (cacheEntity.downloadList.size() >= 5) {
                String removeId = cacheEntity.downloadList.removeFirst();
                cancelDownload(removeId);
                cacheEntity.downloadList.addLast(id);
            } else {
                cacheEntity.downloadList.addLast(id);
            }
        }
        if (cacheFile == null)
            cacheFile = new File(SdkFacade.getApplication().getFilesDir(), "audio_download_cache");
        SerializeUtils.writeFile(cacheEntity, cacheFile);
    }

    /**
     * Reads the serialized entity from audio_download_cache in the app files directory, or falls
     * back to a fresh entity; afterwards both lists are non-null, which cacheAudio relies on. A
     * stored entity without downloadList is replaced whole, so its autoCacheList is lost as well.
     */
    private void loadCache() {
        if (cacheFile == null) {
            cacheFile = new File(SdkFacade.getApplication().getFilesDir(), "audio_download_cache");
        }
        if (cacheFile != null && cacheFile.exists()) {
            cacheEntity = (DownloadAudioCacheEntity) SerializeUtils.readFile(cacheFile);
            if (cacheEntity == null
                    || cacheEntity.downloadList == null) {
                cacheEntity = new DownloadAudioCacheEntity();
                cacheEntity.downloadList = new LinkedList<String>();
            }
            if (cacheEntity.autoCacheList == null)
                cacheEntity.autoCacheList = new LinkedList<String>();
        } else {
            cacheEntity = new DownloadAudioCacheEntity();
            cacheEntity.downloadList = new LinkedList<String>();
            cacheEntity.autoCacheList = new LinkedList<String>();
        }
    }

    /**
     * Cache eviction and failed downloads use deleteTask, while stopDownload uses removeTask.
     */
    private void cancelDownload(String id) {
        downloadManager.deleteTask(id);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only touches the dialog while it is showing; progress for a hidden or absent dialog is
     * dropped.
     */
    private void updateProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    public void reset() {
        pauseCurrentDownload();
        dismissProgress();
    }

    /**
     * Stops the current download only if the controller knows the item and its status is not 1. A
     * finished item leaves currentAudio set, and an unknown item leaves everything as it is.
     */
    public void pauseCurrentDownload() {
        if (currentAudio != null) {
            DownloadItem item = downloadManager.getDownloadItem(currentAudio.audio_id);
            if (item != null) {
                if (item.getStatus() != 1) {
                    stopDownload(currentAudio);
                }
            }
        }
    }

    /**
     * Ends with currentAudio cleared in every non-null case. If a different audio is current, it
     * is stopped first. That inner call passes currentAudio itself, so isSameAudio is true there
     * and the recursion stops.
     */
    public void stopDownload(AudioEntity songEntity) {
        if (songEntity == null) {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper stopDownload songEntity==null");
            }
            return;
        }
        if (currentAudio != null && !isSameAudio(currentAudio, songEntity)) {
            pauseCurrentDownload();
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper stopDownload mCurDownloadAudioEntity!=null && !isSameAudio(mCurDownloadAudioEntity,songEntity)");
            }
        }
        // The per-object isDownloading flag decides whether the task is removed, so another
        // AudioEntity instance for the same song without the flag set removes nothing;
        // currentAudio is cleared either way.
        if (songEntity.isDownloading) {
            songEntity.isDownloading = false;
            downloadManager.removeTask(songEntity.audio_id);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper stopDownload songEntity.isDownloading");
            }
        }
        currentAudio = null;
    }

    /**
     * The network check runs first, so when offline even a null song pauses the current download
     * and shows the network toast.
     */
    public void startDownload(Context context, AudioEntity songEntity) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
            pauseCurrentDownload();
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper startDownload !NetworkUtils.isNetworkConected(context)");
            }
            return;
        }
        if (songEntity == null) {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper startDownload songEntity==null");
            }
            return;
        }
        if (currentAudio != null && !isSameAudio(currentAudio, songEntity)) {
            pauseCurrentDownload();
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper startDownload mCurDownloadAudioEntity!=null && !isSameAudio(mCurDownloadAudioEntity,songEntity)");
            }
        }

        // A user-started download always leaves silent mode, so its events are forwarded to
        // listeners and its finish is recorded in downloadList.
        silentMode = false;

        // The flag keeps a second call with the same entity from creating a second task;
        // currentAudio is set in both branches.
        if (!songEntity.isDownloading) {
            songEntity.isDownloading = true;
            startDownloadTask(songEntity);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper startDownload songEntity.isDownloading");
            }
        }
        currentAudio = songEntity;

    }


    /**
     * Compares by user_audio_id when the first entity is a user audio, and by audio_id otherwise;
     * the second entity's is_user_audio is not checked. A null on either side gives false.
     */
    public boolean isSameAudio(AudioEntity before, AudioEntity current) {
        if (before == null || current == null) {
            return false;
        }
        if(before.is_user_audio == 1){
            return TextUtils.equals(before.user_audio_id, current.user_audio_id);
        }else{
            return TextUtils.equals(before.audio_id, current.audio_id);
        }
   }

    /**
     * True only for an existing regular file. For any other non-empty path, delete is called,
     * which removes an empty directory there and leaves a missing path as it is. An empty or null
     * path gives false without touching the disk.
     */
    public static boolean isFileValid(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            } else {
                file.delete();
            }
        }
        return false;
    }

    /**
     * songEntity must be non-null, since its audio_id is read at once. There are three outcomes: a
     * finished item with its file on disk is played or toggled; a finished item whose file is gone
     * is downloaded again; anything else toggles between starting and stopping the download.
     */
    public void checkDownloadOrPlay(Context context, AudioEntity songEntity, int mPageType, int mFromType) {
        DownloadItem item = downloadManager.getDownloadItem(songEntity.audio_id);
        if (item != null && !TextUtils.isEmpty(item.getPath())
                && item.getStatus() == 1) {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("SVAudioDownloadHelper", "checkDownloadOrPlay the download item is finish");
            }
            if (isFileValid(item.getPath())) {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("SVAudioDownloadHelper", "the file exist");
                }
                // The event reflects the player state before the click: if audio is playing a
                // pause click is reported, otherwise a play click. The _1 or _2 suffix comes from
                // mPageType 0 or 1, and any other page type reports nothing.
                if (AudioPlayer.getInstance().isPlaying()) {
                    if (mPageType == 0) {
                        StatEvents.reportEventWithTwoValues(SdkFacade.getApplication(), "fx3_shortvideo_music_audition_pause_click_1", String.valueOf(mFromType), "");
                    } else if (mPageType == 1) {
                        StatEvents.reportEventWithTwoValues(SdkFacade.getApplication(), "fx3_shortvideo_music_audition_pause_click_2", String.valueOf(mFromType), "");
                    }
                } else {
                    if (mPageType == 0) {
                        StatEvents.reportEventWithTwoValues(SdkFacade.getApplication(), "fx3_shortvideo_music_audition_click_1", String.valueOf(mFromType), "");
                    } else if (mPageType == 1) {
                        StatEvents.reportEventWithTwoValues(SdkFacade.getApplication(), "fx3_shortvideo_music_audition_click_2", String.valueOf(mFromType), "");
                    }
                }
                // A different entity object for the same song is played from the start rather than
                // toggled.
                if (AudioPlayer.getInstance().isCurrent(songEntity)) {
                    AudioPlayer.getInstance().togglePlayPause();
                } else {
                    songEntity.path = item.getPath();
                    AudioPlayer.getInstance().playAudio(songEntity,false);
                }
                // Playing a local file ends any other download and the silent queue, then records
                // the id in downloadList because silentMode is now false.
                pauseCurrentDownload();
                silentMode = false;
                if (silentQueue != null)
                    silentQueue.clear();
                cacheAudio(songEntity.audio_id);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("SVAudioDownloadHelper", "start download");
                }
                AudioPlayer.getInstance().stop();
                startDownload(context, songEntity);
            }
        } else {
            AudioPlayer.getInstance().stop();
            silentMode = false;
            // A second tap on a song that is already downloading stops it, so the same call acts
            // as start and cancel.
            if (!songEntity.isDownloading) {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("SVAudioDownloadHelper", "start download");
                }
                startDownload(context, songEntity);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debugTag("SVAudioDownloadHelper", "stop download");
                }
                stopDownload(songEntity);
            }
        }
    }

    /**
     * Returns the item only when its status is 1, it has a path, and that path is an existing
     * file; isFileValid may delete a non-file at that path along the way.
     */
    public DownloadItem queryFinishedItem(String audio_id) {
        DownloadItem item = downloadManager.getDownloadItem(audio_id);
        if (item != null && !TextUtils.isEmpty(item.getPath())
                && item.getStatus() == 1
                && isFileValid(item.getPath())) {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("SVAudioDownloadHelper", "is download finish? finished");
            }
            return item;
        }
        if (DebugLog.isDebug) {
            DebugLog.debugTag("SVAudioDownloadHelper", "is download finish? no finish");
        }
        return null;
    }

    /**
     * Maps one download status onto a list row and the progress dialog. Statuses 0 and 2 use
     * viewHolder without a null check, so a row must be passed for them.
     */
    public void updateViewHolder(Activity context, AudioAdapter.ViewHolder viewHolder, AudioEntity audioItem, DownloadItem downloadItem, int mPageType,
                                 int mFromType, VideoTopicExtraInfoEntity songChallenge, long mCurRecordDuration, boolean autoPlay) {
        switch (downloadItem.getStatus()) {
            case 0:
            case 2:
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                viewHolder.downloadProgress.setProgress(0);
                getInstance().updateProgress(0);
                break;
            case 1:
                if (viewHolder != null) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.ut);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                }
                // The finished path is copied to the entity so later plays can use the file
                // without asking the controller.
                audioItem.isDownloading = false;
                audioItem.path = downloadItem.getPath();
                if(autoPlay){
                    if (AudioPlayer.getInstance().isPlaying()) {
                        if (mPageType == 0) {
                            StatEvents.reportEventWithTwoValues(context, "fx3_shortvideo_music_audition_pause_click_1", String.valueOf(mFromType), "");
                        } else if (mPageType == 1) {
                            StatEvents.reportEventWithTwoValues(context, "fx3_shortvideo_music_audition_pause_click_2", String.valueOf(mFromType), "");
                        }
                    } else {
                        if (mPageType == 0) {
                            StatEvents.reportEventWithTwoValues(context, "fx3_shortvideo_music_audition_click_1", String.valueOf(mFromType), "");
                        } else if (mPageType == 1) {
                            StatEvents.reportEventWithTwoValues(context, "fx3_shortvideo_music_audition_click_2", String.valueOf(mFromType), "");
                        }

                    }
                    // Autoplay only happens when the given activity is the top one; the stat event
                    // is reported either way.
                    if (context == SdkFacade.getTopActivity()) {
                        AudioPlayer.getInstance().playAudio(audioItem,false);
                    }
                }
                // currentAudio is released here, which is why onDownloadStatus may find it already
                // null for the same finish. cacheAudio then files the id under downloadList or
                // autoCacheList, depending on silentMode.
                currentAudio = null;
                getInstance().cacheAudio(downloadItem.getAudioId());
                break;
            case 3:
            case 4:
                if (viewHolder != null) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.ur);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                }
                audioItem.isDownloading = false;
                // The failed task is deleted, and isDownloading was reset just above, so the next
                // startDownload creates a new task.
                cancelDownload(downloadItem.getAudioId());

                int errType = downloadItem.getErrorCode();
                // Error codes -2 and -3 show the network toast. Any other non-zero code is only
                // logged in debug builds, and 0 shows nothing.
                if (errType == -2 || errType == -3) {
                    ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);

                } else if (errType != 0) {
                    String errMsg = null;
                    if (!TextUtils.isEmpty(errMsg = downloadItem.getErrorMessage())) {
                        errMsg = downloadItem.getErrorMessage();
                    }
                    if(DebugLog.isDebug){
                        DebugLog.debugTag("SVAudioDownloadHelper", "download fail");
                    }
                }
                dismissProgress();
                break;
            case 5:
                // The percent is truncated: 2,500,000 of 4,000,000 bytes gives 0.625 and then 62.
                // A zero file size makes the float division NaN or infinite, which the int cast
                // turns into 0 or Integer.MAX_VALUE. A value of 100 or more leaves the row's views
                // unchanged, but downloadState still records it.
                float progress = (downloadItem.getDownloadedBytes() * 1.0f) / downloadItem.getFileSize();
                int percent = (int) (progress * 100);
                if (viewHolder != null) {
                    viewHolder.downloadState = percent;
                    if (percent < 100) {
                        viewHolder.playIcon.setVisibility(View.GONE);
                        viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        viewHolder.downloadProgress.setProgress(percent);
                        getInstance().updateProgress(percent);
                    }
                }
                break;
        }
    }

    /**
     * Does the same work as updateViewHolder without a row: it updates the entity and the progress
     * dialog, and it shows a toast for every non-zero error code. A null item is ignored.
     */
    public void onDownloadStatus(Activity context, AudioEntity audioItem, DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        switch (downloadItem.getStatus()) {
            case 1:
                // The song's row, when the list shows it, hears the same download first and has
                // already let currentAudio go (updateViewHolder).
                if (currentAudio != null) {
                    currentAudio.isDownloading = false;
                    currentAudio.path = downloadItem.getPath();
                }
                audioItem.isDownloading = false;
                audioItem.path = downloadItem.getPath();
                dismissProgress();
                getInstance().cacheAudio(downloadItem.getAudioId());
                currentAudio = null;

                break;
            case 3:
            case 4:
                audioItem.isDownloading = false;
                switch (downloadItem.getErrorCode()) {
                    case -2:
                    case -3:
                        ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
                        break;

                    case 0:
                        break;
                    default:
                        ToastUtils.makeTextWithGravity(context, "下载失败，请重试~", Gravity.CENTER);
                        break;
                }
                // As in the row handler, the failed task is deleted so the song can be started
                // again.
                cancelDownload(downloadItem.getAudioId());
                dismissProgress();
                break;
            case 5:
                float progress = (downloadItem.getDownloadedBytes() * 1.0f) / downloadItem.getFileSize();
                int percent = (int) (progress * 100);
                // At 100 percent or more the dialog is left alone; status 1 dismisses it.
                if (percent < 100 && progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
                break;
        }
    }


    /**
     * Advances the silent queue by one, and an empty or missing queue ends silent mode.
     * downloadSilently also calls this when a queued song is already finished, so a run of
     * finished songs is skipped in one pass.
     */
    private void playNextSilent() {
        if (silentQueue == null || silentQueue.isEmpty()) {
            silentMode = false;
            return;
        }
        AudioEntity songEntity = silentQueue.poll();
        FxLogger.debug("SVAudioDownloadHelper", "silencedownload");
        downloadSilently(songEntity);
    }

    /**
     * Returns without touching silentMode when offline, when the song is null, or when another
     * download is running. Only an entity whose own flag is false gets a task.
     */
    private void downloadSilently(AudioEntity song) {
        if (!NetworkUtils.isNetworkAvailable(SdkFacade.getApplication()) || song == null) {
            return;
        }

        if (downloadManager == null) {
            return;
        }

        DownloadItem item = queryFinishedItem(song.audio_id);
        if (item != null) {
            playNextSilent();
            return;
        }

        // A download that is already running takes priority. This song was already polled from the
        // queue, so it is dropped.
        if (currentAudio != null && currentAudio.isDownloading)
            return;

        if (!song.isDownloading) {
            silentMode = true;
            song.isDownloading = true;
            startDownloadTask(song);
            currentAudio = song;
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debugTag("audio_dl", "SVAudioDownloadHelper downloadAudioFile songEntity.isDownloading");
            }
            return;
        }

    }

    /**
     * User audio (is_user_audio 1) goes through downloadVideo by filename into the download cache
     * directory with type 3. Any other song goes through downloadSong by audio_id, with type 4
     * when audio_source is 1 and type 2 otherwise.
     */
    private void startDownloadTask(AudioEntity songEntity) {
        int is_user_audio = songEntity.is_user_audio;
        if ( is_user_audio == 1 ) {
            String path = CacheDirUtil.getDownloadDir(SdkFacade.getApplication()).getAbsolutePath();
            downloadManager.downloadVideo(songEntity.filename, path, 3);
        } else {
            String songHash = songEntity.audio_id;
            int type =  songEntity.audio_source == 1 ? 4 : 2;
            downloadManager.downloadSong(songEntity.author_name, songEntity.audio_name, songHash, false, type, songEntity.audio_source);
        }
    }
}
