/*
 * Fetches a song for the short-video recorder in stages. It can first refresh the song's details
 * from the server, then downloads the audio through the shared AudioDownloadHelper, loads its
 * lyric file, and downloads the accompaniment when the song has one. At the end it reports success
 * or failure to a callback and can open the recorder. The stages share one 0–100 progress scale
 * (audio 0–50, 55 for preparing, accompaniment 55–100), sent to the callback and to an optional
 * loading dialog. Stage completions arrive through the two listeners, so registerListeners must
 * run before a download and unregisterListeners after it.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongDetailProtocol;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * 歌曲下载工具类
 */
public class SVMusicDownloadHelper {

    /**
     * Activity used to show the dialog and start downloads and lyric loads; the listeners also
     * compare it with the top activity.
     */
    private Activity context;
    private LoadingDialog progressDialog;
    /**
     * The song being prepared. Each stage updates it in place (server details, paths,
     * accompaniment info), and the listeners match incoming events against its ids.
     */
    private AudioEntity currentAudio;
    private DownloadCallback callback;
    private VideoTopicExtraInfoEntity topicInfo;
    private boolean recordAfterDownload;
    /**
     * When false, isProgressVisible reports true, so stages that wait on a visible dialog still
     * move on without one.
     */
    private boolean showProgressDialog;

    /**
     * Stays null when this kind of download is not watched; register and unregister then skip it.
     */
    private DownloadController.DownloadListener2 audioDownloadListener;
    private DownloadController.DownloadListener2 accompanyDownloadListener;

    /**
     * The progress value passed here is the combined 0–100 figure built by dispatchProgress, not
     * the raw percentage of a single file.
     */
    public interface DownloadCallback {
        void onDownloadSuccess(AudioEntity audioItem);

        void onDownloadProgress(AudioEntity audioItem, int progress);

        void onDownloadFailed(AudioEntity audioItem);
    }

    /**
     * @param downLoadListener    是否监听音乐下载
     * @param downLoadListener2   是否监听伴奏下载
     */
    public SVMusicDownloadHelper(Activity context, AudioEntity audioEntity, boolean downLoadListener, boolean downLoadListener2) {
        this.context = context;
        setCurrentAudio(audioEntity);
        // Instance field initializers run before the constructor body, so audioProgressListener
        // and accompanyProgressListener already hold objects here.
        audioDownloadListener = downLoadListener ? audioProgressListener : null;
        accompanyDownloadListener = downLoadListener2 ? accompanyProgressListener : null;
    }

    /**
     * A null argument is ignored, so the previously set audio is kept.
     */
    public void setCurrentAudio(AudioEntity audioEntity) {
        if (null != audioEntity) {
            currentAudio = audioEntity;
        }
    }

    public void registerListeners() {
        if (null != audioDownloadListener) {
            AudioDownloadHelper.getInstance().addListener(audioDownloadListener);
        }
        if (null != accompanyDownloadListener) {
            AccompanyDownloadHelper.getInstance().addListener(accompanyDownloadListener);
        }
    }

    public void unregisterListeners() {
        if (null != audioDownloadListener) {
            AudioDownloadHelper.getInstance().removeListener(audioDownloadListener);
        }
        if (null != accompanyDownloadListener) {
            AccompanyDownloadHelper.getInstance().removeListener(accompanyDownloadListener);
        }
    }

    private void notifyDownloadFailed(AudioEntity audioItem) {
        if (null != callback) {
            callback.onDownloadFailed(audioItem);
        }
    }

    private void notifyDownloadSuccess(AudioEntity audioItem) {
        if (null != callback) {
            callback.onDownloadSuccess(audioItem);
        }
    }

    /**
     * @param updateRemoteInfo 是否更新远端信息
     */
    public void downloadAudio(final AudioEntity audioItem, DownloadCallback callback, boolean updateRemoteInfo, boolean recordAfter4U) {
        // Same as the five-argument form, with the progress dialog enabled.
        downloadAudio(audioItem, callback, updateRemoteInfo, recordAfter4U, true);
    }

