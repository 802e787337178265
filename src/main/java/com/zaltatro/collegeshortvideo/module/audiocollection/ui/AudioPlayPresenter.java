/*
 * Plays, downloads and shares the current audio. It drives an AudioPlayView that is bound back to
 * it, and uses the AudioState entity along with the download helper, player and download
 * controller from getInstance. downloadOrPlay either plays or toggles a file that has already
 * finished downloading, or starts a download and sets the downloading flag. Event 8 then sends
 * progress to the view, and on completion it stores the path and may start playback. Event 1503
 * binds the entity and fills in the share data, and event 1513 shows the share dialog once that
 * data is ready.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.File;

public class AudioPlayPresenter extends FacadePresenter implements AudioCollectionContracts.AudioSongView {

    /**
     * This is the view half. updateState takes 1 for playing, 2 for paused and 3 for downloading,
     * the codes AudioPlayView reads.
     */
    private AudioCollectionContracts.AudioSongPresenter playView;

    private AudioState audioModel;

    private Context appContext;
    /**
     * Only downloadOrPlay sets this flag. Progress and completion events act only while it is
     * true, and completion clears it; statuses 3 and 4 leave it unchanged.
     */
    private boolean downloading;
    private AudioDownloadHelper songManager;
    private AudioPlayer songPlayer;
    private DownloadController fileManager;
    private ShareController player;
    /**
     * Becomes true after shareAudio has filled in the ShareController. Until then pausePlayer does
     * nothing.
     */
    private boolean playerReady;

    public AudioPlayPresenter(Facade facade) {
        super(facade);
        audioModel = facade.getService(AudioState.class);
        appContext = facade.getActivity().getApplicationContext();
        playView = new AudioPlayView(facade);
        playView.bindPresenter(this);

        songManager = AudioDownloadHelper.getInstance();
        songPlayer = AudioPlayer.getInstance();
        fileManager = DownloadController.getInstance(SdkFacade.getApplication());
        player = new ShareController(facade.getActivity(), 3);
    }

    @Override
    public AudioPlayer getSongPlayer() {
        return songPlayer;
    }

    /**
     * The parameter hides the AudioState field of the same name, so inside this method audioModel
     * is the entity itself.
     */
    private void shareAudio(final AudioEntity audioModel) {
        if (audioModel != null) {
            if (audioModel == null) {
                return;
            }
            player.setAudioId(audioModel.user_audio_id);

            // The fixed title template gets nick_name at %1s. A null nick_name is formatted as the
            // text "null".
            String sharetitle = String.format("真刺激~@%1s上传的原声玩嗨了，每一秒都是高潮", audioModel.nick_name);
            player.setTitle(sharetitle);
            player.setDescription("最酷的音乐短视频长这样");
            // The image path is set only when img is non-empty; otherwise whatever image the
            // controller already held stays.
            if(!TextUtils.isEmpty(audioModel.img)) {
                player.setImagePath(audioModel.img);
            }
            playerReady = true;
        }
    }

    @Override
    public void onViewEvent(View view) {
        playView.onViewEvent(view);
    }

    @Override
    public void onPause2() {
        super.onPause2();
        songPlayer.pause();
        // Pausing playback also moves the view to state 2. That removes the view's time-polling
        // callback, so the time labels stop updating.
        playView.updateState(2, 0);

    }

    @Override
    public void dispatchEvent(int eventType, Bundle args) {
        switch (eventType) {
            case 8: {
                // For event 8, args must be non-null. If it carries no DownloadItem under
                // extra_key_object, nothing happens.
                DownloadItem item = args.getParcelable("extra_key_object");
                if (item != null) {
                    if (item.getStatus() == 5) {
                        if (downloading) {
                            // For example, 3000 of 12000 bytes gives 25. While the total is not
                            // yet known (0), the progress shown is 0.
                            int progress = item.getFileSize() > 0
                                    ? (int) (1.0f * item.getDownloadedBytes() / item.getFileSize() * 1.0f * 100)
                                    : 0;
                            playView.updateState(3, progress);
                        }
                    } else if (item.getStatus() == 1) {
                        if (downloading) {
                            downloading = false;
                            // On completion, extra_key_boolean chooses between playing the
                            // downloaded path right away with state 1 and only showing state 2.
                            // Either way the entity's path is set to the file.
                            boolean isTopActivity = args.getBoolean("extra_key_boolean");
                            AudioEntity audioEntity = audioModel.getAudioEntity();
                            if (audioEntity != null && item != null) {
                                audioEntity.path = item.getPath();
                                if (isTopActivity) {
                                    playView.updateState(1, 0);
                                    songPlayer.playAudio(audioEntity, true);
                                } else {
                                    playView.updateState(2, 0);
                                }
                            }
                        }
                    } else if (item.getStatus() == 4 || item.getStatus() == 3) {
                        playView.updateState(2, 0);
                    }
                }
                break;
            }

            case 1503:
                // This parcelable is handed to bindDetail, which binds the entity from AudioState
                // instead.
                AudioDetailListEntity audioEntity = args.getParcelable("extra_key_object");
                bindDetail(audioEntity);
                setRootVisibility(View.VISIBLE);
                break;
            case 1506:
                int tabIndex = args.getInt("extra_key_int");
                // The index comes from a tab tap reported by AudioPlayView or TabView, and it is
                // sent back to the view so it selects that tab.
                playView.selectTab(tabIndex);
                break;
            case 1513:
                pausePlayer();
                break;

            default:
                break;
        }
    }

    @Override
    public void downloadOrPlay() {
        // The entity in AudioState must be non-null here. filenameHash is used to find a finished
        // download.
        AudioEntity audioEntity = audioModel.getAudioEntity();
        DownloadItem item = songManager.queryFinishedItem(audioEntity.filenameHash);
        if (item != null) {
            // When the file is already local: if it is playing, togglePlayPause is called and the
            // view shows paused; if not, the stored path is played and the view shows playing.
            if (songPlayer.isPlaying()) {
                songPlayer.togglePlayPause();
                playView.updateState(2, 0);
            } else {
                audioEntity.path = item.getPath();
                songPlayer.playAudio(audioEntity, true);
                playView.updateState(1, 0);
            }
        } else {
            // The flag is set before the request so the status events that follow are accepted.
            // The file goes into the app cache directory, and the result arrives later as event 8.
            downloading = true;
            File dir = CacheDirUtil.getCacheDir(appContext);
            fileManager.downloadVideo(audioEntity.filename, dir.getAbsolutePath(), 3);
        }
    }

    public void setRootVisibility(int visible) {
        playView.setVisibility(visible);
    }

    public void bindDetail(AudioDetailListEntity detailListEntity) {
        AudioEntity audioEntity = audioModel.getAudioEntity();
        // Without an entity in AudioState neither the view nor the share data is updated, so
        // pausePlayer keeps doing nothing.
        if (audioEntity != null) {
            playView.bindAudio(audioEntity);
            shareAudio(audioEntity);
        }
    }

    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void openUserPage() {
    }

    @Override
    public void pausePlayer() {
        // Shows the share dialog only when both the controller exists and shareAudio has run.
        if (player != null && playerReady) {
            player.showShareDialog();
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (player != null) {
            // Releases the ShareController when the presenter is destroyed.
            player.onDestroy();
        }
    }
}
