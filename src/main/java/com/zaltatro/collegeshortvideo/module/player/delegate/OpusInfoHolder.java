/*
 * Fills the player page's info overlay from an OpusInfo (author, song and album cover, costar
 * count, topic, title, college, share count, delete option and monthly badge) and routes taps on
 * those views to navigation, sharing, deletion, recording or follow actions. attachView must run
 * before onOpusInfoLoaded, because the latter writes straight to the views it finds. Follow state
 * is held in isFollowing. It changes only through FollowStateEvent or status 260. The follow
 * button is derived from it and from the owner check. refreshFollow queries the server, updates
 * FollowUidCache and redraws the button. The album rotation, song marquee and note animations
 * start on visibility, resume, play, or a load while visible. They stop on pause, hide, stop or
 * readiness to play.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.event.ShowShareEvent;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.player.helper.RotationAnimator;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusDel;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.event.EmptyState;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerFacade;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowStateEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowUidCache;
import com.zaltatro.fanxing.shortvideo.controller.ClientKeys;
import com.zaltatro.fanxing.shortvideo.player.widget.AlbumMusicalNoteView;
import com.zaltatro.fanxing.shortvideo.song.download.SVMusicDownloadHelper;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.badge.BaseBadge;
import com.zaltatro.shortvideo.badge.TextBadge;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.ArialTypefaceSpan;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideo.widget.BadgeSpan;
import com.zaltatro.shortvideo.widget.MarqueeView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放页上用户信息、关注、分享等控件的容器
 */
public class OpusInfoHolder extends EmptyVideoDelegate implements View.OnClickListener, VideoDelegate.VisibilityListener {

    private View godBadgeView;//月度男女神徽章
    private TextView likesText;//点赞数
    private View userView;
    private View cardView;
    private View costarView;
    private View heyanView;
    private TextView heyanCountText;
    private View shareView;
    private View moreView;
    private TextView topicText;
    private TextView titleText;
    private SVFrescoImageView avatarImage;
    private ImageView coverImage;
    private MarqueeView songMarquee;
    private AlbumMusicalNoteView musicalNoteView;
    /**
     * Created once in attachView around the album image layout; startAnimations and stopAnimations
     * rotate it.
     */
    private RotationAnimator albumImageHelper;
    private View followView;
    private TextView relationText;
    private OpusInfo opusInfo;
    //是否已关注
    private boolean isFollowing;
    private View statusView;
    private View coverView;
    private SVMusicDownloadHelper audioDownloader;
    private PlayerCache playerDataSource;
    /**
     * Written by onVisibilityChanged; volatile, so a write on one thread is seen by reads on
     * another. onOpusInfoLoaded and onResume start animations only while it is true, and the
     * follow-success statistic is reported only then.
     */
    private volatile boolean isVisibleToUser = false;
    private TextView shareCountText;
    private View deleteView;
    private TextView nickNameText;
    private View starIcon;
    private TextView collegeText;
    /**
     * The constructor casts the facade, so it must be a PlayerFacade; showDeleteDialog dispatches
     * through its host.
     */
    private PlayerFacade playerFacade;

    public OpusInfoHolder(Activity activity, Facade facade) {
        super(activity);
        playerDataSource = facade.getService(PlayerCache.class);
        playerFacade = (PlayerFacade) facade;
    }

    /**
     * Builds the downloader lazily on the first recording that has an audio id and registers its
     * listeners once; onDestroy unregisters them only if it was created.
     */
    private SVMusicDownloadHelper getDownloader() {
        if (audioDownloader == null) {
            audioDownloader = new SVMusicDownloadHelper(getActivity(), null, true, true);
            audioDownloader.registerListeners();
        }
        return audioDownloader;
    }