    /**
     * @param updateRemoteInfo 是否更新远端信息
     * @param showProgress     是否显示进度条
     */
    public void downloadAudio(final AudioEntity audioItem, DownloadCallback callback, boolean updateRemoteInfo, boolean recordAfter4U, boolean showProgress) {
        // State, including the callback, is overwritten before validation, so invalid input is
        // reported to the callback passed with it.
        this.callback = callback;
        currentAudio = audioItem;
        recordAfterDownload = recordAfter4U;
        showProgressDialog = showProgress;
        // Here currentAudio has just become null, so the callback receives null.
        if (null == audioItem) {
            dismissProgress();
            notifyDownloadFailed(currentAudio);
        } else if (TextUtils.isEmpty(audioItem.audio_id) || audioItem.audio_source < 0) {
            dismissProgress();
            notifyDownloadFailed(currentAudio);
        } else {
            // If a finished download already exists, its path, accompaniment hash and url, and
            // highlight range are copied over. start/end are set to the highlight range, and the
            // flow goes straight to the lyric stage.
            DownloadItem item = AudioDownloadHelper.getInstance().queryFinishedItem(currentAudio.audio_id);
            //如果有下载好的音频就不需要请求网络获取对应的伴奏hash
            if (null != item) {
                currentAudio.path = item.getPath();
                currentAudio.accompany_hash = item.getAccompanyHash();
                currentAudio.accompany_url = item.getAccompanyUrl();
                currentAudio.high_start_time = item.getHighStartTime();
                currentAudio.high_end_time = item.getHighEndTime();
                currentAudio.start = item.getHighStartTime();
                currentAudio.end = item.getHighEndTime();
                loadLyrics(currentAudio);
            } else {
                // No finished file exists, so the dialog is reset to 0. The audio download's
                // completion later comes back through audioProgressListener, which continues with
                // loadLyrics.
                showProgress(context);
                if (!updateRemoteInfo) {
                    AudioPlayer.getInstance().stop();
                    AudioDownloadHelper.getInstance().startDownload(context, currentAudio);
                } else {
                    SongDetailProtocol protocol = new SongDetailProtocol(context);
                    // Server fields are copied one by one into currentAudio instead of replacing
                    // it. Fields not copied here, such as audio_id, audio_source and path, keep
                    // their values.
                    protocol.loadDetail(currentAudio.audio_id, currentAudio.audio_source, new HttpProtocol.TypedObjectCallback<AudioEntity>() {
                        @Override
                        public void onObject(AudioEntity t) {
                            if (null != t) {
                                currentAudio.has_accompany = t.has_accompany;
                                currentAudio.userid = t.userid;
                                currentAudio.nickname = t.nickname;
                                currentAudio.audio_img = t.audio_img;
                                currentAudio.audio_name = t.audio_name;
                                currentAudio.audio_timelength = t.audio_timelength;
                                currentAudio.high_start_time = t.high_start_time;
                                currentAudio.high_end_time = t.high_end_time;
                                currentAudio.start = t.high_start_time;
                                currentAudio.end = t.high_end_time;
                                currentAudio.likes = t.likes;
                                currentAudio.is_love = t.is_love;
                                currentAudio.views = t.views;
                                currentAudio.cites = t.cites;
                                AudioPlayer.getInstance().stop();
                                AudioDownloadHelper.getInstance().startDownload(context, currentAudio);
                            } else {
                                dismissProgress();
                                notifyDownloadFailed(currentAudio);
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            // A network error goes through the same failure path as a server
                            // failure, with code -1.
                            onFail(-1, "网络不佳");
                        }

                        @Override
                        public void onFail(Integer code, String errorMsg) {
                            dismissProgress();
                            notifyDownloadFailed(currentAudio);
                            AudioPlayer.getInstance().stop();
                        }
                    });
                }
            }
        }
    }

    /**
     * With a cached lyric path the flow goes straight to the accompaniment stage. Otherwise the
     * lyric is loaded asynchronously, and both the success and the failure callbacks continue to
     * the accompaniment. A failed lyric load only leaves lyricPath unset; the download does not
     * fail.
     */
    public void loadLyrics(AudioEntity audioItem) {
        AudioPlayer.getInstance().stop();
        String path = KrcLoader.getInstance().getCachedPath(context, audioItem.audio_id);
        if (!TextUtils.isEmpty(path)) {
            currentAudio.lyricPath = path;
            prepareAccompaniment();
        } else {
            if (!isProgressVisible()) {
                showProgress(context);
            }
            // The audio stage is finished by now, so 100 is reported, which maps to 50 on the
            // combined scale.
            reportAudioProgress(100);
            KrcLoader.getInstance().loadLyric(context, audioItem.audio_id, audioItem.song_name, audioItem.audio_source, new KrcLoader.KrcLoadCallback() {
                @Override
                public void onSuccess(String lyricPath) {
                    reportPreparing();
                    currentAudio.lyricPath = lyricPath;
                    prepareAccompaniment();
                }

                @Override
                public void onFailure() {
                    reportPreparing();
                    prepareAccompaniment();
                }
            });
        }
    }

    /**
     * 准备伴奏
     */
    private void prepareAccompaniment() {
        // There are three cases: an accompaniment file is already on disk, an accompaniment must
        // be fetched, or the song has none. The first and last cases finish immediately at 100.
        if (null != currentAudio.accompanyInfo
                && FileUtils2.isFileExists(currentAudio.accompanyInfo.path)) {
            reportAccompanyProgress(100);
            dismissProgress();
            if (recordAfterDownload) {
                openRecorder(currentAudio);
            }
            notifyDownloadSuccess(currentAudio);
        } else if (currentAudio.has_accompany == 1 && !TextUtils.isEmpty(currentAudio.accompany_url)) {
            // A new AccompanyInfoEntity replaces any earlier accompanyInfo. The listener later
            // matches events by its audio id.
            AccompanyInfoEntity info = new AccompanyInfoEntity();
            info.setRealHash(currentAudio.accompany_hash);
            info.source = currentAudio.audio_source;
            info.url = currentAudio.accompany_url;
            info.setAudio_id(currentAudio.audio_id);
            currentAudio.accompanyInfo = info;
            // A completed accompaniment reuses its stored path. In this branch the callback is
            // told of success before the recorder opens; the first branch does the reverse.
            DownloadItem item = AccompanyDownloadHelper.getInstance().getCompletedItem(currentAudio.audio_id);
            if (null != item) {
                currentAudio.accompanyInfo.path = item.getAccompanyPath();
                reportAccompanyProgress(100);
                dismissProgress();
                notifyDownloadSuccess(currentAudio);
                if (recordAfterDownload) {
                    openRecorder(currentAudio);
                }
            } else {
                // Reached, for example, when the audio came from a cached download and the dialog
                // was never shown. The dialog is reset to 0, then set to 55 and then 50, leaving
                // 50 on screen. When dialogs are disabled this block is skipped.
                if (!isProgressVisible()) {
                    showProgress(context);
                    reportPreparing();
                    reportAudioProgress(100);
                }
                // Progress and completion for this download come back through
                // accompanyProgressListener.
                AccompanyDownloadHelper.getInstance().startDownload(context, info);
            }
        } else {
            // The song has no accompaniment (has_accompany is not 1, or there is no url), so it
            // counts as ready with audio and lyric alone.
            reportAccompanyProgress(100);
            dismissProgress();
            notifyDownloadSuccess(currentAudio);
            // 请注意：当前audioItem没有伴奏
            if (recordAfterDownload) {
                openRecorder(currentAudio);
            }
        }
    }

    public boolean isProgressShowing() {
        return isProgressVisible();
    }
    /**
     * 音频加载进度，需映射为0~50%之间
     * @param progress
     */
    public void reportAudioProgress(int progress) {
        // Halves the percentage. For example, 37 gives 18 and 100 gives 50; the cap only matters
        // for input above 101.
        int fixProgress = progress / 2;
        if (fixProgress > 50) {
            fixProgress = 50;
        }
        dispatchProgress(fixProgress);
    }

    private void reportPreparing() {
        dispatchProgress(55);
    }

    /**
     * 伴奏加载进度，需映射为55~100%之间
     * @param progress
     */
    private void reportAccompanyProgress(int progress) {
        // Halves the percentage and offsets it by 55. For example, 0 gives 55, 40 gives 75 and 90
        // gives 100; 100 would give 105, which is capped to 100.
        int fixProgress = (progress / 2) + 55;
        if (fixProgress > 100) {
            fixProgress = 100;
        }
        dispatchProgress(fixProgress);
    }

    /**
     * Does nothing when dialogs are disabled. The dialog is created once, reused on later calls,
     * and reset to 0 each time it is shown.
     */
    public void showProgress(Context context) {
        if (showProgressDialog) {
            if (null == progressDialog) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    private boolean isProgressVisible() {
        // True whenever dialogs are disabled, so any check gated on visibility still passes.
        return !showProgressDialog || (null != progressDialog && progressDialog.isShowing());
    }

    public void dismissProgress() {
        if (showProgressDialog && null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The callback always receives currentAudio rather than the download item that produced the
     * progress.
     */
    private void dispatchProgress(int progress) {
        if (null != callback) {
            callback.onDownloadProgress(currentAudio, progress);
        }
        if (showProgressDialog && null != progressDialog) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * 去录音
     *
     * @param audioItem
     */
    public void openRecorder(AudioEntity audioItem) {
        // The recorder opens only if both PermissionUtils checks pass, in this order.
        if (PermissionUtils.checkLoadingListener(context, new ClientKeys.Placeholder() {

        })) {
            if (PermissionUtils.checkCameraAndMicPermission(context)) {
                // The shared player is switched to this audio before the recorder starts with
                // topicInfo and the audio.
                AudioPlayer.getInstance().switchAudio(audioItem);
                FxShortVideoRecorderActivity.startWithAudioTopic(context, topicInfo, audioItem);
            }
        }
    }

    /**
     * 伴奏下载回调监听
     */
    DownloadController.DownloadListener2 accompanyProgressListener = new DownloadController.DownloadListener2() {

        @Override
        public void onItemChanged(DownloadItem item) {
            // Events are handled only while this helper's activity is on top. Other screens
            // listening to the same download helper therefore do not act on the same item.
            if (null == context || context != SdkFacade.getTopActivity()) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("dlhelper", "SVMusicDownloadHelper accompanyProgressListener mContext == null || mContext != ApplicationController.getTopActivity()");
                }
                return;
            }
            if (null == item || TextUtils.isEmpty(item.getAudioId())) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("dlhelper", "SVMusicDownloadHelper accompanyProgressListener downloadItem == null || TextUtils.isEmpty(audioId = downloadItem.getAudioId())");
                }
                return;
            }
            String audioId = item.getAudioId();
            if (null == currentAudio || null == currentAudio.accompanyInfo) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("dlhelper", "SVMusicDownloadHelper accompanyProgressListener mCurrentDownloadEntity == null || null == mCurrentDownloadEntity.accompanyInfo");
                }
                return;
            }
            // Events for other songs are ignored. The ids are compared without regard to case.
            if (audioId.equalsIgnoreCase(currentAudio.accompanyInfo.getAudio_id())) {

                // Status 5 carries byte counts. For example, 3,000 of 12,000 bytes gives 0.25,
                // then 25, then 67 on the combined scale. It is shown only while the dialog is
                // visible or dialogs are disabled.
                if (item.getAccompanyStatus() == 5) {
                    float realProgress = item.getAccompanyDownloadedBytes() * 1.0f / item.getAccompanyFileSize();
                    int progress = (int) (realProgress * 100);
                    if (isProgressVisible()) {
                        reportAccompanyProgress(progress);
                    }

                } else if (item.getAccompanyStatus() == 1) {
                    // Status 1 stores the finished file's path, reports success, and may then open
                    // the recorder.
                    dismissProgress();
                    currentAudio.accompanyInfo.path = item.getAccompanyPath();
                    notifyDownloadSuccess(currentAudio);
                    if (recordAfterDownload) {
                        openRecorder(currentAudio);
                    }

                } else if (item.getAccompanyStatus() == 4
                        || item.getAccompanyStatus() == 3) {
                    // Statuses 4 and 3 end the flow as a failure.
                    dismissProgress();
                    notifyDownloadFailed(currentAudio);
                }
                // Every matching event, whatever its status, is also passed on to the
                // accompaniment helper.
                AccompanyDownloadHelper.getInstance().handleDownloadState(context, currentAudio.accompanyInfo, item);
            }
        }

        @Override
        public void onItemRemoved(String id) {

        }
    };

