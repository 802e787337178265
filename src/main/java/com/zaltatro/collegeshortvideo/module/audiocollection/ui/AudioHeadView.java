/*
 * Finds and updates the song detail header widgets for the presenter given through setPresenter.
 * onViewEvent must run first: it looks up every widget, wires the tab bar and click listeners, and
 * reports the header height once through the facade as event 1512. Clicks become presenter calls
 * and tab taps go out as facade event 1506, while the presenter pushes data in through bindAudio,
 * setFavorite, updateState, selectTab and setHeaderAlpha. In play state a Runnable posted on the
 * play button polls the song player every 500 ms to show elapsed time and duration.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * Desction:   歌曲详情首页
 */
public class AudioHeadView implements View.OnClickListener, AudioCollectionContracts.AudioFollowPresenter {

    /**
     * Shows the formatted duration from bindAudio and is overwritten with the player's duration
     * while polling.
     */
    private TextView durationView;
    private View contentView;
    /**
     * Elapsed-time label; the poller shows it with a trailing slash ahead of durationView.
     */
    private TextView timeView;
    private SwipeTabView tabView;
    private TextView recordLabel;
    private CircleProgress progressView;
    private TextView titleView;
    /**
     * Hidden in onViewEvent; a click on it calls presenter.pausePlayer.
     */
    private View pauseButton;
    /**
     * 封面控制播放按钮
     */
    private ImageView playButton;
    private TextView authorView, schoolView, citesView;
    private SimpleDraweeView coverDraweeView;
    private View recordButton, backButton, schoolRow, authorRow;
    private ImageView favoriteIcon, coverImage, favoriteCoverIcon;
    private Context context;
    /**
     * Set through setPresenter; click handlers and the poller call it, so it must be set before
     * any click or state 1.
     */
    private AudioCollectionContracts.AudioFollowView presenter;
    /**
     * Buffer handed to ConvertUtil.formatTime by the poller.
     */
    private StringBuilder timeBuilder;
    private View headerBackground;
    /**
     * True while a cover load is in flight, so repeated bindAudio calls start no second load; the
     * load listener clears it.
     */
    private boolean imageLoading;
    private Facade facade;

    public AudioHeadView(Context context, Facade facade) {
        this.context = context;
        this.facade = facade;
        this.timeBuilder = new StringBuilder();
    }


