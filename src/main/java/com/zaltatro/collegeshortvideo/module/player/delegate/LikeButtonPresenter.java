/*
 * Drives the like button for the current video. It shows the icon and count from the loaded
 * OpusInfo, asks the server for the like status when the cached value lacks it, and toggles the
 * like on taps. onOpusInfoLoaded must come after attachView, because it writes to the count view
 * and queryLikeStatus needs the attached flag. Taps on the button and centre likes both go through
 * onLikeClicked. That method flips the local flag, updates the icon and count at once through
 * applyLike, sends the like or cancel request without a callback, and plays a short overlay
 * animation.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LikeProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerContract;
import com.zaltatro.collegeshortvideo.module.player.helper.StatusBits;
import com.zaltatro.collegeshortvideo.module.player.helper.ViewAnimations;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.UserInfoLoader;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞按钮交互代理
 */
public class LikeButtonPresenter extends EmptyVideoDelegate implements View.OnClickListener {

    //点赞按钮
    private ImageView likeButton;
    //点赞数量
    private TextView likeCountView;

    //点赞控制
    private LocationHelper tipsHelper;
    /**
     * Mirrors the icon currently shown; onLikeClicked reads it to choose between the unlike, like
     * and repeat-like branches.
     */
    private boolean liked = false;
    /**
     * Only a cache of the persisted preference; showDoubleClickTip reloads it on every call.
     */
    private boolean doubleClickTipShown = false;

    //点赞按钮动画
    private FrameLayout likeAnimContainer;
    private ImageView likeAnimView;
    private AnimationDrawable likeAnimation;

    //视频作品信息
    private OpusInfo opusInfo;
    //状态
    private boolean viewAttached;
    /**
     * Set from onVisibilityChanged and read in onConnectionChanged, so a reconnect re-queries only
     * the page the user sees; volatile makes writes from one thread visible to others.
     */
    private volatile boolean visibleToUser = false;

    //服务访问
    private Facade serviceFacade;
    //缓存服务
    private PlayerCache cacheService;

    public LikeButtonPresenter(Activity activity, Facade serviceFacade) {
        super(activity);
        this.serviceFacade = serviceFacade;
        cacheService = serviceFacade.getService(PlayerCache.class);
    }

    /**
     * Binds the button, count and animation views, and sets viewAttached last; queryLikeStatus
     * stays a no-op until this has run.
     */
    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

        //绑定点赞按钮图标View
        likeButton = rootView.findViewById(R.id.agh);
        likeButton.setOnClickListener(this);

        //绑定点赞数量View
        likeCountView = rootView.findViewById(R.id.agi);

        //绑定点赞按钮动画View
        likeAnimContainer = rootView.findViewById(R.id.afx);
        likeAnimView = likeAnimContainer.findViewById(R.id.afy);