    /**
     * 歌曲下载回调监听
     */
    DownloadController.DownloadListener2 audioProgressListener = new DownloadController.DownloadListener2() {

        @Override
        public void onItemChanged(DownloadItem item) {
            // Same foreground-activity rule as the accompaniment listener.
            if (null == context || context != SdkFacade.getTopActivity()) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("dlhelper", "SVMusicDownloadHelper defaultProgressChangeListener mContext == null || mContext != ApplicationController.getTopActivity()");
                }
                return;
            }
            if (null == item || TextUtils.isEmpty(item.getAudioId())) {
                if (DebugLog.debug) {
                    DebugLog.debugTag("dlhelper", "SVMusicDownloadHelper defaultProgressChangeListener downloadItem == null || TextUtils.isEmpty(audioId = downloadItem.getAudioId())");
                }
                return;
            }
            String audioId = item.getAudioId();
            // Only events whose id matches the current song, ignoring case, are handled.
            if (null == currentAudio || !audioId.equalsIgnoreCase(currentAudio.audio_id)) {
                return;
            }
            // The download helper gets each matching event before the progress and completion
            // handling below.
            AudioDownloadHelper.getInstance().onDownloadStatus(context, currentAudio, item);

            // A downloaded-byte count of -1 is skipped. For example, 6,000 of 8,000 bytes gives
            // 75, which is shown as 37.
            if (item.getStatus() == 5 && item.getDownloadedBytes() != -1) {
                float realProgress = item.getDownloadedBytes() * 1.0f / item.getFileSize();
                int progress = (int) (realProgress * 100);
                if (isProgressShowing()) {
                    reportAudioProgress(progress);
                }
            } else if (item.getStatus() == 1) {
                // On completion, the hash and url from the finished item are copied over and the
                // flow continues with lyrics, then accompaniment. This happens only while the
                // dialog is showing or dialogs are disabled; a dismissed dialog ends the flow
                // here.
                if (isProgressVisible()) {
                    currentAudio.accompany_hash = item.getAccompanyHash();
                    currentAudio.accompany_url = item.getAccompanyUrl();
                    loadLyrics(currentAudio);
                }

            } else if (item.getStatus() == 4
                    || item.getStatus() == 3) {
                // Statuses 4 and 3 close the dialog, report failure, and show the item's error
                // message centred when there is one.
                dismissProgress();
                notifyDownloadFailed(currentAudio);
                if (!TextUtils.isEmpty(item.getErrorMessage())) {
                    ToastUtils.makeTextWithGravity(context, item.getErrorMessage(), Gravity.CENTER);
                }
            }
        }

        @Override
        public void onItemRemoved(String id) {

        }
    };
}
