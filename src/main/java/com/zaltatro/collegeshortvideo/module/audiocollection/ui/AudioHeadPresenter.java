/*
 * Drives the header of a song detail screen. It reads the current AudioEntity from the AudioState
 * service, drives an AudioHeadView through the AudioFollowPresenter interface, and turns that
 * view's clicks into favorite, playback, download and recording actions. Facade events arrive
 * through dispatchEvent. Event 1503 binds the held entity, shows the header and starts a network
 * refresh in fetchDetail, which rewrites the entity's fields and binds it again. Playback goes
 * through the AudioPlayer instance: a finished download is played directly, otherwise the song is
 * downloaded first through SVMusicDownloadHelper. The constructor registers with EventBus and the
 * downloader's listeners, and onDestroy2 undoes both.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.song.download.AudioDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.download.SVMusicDownloadHelper;
import com.zaltatro.fanxing.shortvideo.song.model.SongSelection;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongCollectProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongDetailProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.SongUncollectProtocol;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desction:   歌曲详情首页
 */
public class AudioHeadPresenter extends FacadePresenter implements AudioCollectionContracts.AudioFollowView {
    /**
     * True from onResume2() to onPause2(); read only by pausePlayer().
     */
    private boolean resumed;
    /**
     * 歌曲下载工具类
     */
    private SVMusicDownloadHelper audioDownloader;
    /**
     * Holds the AudioHeadView built in the constructor; every screen update from this class goes
     * through it.
     */
    private AudioCollectionContracts.AudioFollowPresenter audioView;
    /**
     * 当前歌曲数据
     */
    private AudioState audioDataManager;
    /**
     * Favorite state of the current song: set from is_love == 1 in bindDetail and fetchDetail,
     * cleared when the unfavorite dialog is confirmed, and overwritten by matching SongSelection
     * events. The view reads it through isLoved() to choose between removeFavorite and
     * addFavorite.
     */
    private boolean loved = false;
    /**
     * Its share dialog is opened by pausePlayer, and onDestroy2 calls its onDestroy.
     */
    private ShareController playerController;
    /**
     * Instance from AudioPlayer.getInstance(), so isCurrent() is needed to tell whether the song
     * loaded in it is this screen's entity.
     */
    private AudioPlayer songPlayer;


    /**
     * Lets the view's progress poller read position, duration and playing state from the same
     * player this presenter controls.
     */
    @Override
    public AudioPlayer getSongPlayer() {
        return songPlayer;
    }