    /**
     * Only failure reaches the user, as a short toast; success and progress callbacks do nothing
     * here.
     */
    private SVMusicDownloadHelper.DownloadCallback downloadListener = new SVMusicDownloadHelper.DownloadCallback() {
        @Override
        public void onDownloadSuccess(AudioEntity entity) {

        }

        @Override
        public void onDownloadFailed(AudioEntity entity) {
            ToastUtils.makeToast(FxApplication.appContext, "下载音频失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDownloadProgress(AudioEntity entity, int percent) {

        }
    };


    @Override
    public void attachView(View view) {
        super.attachView(view);
        godBadgeView = view.findViewById(R.id.agb);
        likesText = (TextView) view.findViewById(R.id.agc);
        userView = view.findViewById(R.id.agd);
        cardView = view.findViewById(R.id.agr);
        heyanCountText = (TextView) view.findViewById(R.id.agv);
        heyanView = view.findViewById(R.id.agu);
        costarView = view.findViewById(R.id.agt);
        shareView = view.findViewById(R.id.agm);
        moreView = view.findViewById(R.id.agj);

        statusView = view.findViewById(R.id.agg);
        nickNameText = (TextView) view.findViewById(R.id.ahr);
        relationText = (TextView) view.findViewById(R.id.ahq);
        starIcon = view.findViewById(R.id.ahs);
        collegeText = (TextView) view.findViewById(R.id.aht);

        coverView = view.findViewById(R.id.ags);
        followView = view.findViewById(R.id.agf);
        topicText = (TextView) view.findViewById(R.id.ahp);
        titleText = (TextView) view.findViewById(R.id.ahu);
        avatarImage = (SVFrescoImageView) view.findViewById(R.id.age);
        View albumImgLayout = view.findViewById(R.id.agx);
        coverImage = (ImageView) view.findViewById(R.id.agz);
        musicalNoteView = (AlbumMusicalNoteView) view.findViewById(R.id.ah0);
        songMarquee = (MarqueeView) view.findViewById(R.id.agw);
        deleteView = view.findViewById(R.id.ago);
        shareCountText = (TextView) view.findViewById(R.id.agn);

        userView.setOnClickListener(this);
        heyanView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        coverView.setOnClickListener(this);
        topicText.setOnClickListener(this);
        followView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        godBadgeView.setOnClickListener(this);
        collegeText.setOnClickListener(this);

        // The guard keeps the first animator, bound to the first album layout, when attachView
        // runs again.
        if (albumImageHelper == null) {
            albumImageHelper = new RotationAnimator(albumImgLayout);
        }
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo info) {

        // A null info is ignored, leaving the previous opusInfo and view contents in place.
        if (info != null) {
            opusInfo = info;
            // These views are forced visible, and the card hidden, on every load, whatever an
            // earlier load set.
            userView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
            shareView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);

            // An empty avatar URL, or one containing the system.gif path, shows the bundled
            // drawable; any other URL is resized to 200x200 and loaded with that drawable as
            // placeholder.
            if (TextUtils.isEmpty(opusInfo.getImg()) || opusInfo.getImg().contains("/fxusercmdavata/system.gif")) {
                avatarImage.setImageResource(R.drawable.a8x);
            } else {
                String avatarUrl = ImageUrlHelper.adaptImageUrl(opusInfo.getImg(), "200x200");
                SdkFacade.getImageLoader().loadImage(avatarUrl, avatarImage, R.drawable.a8x);
            }

            // Hardware layers keep the note view and cover image cached as textures while they
            // animate.
            musicalNoteView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // An empty song hides and disables the marquee; startAnimations still calls start on
            // it.
            if (TextUtils.isEmpty(info.getSong())) {
                songMarquee.setVisibility(View.GONE);
                songMarquee.setEnabled(false);
            } else {
                songMarquee.setVisibility(View.VISIBLE);
                songMarquee.setText(info.getSong());
                songMarquee.setEnabled(true);
            }
            coverImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Animations start here only if the page is already visible; otherwise
            // onVisibilityChanged or onResume start them later.
            if (isVisibleToUser) {
                startAnimations();
            }

            // The cover is loaded only for a non-empty URL without the system.gif path; otherwise
            // coverImage keeps what it already showed.
            if (!TextUtils.isEmpty(info.getSong_cover()) && !TextUtils.isEmpty(info.getSong_cover()) && !info.getSong_cover().contains("/fxusercmdavata/system.gif")) {
                String url = ImageUrlHelper.adaptImageUrl(info.getSong_cover(), "200x200");
                SdkFacade.getImageLoader().loadImage(url, coverImage, R.color.si);
            }

            // The relation label needs both a logged-in user and a non-empty relation; either
            // missing hides it.
            if (UserSession.isLoggedIn()) {
                if (!TextUtils.isEmpty(info.relation)) {
                    ViewUtils.show(relationText);
                    relationText.setText(info.relation);
                } else {
                    ViewUtils.hide(relationText);
                }
            } else {
                ViewUtils.hide(relationText);
            }

            // The count is capped for display: 150 becomes "99+", 42 stays "42", and zero or less
            // hides the costar entry.
            int count = info.heyan_count;
            if (count > 0) {
                String num = "";
                if (count > 99) {
                    count = 99;
                    num = count + "+";
                } else {
                    num = "" + count;
                }

                String text = activity.getResources().getString(R.string.abv, num);
                SpannableStringBuilder sp = new SpannableStringBuilder(text);
                // The Arial span runs from index 2 to the end, so the first two characters of the
                // formatted string keep the default face.
                sp.setSpan(new ArialTypefaceSpan(), 2, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                heyanCountText.setText(sp);
                heyanView.setVisibility(View.VISIBLE);
            } else {
                heyanView.setVisibility(View.GONE);
            }

            updateCostarVisibility();

            if (TextUtils.isEmpty(info.getTopic_title())) {
                topicText.setVisibility(View.GONE);
            } else {
                topicText.setVisibility(View.VISIBLE);
                topicText.setText(info.getTopic_title());
            }

            if (TextUtils.isEmpty(info.getTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(info.getTitle());
            }

            // An empty nickname leaves the previous text on the view instead of clearing it.
            if (!TextUtils.isEmpty(info.nick_name)) {
                nickNameText.setText("@" + info.nick_name);
            }

            if (!TextUtils.isEmpty(info.college_name)) {
                collegeText.setVisibility(View.VISIBLE);
                collegeText.setText(info.college_name);
            } else {
                collegeText.setVisibility(View.GONE);
            }

            starIcon.setVisibility(info.star_status == 1 ? View.VISIBLE : View.GONE);

            shareCountText.setText(ConvertUtil.formatCount(opusInfo.forwards, "分享"));

            updateFollowVisibility();

            // Delete is offered only when the page source is 102 or 127 and the work's getKugou_id
            // equals the signed-in user's.
            int from = playerDataSource.getFrom();
            if (from != 102 && from != 127) {
                deleteView.setVisibility(View.GONE);
            } else if (info.getKugou_id() == UserSession.getKugouId()) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(this);
            } else {
                deleteView.setVisibility(View.GONE);
            }

            /**
             * 月度男女神徽章view的显示
             */
            if (info.month_god_video == 1) {
                godBadgeView.setVisibility(View.VISIBLE);
                if (info.getGod_gender() == 1) {
                    godBadgeView.setBackground(godBadgeView.getContext().getResources().getDrawable(R.drawable.qo));
                } else {
                    godBadgeView.setBackground(godBadgeView.getContext().getResources().getDrawable(R.drawable.qn));
                }
                likesText.setText(ConvertUtil.formatCount(info.month_god_votes, ""));

            } else {
                godBadgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过点赞回调更新赞数
     */
    public void onEventMainThread(UserEvent event) {
        // Only event type 10 for the same video id as the loaded work updates the text, and it
        // formats opusInfo.likes as held on the loaded info.
        if (null != event) {
            switch (event.eventType) {
                case 10:
                    String videoId = event.videoId;
                    if (opusInfo != null && !TextUtils.isEmpty(videoId) && TextUtils.equals(videoId, opusInfo.id)) {
                        likesText.setText(ConvertUtil.formatCount(opusInfo.likes, ""));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 状态刷新：在 当前播放页面来源 为关注时 隐藏掉当前作品列表在登陆情况下的 关注、取关按钮
     */
    public void updateFollowVisibility() {

        // Each branch only hides the follow view: source 101, the signed-in user owning the work,
        // or FollowUidCache already holding the owner's getKugou_id. In any other case the
        // visibility is left as it is. opusInfo must be set, since the later checks read it.
        int from = playerDataSource.getFrom();

        if (from == 101) {
            followView.setVisibility(View.INVISIBLE);

        } else if (UserSession.isLoggedIn() && UserSession.getKugouId() == opusInfo.getKugou_id()) {

            followView.setVisibility(View.INVISIBLE);

        } else if (FollowUidCache.getInstance().containsUid(opusInfo.getKugou_id())) {

            followView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id. The follow and user branches use the slow-click guard, and
        // the topic and music branches use the normal one.
        int vid = v.getId();
        if (vid == R.id.agf) {
            if (ClickDelayHelper.allowSlowClick()) {
                if (opusInfo != null) {
                    // Checks run in order, network then login, each returning early with a toast
                    // or the login page.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.vw));
                        return;
                    }
                    if (!UserSession.isLoggedIn()) {
                        AppNavigator.openLoginPage(activity);
                        return;
                    }
                    if (!isFollowing) {
                        BiController.getInstance().dispatch(TrackEvent.event13481);
                        // isFollowing is false here, so setFollowState(false) sends a follow
                        // request; the statistic in the same case is reported right after.
                        setFollowState(isFollowing);

                        if (!isFollowing) {
                            //+发现视频-视频播放页-关注按钮点击量（注册）
                            String videoId = playerDataSource.getVideoId();
                            int statisticsFrom = playerDataSource.getStatisticsFrom();
                            StatEvents.reportEventWithTwoValues(activity.getApplicationContext(),
                                    "fx3_short_video_follow", videoId, "" + statisticsFrom);
                        }
                    }
                }
            }
        } else if (vid == R.id.agd || vid == R.id.ahr) {
            //无论点击头像还是用户名都跳转到个人主页
            if (ClickDelayHelper.allowSlowClick() && opusInfo != null) {
                // A user id of 0 opens nothing; otherwise the profile is opened by getKugou_id and
                // the click is reported.
                if (opusInfo.getUser_id() != 0) {

                    AppNavigator.openMineHome(getActivity(), opusInfo.getKugou_id(), "播放页");
                    String videoId = playerDataSource.getVideoId();
                    int statisticsFrom = playerDataSource.getStatisticsFrom();
                    StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_click_userinfo", videoId, "" + statisticsFrom);
                }
            }
        } else if (vid == R.id.agq) {
            //点击录制按钮
            BiController.getInstance().dispatch(TrackEvent.event13486);
            onRecordClick();

        } else if (vid == R.id.ahp) {
            if (opusInfo == null) {
                return;
            }
            //点击topic，跳转到topic页面
            if (ClickDelayHelper.allowClick()) {
                String videoId = playerDataSource.getVideoId();
                String statisticsFrom = "" + playerDataSource.getStatisticsFrom();
                StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_topic_click", videoId, statisticsFrom);

                AppNavigator.openTopicById(getActivity(), opusInfo.getTopic_id());
            }
        } else if (vid == R.id.ags) {
            //点击背景音乐，跳转到音频详情
            if (ClickDelayHelper.allowClick() && opusInfo != null) {
                BiController.getInstance().dispatch(TrackEvent.event13487);
                String videoId = playerDataSource.getVideoId();
                String statisticsFrom = "" + playerDataSource.getStatisticsFrom();
                StatEvents.reportEventWithTwoValues(getActivity(), "fx3_short_video_play_cover_click", videoId, statisticsFrom);

                // Without an audio id only a toast is shown. Otherwise the work's music fields are
                // copied into an AudioEntity and the audio collection page opens with arguments 2
                // and 2.
                AudioEntity mAudio = new AudioEntity();
                if (TextUtils.isEmpty(opusInfo.getAudio_id())) {
                    ToastUtils.makeToast(FxApplication.appContext, "视频未设置背景音乐", Toast.LENGTH_SHORT).show();
                } else {
                    mAudio.audio_id = opusInfo.getAudio_id();
                    mAudio.audio_type = opusInfo.audio_type;
                    mAudio.audio_source = opusInfo.audio_source;
                    mAudio.author_name = opusInfo.audio_nickname;
                    mAudio.audio_name = opusInfo.song;
                    mAudio.cover = opusInfo.song_cover;
                    mAudio.user_audio_id = opusInfo.user_audio_id;
                    AppNavigator.openAudioCollection(getActivity(), mAudio, 2, 2);
                }
            }

        } else if (vid == R.id.agu) {
            //喝颜按钮跳转到喝颜列表
            AppNavigator.openCostarCollection(activity, opusInfo.id, 126);
        } else if (vid == R.id.agm) {
            // Sharing is requested as a ShowShareEvent on the default EventBus; this holder has no
            // handler for it.
            EventBus.getDefault().post(new ShowShareEvent());
        } else if (vid == R.id.ago) {
            showDeleteDialog();
        } else if (vid == R.id.agb) {
            //跳转到排行榜页面
            AppNavigator.openBoysGirlsRanking(getActivity(),
                    opusInfo.getCollege_name(), opusInfo.getGod_gender());
        } else if (vid == R.id.aht) {
            //点击学校后，跳转到目标学校页面
            Bundle bundle = new Bundle();
            CollegeVideoActivity.launch(getActivity(), opusInfo.college_name, bundle);
        }
    }

    /**
     * 录制
     */
    private void onRecordClick() {
        // Logged-out users go to login. For logged-in users both permission checks must pass, and
        // && evaluates them left to right, so the camera and microphone check runs only after the
        // first returns true.
        if (UserSession.isLoggedIn()) {
            if (PermissionUtils.checkLoadingListener(getActivity(), new ClientKeys.Placeholder() {
            })
                    && PermissionUtils.checkCameraAndMicPermission(getActivity())) {
                openRecorderWithAudio();
            }
        } else {
            AppNavigator.openLoginPage(getActivity());
        }
    }

    /**
     * 删除弹框
     */
    public void showDeleteDialog() {
        // The positive button wraps the work id in a one-element OpusDel list with type 1 and
        // serializes it to JSON. It then dispatches event 113 to the facade host with both the
        // JSON and the plain id. opusInfo is read at tap time, so it must still be set then. The
        // negative button only dismisses.
        String title = activity.getResources().getString(R.string.adz);
        String positive = activity.getResources().getString(R.string.ady);
        String negative = activity.getResources().getString(R.string.ff);
        DialogUtils.showHighlightConfirmDialog(activity, null,
                title, positive, negative, false, true,
                new DialogUtils.DialogButtonListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        List<OpusDel> dels = new ArrayList<>();
                        OpusDel opus = new OpusDel();
                        opus.type = 1;
                        opus.id = opusInfo.id;
                        dels.add(opus);
                        String str = JsonUtils.toJson(dels);

                        Bundle bundle = new Bundle();
                        bundle.putString("extra_key_string", str);
                        bundle.putString("extra_key_string2", opusInfo.id);
                        playerFacade.getFacadeHost().dispatchEvent(113, bundle);

                        dialog.dismiss();

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }

        );
    }

    /**
     * followId is always the current video id. Without an audio id the recorder opens at once with
     * that entity. With one, the music fields are copied and the track goes through the lazy
     * downloader, and any failure is shown by downloadListener.
     */
    private void openRecorderWithAudio() {
        AudioEntity audio = new AudioEntity();
        audio.followId = playerDataSource.getVideoId();

        if (TextUtils.isEmpty(opusInfo.getAudio_id())) {
            FxShortVideoRecorderActivity.startWithAudioTopic(getActivity(), null, audio);
        } else {
            audio.audio_id = opusInfo.getAudio_id();
            audio.audio_type = opusInfo.audio_type;
            audio.audio_source = opusInfo.audio_source;
            audio.author_name = opusInfo.audio_nickname;
            audio.cover = opusInfo.song_cover;
            audio.audio_name = opusInfo.song;
            audio.user_audio_id = opusInfo.user_audio_id;
            getDownloader().downloadAudio(audio, downloadListener, true, true);
        }
    }

    /**
     * true unfollows and false follows, both keyed by the owner's getUser_id.
     */
    private void setFollowState(boolean isFollow) {
        if (isFollow) {
            FollowHelper.unfollow(getActivity(), opusInfo.getUser_id(), true);
        } else {
            FollowHelper.follow(getActivity(), opusInfo.getUser_id(), true);
        }
    }

    /**
     * 刷新关注状态
     */
    public void refreshFollow(OpusInfo info, boolean isShowAnim) {

        // Acts only on works with status 1. Logged-out users see the follow view, the owner (same
        // user id) has it hidden, and anyone else triggers a server check.
        if (info != null) {
            if (info.status == 1) {
                if (UserSession.isLoggedIn()) {
                    if (UserSession.getUserId() != info.getUser_id()) {
                        requestFollowStatus(isShowAnim);
                    } else {
                        followView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    followView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads is_attention from the raw response and posts it as a FollowStateEvent. It then syncs
     * FollowUidCache: 1 adds the owner and 0 removes them. optInt returns 0 for a missing key, so
     * a response without it also removes the owner. Any other value leaves the cache alone. A
     * parse error is passed to onFail, which, like onNetworkError, leaves the view unchanged.
     */
    private void requestFollowStatus(final boolean isShowAnim) {
        FollowHelper.checkFollow(attachedView.getContext(), opusInfo.user_id,
                new HttpProtocol.RawStringCallback() {

                    @Override
                    public void onSuccess(String resultString) {
                        try {
                            JSONObject json = new JSONObject(resultString);
                            int isAttention = json.optInt("is_attention");
                            EventBus.getDefault().post(new FollowStateEvent(isAttention, opusInfo.user_id));

                            if (isAttention == 1) {
                                FollowUidCache.getInstance().addUid(opusInfo.user_id);
                            } else if (isAttention == 0) {
                                FollowUidCache.getInstance().removeUid(opusInfo.user_id);
                            }
                            updateFollowButton(isShowAnim);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFail(200001, e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Integer responseCode, String responseMsg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                }

        );
    }

    /**
     * 更新UI
     */
    private void updateFollowButton(boolean isShowAnim) {
        // Hidden when the signed-in getKugou_id owns the work or isFollowing is true; shown in
        // every other case.
        if ((opusInfo != null && UserSession.getKugouId() == opusInfo.getKugou_id()) || isFollowing) {
            followView.setVisibility(View.INVISIBLE);
            return;
        } else {
            followView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 关注或取消关注后，回调
     */
    public void onEventMainThread(FollowStateEvent event) {
        // Acts only on events about the loaded work's owner while its status is 1. Attention 1
        // sets isFollowing and, if the page is visible and not paused, reports the follow-success
        // statistic. 0 clears it, and any other value keeps it. The button is refreshed in all
        // three cases.
        if (event != null && opusInfo != null) {
            if (event.userId == opusInfo.getUser_id() && opusInfo.status == 1) {
                if (event.attentionStatus == 1) {
                    isFollowing = true;

                    if (isVisibleToUser) {
                        String videoId = playerDataSource.getVideoId();
                        int statisticsFrom = playerDataSource.getStatisticsFrom();

                        if (!paused) {
                            /*+发现视频-关注-列表页视频点击成功后关注成功量（播放页-视频点击-关注成功量）*/
                            StatEvents.reportEventWithTwoValues(activity.getApplicationContext(),
                                    "fx3_short_video_play_flow_click_success", videoId, "" + statisticsFrom);
                        }
                    }

                } else if (event.attentionStatus == 0) {
                    isFollowing = false;
                }
                updateFollowButton(true);
            }
        }
    }

    /**
     * Re-queries follow state for the loaded work without animation; does nothing before any info
     * has been loaded.
     */
    public void refreshOpus() {
        if (opusInfo != null) {
            refreshFollow(opusInfo, false);
        }
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    @Override
    public void onReadyToPlay() {
        stopAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser) {
            startAnimations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a downloader that was actually created has listeners to unregister.
        if (audioDownloader != null) {
            audioDownloader.unregisterListeners();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        isVisibleToUser = visible;
        if (visible) {
            startAnimations();
        } else {
            stopAnimations();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        super.onStatusChanged(status);
        if (status == 257) {
            if (opusInfo != null) {
                refreshFollow(opusInfo, false);
            }

        } else if (status == 260) {
            isFollowing = false;
            updateFollowButton(false);
        }
    }

    public void onEventMainThread(EmptyState event) {
        // Any EmptyState event re-evaluates the costar entry, since login state or PlayerCache
        // settings may differ from the last load.
        if (event != null) {
            updateCostarVisibility();
        }
    }

    private void updateCostarVisibility() {
        // Does nothing until both the view and the info exist. Logged-out users always see the
        // costar view; logged-in users see it only when PlayerCache enables costars and
        // allow_heyan is 1.
        if (costarView == null || opusInfo == null) {
            return;
        }
        if (UserSession.isLoggedIn() == false) {
            costarView.setVisibility(View.VISIBLE);
        } else {
            boolean costarEnable = playerDataSource.isCostarEnabled();

            if (costarEnable && opusInfo.allow_heyan == 1) {
                costarView.setVisibility(View.VISIBLE);
            } else {
                costarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定许愿标签
     */
    public void bindWish(WishEntity entity) {
        // The text is one space, the label, two spaces, then the title. The badge span covers
        // indices 1 to label length + 1, exactly the label; for example, label "AB" gives span
        // 1..3. label_color "0xff8800" or "ff8800" parses to 0xFF8800 and is made opaque by OR-ing
        // 0xFF000000. A null or unparsable colour throws and falls back to 0xFFFFC0CB.
        if (entity != null && !TextUtils.isEmpty(entity.label_name)) {
            SpannableString text = new SpannableString(String.format(Locale.getDefault(), " %s  %s", entity.label_name, entity.wish_title));
            BaseBadge badge = new TextBadge(getActivity(), entity.label_name);
            try {
                int argb = Integer.parseInt(entity.label_color.replaceFirst("(?i)^0x", ""), 16);
                badge.setRectColor(0xFF000000 | argb);
            } catch (Exception e) {
                badge.setRectColor(0xFFFFC0CB);
            }

            text.setSpan(new BadgeSpan(badge), 1, entity.label_name.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(text);
        } else {//传空实体时恢复原标题
            if (opusInfo != null) {
                titleText.setText(opusInfo.getTitle());
            }
        }
    }

    private void startAnimations() {
        // The null checks let this run before attachView has found the views or created the
        // animator.
        if (albumImageHelper != null) {
            albumImageHelper.startRotation();
        }
        if (songMarquee != null) {
            songMarquee.start();
        }
        if (musicalNoteView != null) {
            musicalNoteView.start();
        }
    }

    private void stopAnimations() {
        // Pauses rather than resets the marquee, so it can continue from where it stopped.
        if (albumImageHelper != null) {
            albumImageHelper.stopRotation();
        }
        if (songMarquee != null) {
            songMarquee.pause();
        }
        if (musicalNoteView != null) {
            musicalNoteView.stop();
        }
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        // Playback drives the animations directly, whether or not the page is visible.
        if (play) {
            startAnimations();
        } else {
            stopAnimations();
        }
    }
}