    /**
     * Must be called with the inflated root before any other method, since every widget field is
     * null until then.
     */
    @Override
    public void onViewEvent(View root) {
        favoriteCoverIcon = (ImageView) root.findViewById(R.id.adr);
        contentView = root.findViewById(R.id.acw);
        // Adds status-bar padding to the top bar so it is not drawn under the status bar.
        StatusBarUtils.applyStatusBarPadding(facade.getActivity(), contentView.findViewById(R.id.avq));
        authorRow = contentView.findViewById(R.id.aqh);
        headerBackground = contentView.findViewById(R.id.aqe);

        backButton = contentView.findViewById(R.id.ly);
        favoriteIcon = (ImageView) contentView.findViewById(R.id.avs);
        pauseButton = contentView.findViewById(R.id.avt);
        coverImage = (ImageView) contentView.findViewById(R.id.anc);
        coverDraweeView = (SimpleDraweeView) contentView.findViewById(R.id.aqg);
        titleView = (TextView) contentView.findViewById(R.id.aqj);
        authorView = (TextView) contentView.findViewById(R.id.aql);
        schoolRow = contentView.findViewById(R.id.aqm);
        schoolView = (TextView) contentView.findViewById(R.id.aqn);
        citesView = (TextView) contentView.findViewById(R.id.aqq);
        recordLabel = (TextView) contentView.findViewById(R.id.aqs);
        timeView = (TextView) contentView.findViewById(R.id.aqo);
        durationView = (TextView) contentView.findViewById(R.id.aqp);
        progressView = (CircleProgress) contentView.findViewById(R.id.ad8);
        playButton = (ImageView) contentView.findViewById(R.id.aqi);
        tabView = (SwipeTabView) contentView.findViewById(R.id.aj);
        tabView.setTitleColor(R.drawable.kd);
        tabView.setTabArrays(R.string.v0, R.string.v1);
        // On a tab tap the indicator snaps to that tab with zero offset and the index goes out as
        // event 1506; the presenter handles 1506 by calling selectTab.
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabView.onPageScrolled(position, 0, 0);
                Bundle bd = new Bundle();
                bd.putInt("extra_key_int", position);
                facade.dispatchEvent(1506, bd);
            }
        });
        recordButton = contentView.findViewById(R.id.aqr);
        recordButton.setOnClickListener(this);
        favoriteCoverIcon.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        coverDraweeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        ViewUtils.hide(pauseButton);
        final View headRootView = root.findViewById(R.id.ah);
        // Waits for a layout pass with a non-zero height, sends that height as event 1512, then
        // removes itself so it fires once; a zero height keeps the listener for the next pass.
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int bottomHeight = headRootView.getMeasuredHeight();
                if (bottomHeight > 0) {
                    Bundle bd = new Bundle();
                    bd.putInt("extra_key_int", bottomHeight);
                    facade.dispatchEvent(1512, bd);
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Moves the tab bar to position and snaps its indicator there with zero offset.
     */
    @Override
    public void selectTab(int position) {
        tabView.setCurrentItem(position);
        tabView.onPageScrolled(position, 0, 0);
    }

    /**
     * Fades the header background with alpha (1 - precent) raised to 2.2: 0 stays fully opaque and
     * 1 is fully transparent, while 0.5 already gives about 0.22, so the fade is faster than
     * linear early on.
     */
    @Override
    public void setHeaderAlpha(float precent) {
        headerBackground.setAlpha((float) Math.pow(1 - precent, 2.2d));
    }

    /****
     * 更新封面控制按钮的状态图标
     */
    @Override
    public void updateState(int state, int progress) {
        // State 1 shows the playing icon and starts progress polling, 2 shows the other icon and
        // stops polling, and 3 hides the button and shows the ring at progress; any other value
        // changes nothing.
        if (state == 1) {
            playButton.setImageResource(R.drawable.ut);
            playButton.setVisibility(View.VISIBLE);
            //进入正在播放状态开始轮询歌曲当前正在播放时间
            playButton.post(progressUpdater);
            progressView.setVisibility(View.GONE);
        } else if (state == 2) {
            playButton.setImageResource(R.drawable.ur);
            playButton.setVisibility(View.VISIBLE);
            playButton.removeCallbacks(progressUpdater);
            progressView.setVisibility(View.GONE);
        } else if (state == 3) {
            playButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    /****
     * 歌曲详情数据展示
     */
    @Override
    public void bindAudio(final AudioEntity data) {
        // Null data is ignored. The cover is reloaded only when its URL differs from the one kept
        // in the drawee's tag and no load is running; an empty cover shows the default image.
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.cover)) {
            final String imgUrl = data.cover;
            String loadedImgUri = (String) coverDraweeView.getTag();
            if (imgUrl.equals(loadedImgUri) || imageLoading) {

            } else {
                imageLoading = true;
                // Requests a 400x400 variant, loads it into the rounded drawee and, separately, as
                // a bitmap for coverImage. The tag is set only when the bitmap arrives, so a
                // failed load lets the next bind try again.
                final String finalUrl = ImageUrlHelper.adaptImageUrl(imgUrl, "400x400");
                DraweeLoader.of(coverDraweeView)
                        .setUrl(finalUrl)
                        .setRoundingParams(RoundingParams.fromCornersRadius((float) AndroidUtils.dpToPx(FxApplication.appContext, 3.0F)))
                        .load();
                SdkFacade.getImageLoader().loadImage(finalUrl, new ImageLoadListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        imageLoading = false;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Drops the result when the bitmap is null or the screen is finishing.
                        if (loadedImage == null || facade == null || facade.isFinishing()) {
                            return;
                        }
                        coverDraweeView.setTag(imgUrl);
                        coverImage.setImageBitmap(loadedImage);
                        imageLoading = false;
                    }
                });
            }
        } else {
            coverImage.setImageResource(R.drawable.a2j);
        }
        titleView.setText(data.audio_name);
        if (!TextUtils.isEmpty(data.author_name)) {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(data.author_name);
        } else {
            authorView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.school)) {
            schoolRow.setVisibility(View.VISIBLE);
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(data.school);
        } else {
            schoolRow.setVisibility(View.GONE);
            schoolView.setVisibility(View.GONE);
        }
        // Without an audio_id there is nothing to play, so the play button is hidden.
        playButton.setVisibility(TextUtils.isEmpty(data.audio_id) ? View.GONE : View.VISIBLE);
        citesView.setText(String.format("%s个跟拍视频", ConvertUtil.formatCount(data.cites)));
        // Only turns the favorite icons on; any other value leaves the icons as they are, and
        // clearing comes from setFavorite(false) called by the presenter.
        if (data.is_love == 1) {
            setFavorite(true);
        }
        // Source 1 colors the author as a link that opens the user's home page with userid, logs
        // event 13492 and shows authorRow. Other sources clear the listener and hide authorRow, so
        // binding again with another source leaves no stale link.
        if (data.audio_source == 1) {
            authorView.setTextColor(authorView.getContext().getResources().getColor(R.color.rk));
            authorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        long user_id = data.userid;
                        AppNavigator.openMineHome(authorView.getContext(), user_id, "歌曲详情");
                        BiController.getInstance().dispatch(TrackEvent.event13492);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewUtils.show(authorRow);
        } else {
            authorView.setTextColor(authorView.getContext().getResources().getColor(R.color.s4));
            authorView.setOnClickListener(null);
            ViewUtils.hide(authorRow);
        }
        // An empty duration string from the presenter hides the label.
        if (!TextUtils.isEmpty(data.duration)) {
            durationView.setText(data.duration);
            ViewUtils.show(durationView);
        } else {
            ViewUtils.hide(durationView);
        }
        // Status 1 shows both favorite icons and enables recording. Any other status hides them,
        // disables and dims the record button, and swaps its label and icon.
        if (data.status == 1) {
            favoriteCoverIcon.setVisibility(View.VISIBLE);
            favoriteIcon.setVisibility(View.VISIBLE);
            recordButton.setEnabled(true);
            recordButton.setAlpha(1f);
            recordLabel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.a8u,
                    0, 0, 0);
            recordLabel.setText(R.string.ack);
        } else {
            favoriteCoverIcon.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.GONE);
            recordButton.setEnabled(false);
            recordButton.setAlpha(0.5f);
            recordLabel.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, 0, 0);
            recordLabel.setText(R.string.adn);
        }

    }

    @Override
    public void setPresenter(AudioCollectionContracts.AudioFollowView presenter) {
        this.presenter = presenter;
    }

    /***
     * 设置收藏按钮状态
     */
    @Override
    public void setFavorite(boolean isFav) {
        // Both favorite icons always change together.
        if (isFav) {
            favoriteIcon.setImageResource(R.drawable.a_x);
            favoriteCoverIcon.setImageResource(R.drawable.a_x);
        } else {
            favoriteIcon.setImageResource(R.drawable.a_z);
            favoriteCoverIcon.setImageResource(R.drawable.a_z);
        }
    }

    @Override
    public void onClick(View v) {
        // Both favorite icons share one path: offline shows a toast, logged-out opens login, and
        // otherwise isLoved() picks removeFavorite or addFavorite.
        switch (v.getId()) {
            case R.id.adr:
            case R.id.avs:
                if (!NetworkUtils.isNetworkConnected(FxApplication.appContext)) {
                    ToastUtils.makeText(FxApplication.appContext, FxApplication.appContext.getResources().getString(R.string.vw));
                    return;
                }
                if (!UserSession.isLoggedIn()) {
                    AppNavigator.openLoginPage(facade.getActivity());
                    return;
                }
                if (presenter.isLoved()) {
                    presenter.removeFavorite();
                } else {
                    presenter.addFavorite();
                }
                break;
            case R.id.aqi:
                BiController.getInstance().dispatch(TrackEvent.event13490);
                presenter.downloadOrPlay();
                break;
            case R.id.ly:
                presenter.finishActivity();
                break;
            case R.id.aqr:
                BiController.getInstance().dispatch(TrackEvent.event13491);
                presenter.startRecording();
                break;
            case R.id.avt:
                presenter.pausePlayer();
                break;
            case R.id.aqg:
                presenter.openUserPage();
                break;
        }
    }

    /***
     * 轮询歌曲播放进度
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 500 ms until updateState(2, ...) removes it or a call throws.
            try {
                int currentPosition = presenter.getSongPlayer().getCurrentPosition();
                int duration = presenter.getSongPlayer().getDuration();
                // Removing pending copies before posting keeps one instance scheduled even when
                // updateState(1, ...) posted it more than once.
                playButton.removeCallbacks(progressUpdater);
                playButton.postDelayed(progressUpdater, 500);
                // Labels change only while the player is playing with positive position and
                // duration, so a paused or stopped song keeps the last shown time.
                if (duration > 0 && currentPosition > 0 && presenter.getSongPlayer().isPlaying()) {
                    ViewUtils.show(timeView);
                    timeView.setText(ConvertUtil.formatTime(timeBuilder, currentPosition) + "/");
                    durationView.setText(ConvertUtil.formatTime(timeBuilder, duration));
                    durationView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in the player calls stops polling until the next state 1.
                playButton.removeCallbacks(progressUpdater);
            }
        }
    };
}