    /**
     * Order matters: the view is created and linked back with setPresenter before anything can
     * call into it, and EventBus registration comes last, once audioDataManager and audioView
     * exist for onEventMainThread. The view's widgets are not looked up until onViewEvent runs.
     */
    public AudioHeadPresenter(Facade facade) {
        super(facade);
        audioDataManager = facade.getService(AudioState.class);
        audioView = new AudioHeadView(facade.getActivity(), facade);
        audioView.setPresenter(this);
        // The downloader's listeners stay registered until onDestroy2 unregisters them.
        audioDownloader = new SVMusicDownloadHelper(getActivity2(), null, true, true);
        audioDownloader.registerListeners();
        songPlayer = AudioPlayer.getInstance();
        playerController = new ShareController(facade.getActivity(), 2);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onResume2() {
        super.onResume2();
        resumed = true;
    }

    /**
     * Leaving the screen pauses the player and puts the view in state 2, which also stops the
     * view's 500 ms progress polling.
     */
    @Override
    public void onPause2() {
        super.onPause2();
        resumed = false;
        songPlayer.pause();
        audioView.updateState(2, 0);
    }

    @Override
    public boolean isLoved() {
        return loved;
    }

    /**
     * Reloads the detail from the server and rebinds it; it does not
     * start playback. Does nothing when no entity is held.
     */
    @Override
    public void reloadDetail() {
        AudioEntity data = audioDataManager.getAudioEntity();
        if (data != null) {
            fetchDetail(data);
        }
    }

    /**
     * Only resets both favorite icons to the not-favorited look; loved is left unchanged.
     */
    @Override
    public void collapse() {
        if (audioView != null) {
            audioView.setFavorite(false);
        }
    }

    /**
     * Sends the collect request and logs event 13493 with svar1 "1". Neither loved nor the icon is
     * touched here; within this class they change afterwards only through onEventMainThread or
     * fetchDetail. Requires AudioState to hold an entity.
     */
    @Override
    public void addFavorite() {
        BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13493).setSvar1Value("1"));
        AudioEntity audioEntity = audioDataManager.getAudioEntity();
        SongCollectProtocol audioLikeProtocol = new SongCollectProtocol(getActivity2());
        audioLikeProtocol.collect(audioEntity.audio_id, audioEntity.audio_source
        );

    }

    /**
     * Asks for confirmation first. On confirm it clears loved, sends the uncollect request,
     * switches the icon and shows the success toast right after issuing the request, then logs
     * event 13493 with svar1 "0". Cancel only dismisses the dialog.
     */
    @Override
    public void removeFavorite() {
        // Entity and protocol are captured up front, so the confirm click acts on the entity held
        // when the dialog opened, even if AudioState is given another entity meanwhile.
        final AudioEntity audioEntity = audioDataManager.getAudioEntity();
        final SongUncollectProtocol audioLikeProtocol = new SongUncollectProtocol(getActivity2());
        DialogUtils.showConfirmDialog(getActivity2(), "提示", "确定要取消收藏吗",
                "确定", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        loved = false;
                        audioLikeProtocol.uncollect(audioEntity.audio_id, audioEntity.audio_source);
                        dialog.dismiss();
                        ToastUtils.makeToast(getActivity2(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                        audioView.setFavorite(false);
                        BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13493).setSvar1Value("0"));
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Passes the root on so the view can look up its widgets; it has to run before any call that
     * touches widgets.
     */
    @Override
    public void onViewEvent(View root) {
        audioView.onViewEvent(root);
    }


    /**
     * Applies a favorite change only when the event's audioId is non-empty and equals the current
     * entity's audio_id, so events about other songs are ignored. For example, an event with
     * audioId "a1" and isLike true sets loved and the filled icon only while this screen holds
     * "a1".
     */
    public void onEventMainThread(SongSelection event) {
        AudioEntity audioEntity = audioDataManager.getAudioEntity();
        if (event != null && audioEntity != null && !TextUtils.isEmpty(event.audioId) && event.audioId.equals(audioEntity.audio_id)) {
            loved = event.isLike;
            audioView.setFavorite(event.isLike);
        }
    }

    /**
     * Routes facade events by number: 1503 binds the held entity and shows the header, 1506
     * selects the tab index from extra_key_int, 1511 passes the float from extra_key_float to the
     * header fade, and 1513 calls pausePlayer. Any other number is ignored.
     */
    @Override
    public void dispatchEvent(int event, Bundle bd) {
        switch (event) {
            case 1503:
                AudioDetailListEntity data = bd.getParcelable("extra_key_object");
                bindDetail(data);
                setVisibility(View.VISIBLE);
                break;
            case 1506:
                int position = bd.getInt("extra_key_int");
                audioView.selectTab(position);
                break;
            case 1511:
                float precent =bd.getFloat("extra_key_float");
                audioView.setHeaderAlpha(precent);
                break;
            case 1513:
                pausePlayer();
                break;

        }
    }

    /***
     * 关闭当前activity
     */
    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    /**
     * Opens the share dialog rather than acting on the player, and only while resumed, so no
     * dialog is shown on a paused screen. The view's pause button and event 1513 both end here.
     */
    @Override
    public void pausePlayer() {
        if (playerController != null && resumed) {
            playerController.showShareDialog();
        }

    }

    @Override
    public void openUserPage() {

    }

    /**
     * Releases what the constructor acquired: the share controller, the downloader's listeners and
     * the EventBus registration, so no SongSelection events reach a destroyed presenter.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (playerController != null) {
            playerController.onDestroy();
        }
        if (audioDownloader != null) {
            audioDownloader.unregisterListeners();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The main track counts as available only for audio_type 0 with a non-empty local path.
     */
    private boolean isAudioDownloaded(AudioEntity audioEntity, DownloadItem item) {
        return audioEntity.audio_type == 0 && !TextUtils.isEmpty(item.getPath());
    }

    /**
     * Same check for audio_type 1, using the accompaniment path.
     */
    private boolean isAccompanyDownloaded(AudioEntity audioEntity, DownloadItem item) {
        return audioEntity.audio_type == 1 && !TextUtils.isEmpty(item.getAccompanyPath());
    }

    /***
     * 点击控制当前歌曲的播放或暂停
     */
    @Override
    public void downloadOrPlay() {
        // Play button handler. If a finished download exists with the file for this audio_type,
        // the song is played or toggled locally. Otherwise the network is required and a download
        // starts, and playCallback plays the song when it finishes.
        AudioEntity audioEntity = audioDataManager.getAudioEntity();
        DownloadItem item = AudioDownloadHelper.getInstance().queryFinishedItem(audioEntity.audio_id);
        if (item != null && (isAudioDownloaded(audioEntity, item) || isAccompanyDownloaded(audioEntity, item))) {
            // Same song already loaded: the icon is set from the state before the toggle, so a
            // playing song shows state 2 and a paused one shows state 1, then togglePlayPause
            // flips the player to match.
            if (songPlayer.isCurrent(audioEntity)) {
                if (songPlayer.isPlaying()) {
                    audioView.updateState(2, 0);
                } else {
                    audioView.updateState(1, 0);
                }
                songPlayer.togglePlayPause();
            } else {
                // Another song is loaded: point the entity at the local file for its type (main
                // path for type 0, accompaniment path otherwise) and start it.
                audioEntity.path = (audioEntity.audio_type == 0 ? item.getPath() : item.getAccompanyPath());
                songPlayer.playAudio(audioEntity, true);
                audioView.updateState(1, 0);
            }
        } else {
            // checkNetwork has already shown the offline toast, so this only stops.
            if (!checkNetwork(getActivity2())) {
                return;
            }
            // Downloads only with a non-empty id and non-negative source and type. State 3 shows
            // the progress ring at 0 until playCallback reports progress. With missing data it
            // only logs in debug builds.
            if (!TextUtils.isEmpty(audioEntity.audio_id) && audioEntity.audio_source >= 0 && audioEntity.audio_type >= 0) {
                audioView.updateState(3, 0);
                audioDownloader.downloadAudio(audioEntity, playCallback, true, false, false);
            } else {
                if (DebugLog.debug) {
                    DebugLog.infoTag("AudioHeadPresenter", "歌曲详情实体，数据缺失");
                }
            }
        }
    }

    /**
     * 下载歌曲后播放的回调
     */
    private SVMusicDownloadHelper.DownloadCallback playCallback = new SVMusicDownloadHelper.DownloadCallback() {
        @Override
        public void onDownloadSuccess(AudioEntity audioEntity) {
            // Stores the downloaded entity in AudioState so later clicks see it, then picks the
            // file: type 0 keeps path, and other types use accompanyInfo.path when accompanyInfo
            // exists, else path.
            audioDataManager.setAudioEntity(audioEntity);
            audioEntity.path = (audioEntity.audio_type == 0 ? audioEntity.path :
                    audioEntity.accompanyInfo == null ? audioEntity.path : audioEntity.accompanyInfo.path);
            songPlayer.playAudio(audioEntity, true);
            audioView.updateState(1, 0);
        }

        @Override
        public void onDownloadFailed(AudioEntity audioEntity) {
            ToastUtils.makeToast(getActivity2(), "歌曲下载失败了", Toast.LENGTH_SHORT);
            // Returns the button to state 2 so the user can tap it again.
            audioView.updateState(2, 0);
        }

        @Override
        public void onDownloadProgress(AudioEntity audioEntity, int progress) {
            // Keeps the ring shown and moves it to the reported progress.
            audioView.updateState(3, progress);
        }
    };

    /**
     * Callback for downloads started by openRecorder; success and progress do nothing here.
     */
    private SVMusicDownloadHelper.DownloadCallback recordCallback = new SVMusicDownloadHelper.DownloadCallback() {
        @Override
        public void onDownloadSuccess(AudioEntity audioEntity) {
        }

        @Override
        public void onDownloadFailed(AudioEntity audioEntity) {
            ToastUtils.makeToast(getActivity2(), "歌曲下载失败了", Toast.LENGTH_SHORT);
        }

        @Override
        public void onDownloadProgress(AudioEntity audioEntity, int progress) {
        }
    };

    /****
     * 点击进入拍摄
     */
    @Override
    public void startRecording() {
        // Ignores rapid repeat clicks and clicks while finishing. Logged-out users go to the login
        // page, and logged-in users reach openRecorder only after both permission checks pass.
        if (ClickDelayHelper.allowClick() && !isFinishing2()) {
            if (UserSession.isLoggedIn()) {
                //检查权限
                if (PermissionUtils.checkLoadingListener(getActivity2(), new ClientKeys.Placeholder() {
                }) && PermissionUtils.checkCameraAndMicPermission(getActivity2())) {
                    openRecorder();
                }
            } else {
                AppNavigator.openLoginPage(facade.getActivity());
            }
        }
    }

    /***
     * 进入拍摄
     */
    private void openRecorder() {
        // With an entity, it goes to the downloader with recordCallback; without one, the recorder
        // starts with null audio arguments.
        AudioEntity audioEntity = audioDataManager.getAudioEntity();
        if (audioEntity != null) {
            audioDownloader.downloadAudio(audioEntity, recordCallback, true, true);
        } else {
            FxShortVideoRecorderActivity.startWithAudioTopic(getActivity2(), null, null);
        }
    }

    /**
     * Returns availability and shows a centered toast when offline, so callers just return on
     * false.
     */
    private boolean checkNetwork(Context context) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            ToastUtils.makeTextWithGravity(context, "请检查网络连接~", Gravity.CENTER);
        }
        return isNetworkAvailable;
    }

    /***
     *控制整个歌曲详情的显隐
     */
    public void setVisibility(int visible) {
        audioView.setVisibility(visible);
    }

    /***
     * 首页顶部歌曲信息展示ect
     */
    public void bindDetail(AudioDetailListEntity data) {
        // Binds the held entity at once so the header is filled before the network reply, then
        // refreshes it through fetchDetail. Nothing happens when AudioState holds no entity.
        AudioEntity detail = audioDataManager.getAudioEntity();
        if (detail != null) {
            if (DebugLog.debug) {
                DebugLog.infoTag("AudioHeadPresenter", "audio_id:" + detail.audio_id
                        + " audio_source:" + detail.audio_source + " audio_type:" + detail.audio_type);
            }
            loved = detail.is_love == 1;
            audioView.bindAudio(detail);
            fetchDetail(detail);
        }
    }

    /***
     * 查询歌曲详情
     */
    private void fetchDetail(final AudioEntity audioEntity) {
        // Requests the detail by id and source, copies fields from the JSON reply into the entity
        // passed in and binds it again. Network errors and failure replies leave the entity and
        // view unchanged.
        SongDetailProtocol query = new SongDetailProtocol(getActivity2());
        query.loadDetail(audioEntity.audio_id, audioEntity.audio_source, new HttpProtocol.RawStringCallback() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt and optString keep the current value when a key is missing, so a
                    // partial reply updates only what it contains; a reply without "status" leaves
                    // status as it was.
                    audioEntity.status = json.optInt("status", audioEntity.status);

                    audioEntity.audio_source = json.optInt("audio_source", audioEntity.audio_source);
                    audioEntity.high_start_time = json.optInt("high_start_time", audioEntity.high_start_time);
                    audioEntity.high_end_time = json.optInt("high_end_time", audioEntity.high_end_time);
                    audioEntity.is_love = json.optInt("is_love", audioEntity.is_love);
                    audioEntity.audio_img = json.optString("audio_img", audioEntity.audio_img);
                    audioEntity.has_accompany = json.optInt("has_accompany", audioEntity.has_accompany);
                    // nick_name and author_name both come from the same "nickname" key.
                    audioEntity.nick_name = json.optString("nickname", audioEntity.nick_name);
                    audioEntity.school = json.optString("school", audioEntity.school);
                    audioEntity.author_name = json.optString("nickname", audioEntity.author_name);
                    audioEntity.audio_name = json.optString("audio_name", audioEntity.audio_name);
                    // Unlike the fields above, these do not keep old values: a missing cites
                    // becomes 0 and a negative one is clamped to 0, and a missing userid becomes
                    // -1.
                    audioEntity.cites = Math.max(0, json.optInt("cites", 0));
                    audioEntity.userid = json.optLong("userid", -1L);
                    // A positive audio_timelength is formatted for display; zero, negative or
                    // missing gives an empty string, which the view takes as no duration and
                    // hides.
                    int duration = json.optInt("audio_timelength", 0);
                    if (duration > 0) {
                        audioEntity.duration = ConvertUtil.formatTime((StringBuilder) null, duration);
                    } else {
                        audioEntity.duration = "";
                    }
                    // loved follows the reply, and start and end are copied from the
                    // high_start_time and high_end_time just read.
                    loved = audioEntity.is_love == 1;
                    audioEntity.start = audioEntity.high_start_time;
                    audioEntity.end = audioEntity.high_end_time;
                    audioView.bindAudio(audioEntity);

                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so an unparsable reply
                    // changes nothing and is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {

            }
        });
    }
}