        viewAttached = true;
    }

    /**
     * Runs only when logged in, attached, the opus is loaded with status 1 and a non-empty id. It
     * first draws the icon from the cached is_like, then asks the server only when StatusBits
     * reports the second flag missing.
     */
    public void queryLikeStatus() {
        if (UserSession.isLoggedIn() && viewAttached && opusInfo != null
                && opusInfo.status == 1 && !TextUtils.isEmpty(opusInfo.id)) {
            updateLikeIcon();

            if (!StatusBits.hasSecondFlag(opusInfo.is_like)) {
                PlayerContract.LikeQueryPresenter likeQueryPresenter = serviceFacade.getPresenter(PlayerContract.LikeQueryPresenter.class);
                likeQueryPresenter.queryLike(opusInfo.id, new HttpProtocol.JsonArrayCallback() {
                    @Override
                    public void onArray(JSONArray jsonArray) {
                        // Only the first array entry is used, and only if its video_id matches the
                        // opus held now, so a reply that arrives after a newer opus was loaded is
                        // dropped.
                        if (jsonArray.length() != 0 && jsonArray.optJSONObject(0) != null) {
                            JSONObject jsonObject = jsonArray.optJSONObject(0);
                            if (opusInfo.id.equals(jsonObject.optString("video_id"))) {
                                // A missing "love" gives -1, which matches neither branch, so
                                // is_like stays as it was while the icon is redrawn anyway.
                                int is_like = jsonObject.optInt("love", -1);
                                if (is_like == 1) {
                                    opusInfo.is_like = 3;
                                }
                                if (is_like == 0) {
                                    opusInfo.is_like = 2;
                                }
                                updateLikeIcon();
                            }
                        }
                    }

                    // Empty, network-error and failure replies are ignored; the icon keeps the
                    // cached state drawn before the request.
                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {

                    }
                });
            } else {
                updateLikeIcon();
            }


        }
    }

    /**
     * Needs a non-null opusInfo and a bound likeButton; it keeps the liked flag in step with the
     * icon chosen by the first status flag.
     */
    private void updateLikeIcon() {
        if (StatusBits.hasFirstFlag(opusInfo.is_like)) {
            liked = true;
            likeButton.setImageResource(R.drawable.st);
        } else {
            liked = false;
            likeButton.setImageResource(R.drawable.ss);
        }
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo opusInfo) {
        // A null opus is ignored, and a negative count is clamped, so -5 is shown as 0.
        if (opusInfo != null) {
            this.opusInfo = opusInfo;

            if (this.opusInfo.likes < 0) {
                this.opusInfo.likes = 0;
            }

            likeCountView.setText(ConvertUtil.formatCount(this.opusInfo.likes, "点赞"));

            queryLikeStatus();
        }
    }

    /**
     * Passes the screen centre and fromSingleClick = true, so tapping the button on a liked video
     * unlikes it; the double-tap tip is offered only before a like.
     */
    public void likeAtCenter() {
        if (!liked) {
            showDoubleClickTip();
        }
        onLikeClicked(AndroidUtils.getScreenWidth(getActivity()) / 2,
                AndroidUtils.getScreenHeight(getActivity()) / 2, true);
    }

    //处理点赞按钮点击
    public void onLikeClicked(float likeX, float likeY, boolean fromSingleClick) {
        // Without network the tap does nothing; without login it only opens the login page and no
        // like is sent.
        if (opusInfo != null && NetworkUtils.isNetworkAvailable(activity)) {
            if (!UserSession.isLoggedIn()) {
                AppNavigator.openLoginPage(activity);

            } else {
                //认证福利弹窗，截止日期前每个用户只提示一次
                Date target = new Date();
                Date now = new Date();
                try {
                    target = new SimpleDateFormat("yyyy-MM-dd").parse("2019-02-01");
                } catch (Exception e) {
                    //ignore
                }
                Set<String> list = new HashSet<>();
                list = PrefsStore.getStringSet("open_auth_tips_dialog", list);
                String kgid = String.valueOf(UserSession.getUserId());
                if (!UserInfoLoader.isLoading() && now.getTime() <= target.getTime() && !list.contains(kgid) && (UserSession.getCurrentUser() == null || TextUtils.isEmpty(UserSession.getCurrentUser().getSchoolId()))) {
                    // The id is stored before the city check, so users outside the matching city
                    // code are also marked and never asked again.
                    list.add(kgid);
                    PrefsStore.putStringSet("open_auth_tips_dialog", list);
                    tipsHelper = LocationHelper.getInstance();
                    if (TextUtils.equals(tipsHelper.getCityCode(), "020")) {
                        DialogUtils.showConfirmDialog(getActivity(), null, "限时福利！广州大学城同学认证立领红包，最高可得60元！", "立即认证", "不感兴趣", new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                AppNavigator.openStudentAuthWeb(getActivity());
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {

                            }
                        });
                    }
                }

                // Unlike only on a single tap of a liked video. A first like sends the request and
                // animates. A double tap on a liked video only bounces and animates, so double
                // taps never unlike.
                if (liked && fromSingleClick) {
                    liked = false;
                    applyLike(liked, likeX, likeY);
                } else if (!liked) {
                    liked = true;
                    applyLike(liked, likeX, likeY);
                    playLikeAnimation(likeX, likeY);
                } else {
                    ViewAnimations.elasticScale(likeButton);
                    playLikeAnimation(likeX, likeY);
                }

                // Records the resulting state as "1" or "0" after the branch above has updated
                // liked.
                ItemStatEvent task = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13483);
                task.setSvar1Value(liked ? "1" : "0");
                BiController.getInstance().trackSync(task);
            }
        }
    }

    //点赞请求
    private void applyLike(boolean likeStatus, float likeX, float likeY) {
        // Optimistic: the icon and count change before the request. Its callback is null, so a
        // failed request is not reflected in the UI. is_like gets the same values the status query
        // writes for love 1 and 0.
        if (!likeStatus) {
            ViewAnimations.pulseScale(likeButton);
            updateLikeCount(false);
        } else {
            ViewAnimations.elasticScale(likeButton);
            updateLikeCount(true);
        }
        LikeProtocol favOperationProtocol = new LikeProtocol(getActivity());
        if (likeStatus) {
            opusInfo.is_like = 3;
            favOperationProtocol.like(opusInfo.getId(), null);
        } else {
            opusInfo.is_like = 2;
            favOperationProtocol.cancelLike(opusInfo.getId(), null);

        }
    }

    /**
     * Like forces the count to at least 1 (0 becomes 1), and unlike floors it at 0 (0 becomes -1,
     * then 0). The new state is then posted on the default EventBus as a UserEvent with the opus
     * id and "true" or "false".
     */
    private void updateLikeCount(boolean like) {
        if (like) {
            likeButton.setImageResource(R.drawable.st);
            opusInfo.likes++;
            if (opusInfo.likes < 1) {
                opusInfo.likes = 1;
            }
        } else {
            likeButton.setImageResource(R.drawable.ss);
            opusInfo.likes--;

            if (opusInfo.likes < 0) {
                opusInfo.likes = 0;
            }
        }

        likeCountView.setText(ConvertUtil.formatCount(opusInfo.likes, "点赞"));
        EventBus.getDefault().post(new UserEvent(10, opusInfo.getId(), String.valueOf(like)));
    }

    private void showDoubleClickTip() {
        // The persisted flag makes the toast appear once for as long as the preference is kept.
        doubleClickTipShown = (boolean) PrefsUtil.get(activity, "is_show_double_click_like", false);
        if (!doubleClickTipShown) {
            doubleClickTipShown = true;
            PrefsUtil.put(activity, "is_show_double_click_like", true);
            ToastUtils.makeTextWithGravity(getActivity(), "双击屏幕也能点赞哦", Gravity.CENTER);
        }
    }


    /**
     * Stops the drawable and hides the overlay; playLikeAnimation schedules it 700 ms after each
     * start.
     */
    private Runnable hideLikeAnimTask = new Runnable() {
        @Override
        public void run() {
            likeAnimation.stop();
            likeAnimView.setVisibility(View.GONE);
        }
    };


    /**
     * Does nothing once the delegate is finished. The AnimationDrawable is loaded once and reused,
     * and a running one is stopped before it restarts. The pending hide is removed first, so rapid
     * repeated likes keep the overlay visible until 700 ms after the latest start.
     */
    public synchronized void playLikeAnimation(float likeX, float likeY) {
        if (isFinished()) {
            return;
        }

        if (likeAnimation == null) {
            likeAnimation = ((AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.lg));
        } else if (likeAnimation.isRunning()) {
            likeAnimation.stop();
        }

        likeAnimView.setImageDrawable(likeAnimation);
        likeAnimView.setVisibility(View.VISIBLE);

        likeAnimation.setOneShot(true);
        likeAnimation.start();

        likeAnimView.removeCallbacks(hideLikeAnimTask);
        likeAnimView.postDelayed(hideLikeAnimTask, 700);
    }


    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected && visibleToUser) {
            queryLikeStatus();
        }
    }


    @Override
    public void onClick(View view) {
        // ClickDelayHelper.allowClick throttles repeated taps before likeAtCenter runs.
        if (view.getId() == R.id.agh && ClickDelayHelper.allowClick()) {
            likeAtCenter();
        }
    }

    @Override
    public void onStatusChanged(int status) {
        super.onStatusChanged(status);
        // 260 resets only the flag and icon, not opusInfo.is_like; the null check covers a status
        // that arrives before attachView. 257 re-runs the status query.
        if (status == 260) {
            liked = false;
            if (likeButton != null) {
                likeButton.setImageResource(R.drawable.ss);
            }
        } else if (status == 257) {
            queryLikeStatus();
        }
    }

}
