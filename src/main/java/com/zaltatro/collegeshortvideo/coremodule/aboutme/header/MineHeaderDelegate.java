/*
 * Fills and drives the profile header shown for the user's own page and for a visited user's page.
 * A presenter delivers an SVMineHomeEntity through onHomeLoaded, and presenter.isSelfPage()
 * decides between the owner layout and the guest layout throughout. attachView must run first
 * because every other method writes to the views it looks up, and the presenter should be bound
 * before attachView because attachView reads it to pick a margin. On the owner page a
 * school-spread check starts a ten-minute balance poll. EventBus handlers named onEventMainThread
 * keep the nickname, avatar and follow state current, and onDestroy cancels both subscriptions and
 * drops the presenter.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Balance;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.MineContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.MeInfoRequest;
import com.zaltatro.collegeshortvideo.module.homepage.moment.MomentDetailFragment;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.collegeshortvideo.widget.ClickMovementMethods;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.im.ImManager;
import com.zaltatro.common.utils.BitmapFetcher;
import com.zaltatro.common.utils.BlurUtils;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FocusEvent;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.FollowHelper;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心( 我的 TAB )header
 */
public class MineHeaderDelegate extends BasePresenter implements View.OnClickListener, MineContract.HomeView {
    private ImageView avatarView;
    private ImageView genderView;
    private ImageView girlChampionView;
    private ImageView boyChampionView;
    private ImageView masterView;
    private TextView nickNameView;
    private TextView signView;
    private TextView followView;
    private View shareView;
    private View followButton;
    private TextView editView;
    private TextView authView;
    private TextView schoolView;

    private View schoolRow;
    private TextView gradeView;
    private TextView collegeView;
    private TextView likesView;
    private TextView followsView;
    private TextView fansView;
    private View guestPanel;
    private View infoLayout;
    private View balanceView;

    private TextView appearanceView;
    private TextView characterView;
    private TextView interestView;
    private TextView sportView;
    private TextView createActivityView;
    private TextView joinActivityView;
    /**
     * Holds the school-spread check. Each subscribeSchoolRank call replaces it after cancelling
     * the previous one, and onDestroy cancels it.
     */
    private Subscription schoolRankSubscription;
    /**
     * Holds the repeating balance poll. Each startBalancePolling call replaces it, so at most one
     * poll timer is live at a time.
     */
    private Subscription balanceSubscription;
    /**
     * Receives every onHomeLoaded payload before this class reads it, including the null that
     * notifyHeaderUpdate sends for a logged-out owner.
     */
    private MineContract.HomeCallback updateListener;
    private MineContract.Presenter presenter;
    /**
     * Starts empty and is overwritten by each loaded home entity and by each matching
     * UserInfoEvent. getNickName returns it.
     */
    private String nickName = "";
    /**
     * Built on the first avatar preview and reused for every later preview, together with
     * logoImage.
     */
    private Dialog logoDialog;
    private SVFrescoImageView logoImage;
    /**
     * Holds the last non-null home data. The album counter, balance polling, the school-row and
     * chat clicks and the champion dialog all read it.
     */
    private SVMineHomeEntity entity;

    /**
     * Casts without a check, so an argument that is not a MineContract.Presenter throws
     * ClassCastException.
     */
    public void bindPresenter(Object presenter) {
        setPresenter((MineContract.Presenter) presenter);
    }

    public MineHeaderDelegate(Activity activity) {
        super(activity);
    }

    public void setUpdateListener(MineContract.HomeCallback updateHeader) {
        this.updateListener = updateHeader;
    }

    /**
     * Adjusts the cached album count by a signed delta and clamps it at zero. For example, a count
     * of 2 with num -5 becomes 0. Returns 0 when no home data has been loaded yet.
     */
    public int addAlbumCount(int num) {
        if (entity != null) {
            entity.album_photo = Math.max(0, entity.album_photo + num);
            return entity.album_photo;
        }
        return 0;
    }

    public void setPresenter(MineContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns the activity given to the constructor and kept by BasePresenter.
     */
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onHomeLoaded(SVMineHomeEntity data) {
        // The listener is told first, even when data is null. A null payload then leaves every
        // view as it was.
        if (updateListener != null) {
            updateListener.onHomeLoaded(data);
        }
        if (data != null) {
            this.entity = data;
            // The owner sees the edit entry, and a visitor sees the guest panel with the follow
            // and chat buttons.
            if (presenter != null && presenter.isSelfPage()) {
                editView.setVisibility(View.VISIBLE);
                guestPanel.setVisibility(View.GONE);
            } else {
                editView.setVisibility(View.GONE);
                guestPanel.setVisibility(View.VISIBLE);
            }
            nickName = data.nick_name;
            nickNameView.setText(data.nick_name);
            // A sex of 1 and a sex of 0 each get their own icon. Any other value clears the icon.
            if (data.sex == 1) {
                genderView.setImageResource(R.drawable.a__);
            } else if (data.sex == 0) {
                genderView.setImageResource(R.drawable.a_2);
            } else {
                genderView.setImageDrawable(null);
            }
            // A champion badge appears when at least one of its week, month or year counts is
            // positive.
            if (data.girl_week_champion <= 0 && data.girl_month_champion <= 0 && data.girl_year_champion <= 0) {
                girlChampionView.setVisibility(View.GONE);
            } else {
                girlChampionView.setVisibility(View.VISIBLE);
            }
            if (data.boy_week_champion <= 0 && data.boy_month_champion <= 0 && data.boy_year_champion <= 0) {
                boyChampionView.setVisibility(View.GONE);
            } else {
                boyChampionView.setVisibility(View.VISIBLE);
            }
            // This must run before the infoLayout check below, because that check reads authView's
            // visibility.
            updateAuthStatus(data);
            // 不显示达人标识
            if (data.masterStatus == 2) {
                masterView.setVisibility(View.GONE);
            } else {
                masterView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(data.school)) {
                schoolRow.setVisibility(View.GONE);
            } else {
                schoolRow.setVisibility(View.VISIBLE);
                schoolView.setText(data.school);
            }
            if (TextUtils.isEmpty(data.grade)) {
                gradeView.setVisibility(View.GONE);
            } else {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setText(data.grade);
            }
            if (TextUtils.isEmpty(data.colleage)) {
                collegeView.setVisibility(View.GONE);
            } else {
                collegeView.setVisibility(View.VISIBLE);
                collegeView.setText(data.colleage);
            }
            // The whole info block collapses only when the school row, grade, college and auth
            // label are all hidden.
            if (collegeView.getVisibility() != View.VISIBLE
                    && gradeView.getVisibility() != View.VISIBLE
                    && schoolRow.getVisibility() != View.VISIBLE
                    && authView.getVisibility() != View.VISIBLE) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
            }

            // An empty signature falls back to the default line, so the signature view is visible
            // in both branches.
            if (TextUtils.isEmpty(data.sign)) {
                signView.setVisibility(View.VISIBLE);
                signView.setText("这个人很懒，什么都没留下");
            } else {
                signView.setVisibility(View.VISIBLE);
                signView.setText(data.sign);
            }
            likesView.setText(ConvertUtil.formatCount(data.likes));
            followsView.setText(ConvertUtil.formatCount(data.follows));
            fansView.setText(ConvertUtil.formatCount(data.fans));

            //如果未登录，粉丝、关注、获赞数据均显示为0
            if (presenter != null && presenter.isSelfPage() && UserSession.getKugouId() <= 0) {
                likesView.setText("0");
                followsView.setText("0");
                fansView.setText("0");
            } else {
                String imgUrl = data.img;
                if (!TextUtils.isEmpty(imgUrl)) {
                    String finalUrl = CdnUrl.resolveUrl(imgUrl);
                    //改用400尺寸的头像地址
                    if (finalUrl.contains("/165/")) {
                        finalUrl = finalUrl.replace("/165/", "/400/");
                    }
                    // Glide rejects loads on a destroyed activity, so the application context is
                    // used when the activity is reported destroyed.
                    Glide.with(AndroidUtils.isActivityDestroyed(getContext())
                            ? FxApplication.appContext : getContext()).load(finalUrl).into(avatarView);
                }
                updateAppearance(data);
                updateLabels(data);
                // Runs after this.entity is assigned above, because the check sends entity.school.
                subscribeSchoolRank();
                updateActivities(data);
            }
        }
    }

    /**
     * A studentStatus of 2 shows the verified label. Any other value shows "去认证" with a trailing
     * arrow on the owner's page and "未认证" on a visitor's page. Every branch leaves the label
     * visible.
     */
    private void updateAuthStatus(SVMineHomeEntity entity) {
        if (entity.studentStatus == 2) {
            authView.setVisibility(View.VISIBLE);
            authView.setText("已认证");
            authView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.a_5, 0, 0, 0);
        } else {
            if (presenter != null && presenter.isSelfPage()) {
                authView.setText("去认证");
                authView.setVisibility(View.VISIBLE);
                authView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.s9, 0, R.drawable.q_, 0);
            } else {
                authView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.s9, 0, 0, 0);
                authView.setText("未认证");
                authView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the distance, zodiac and "height/weight" parts, each followed by a space where one is
     * written. For example, zodiac Z, height "175cm" and weight "60kg" give "Z 175cm/60kg". The
     * slash appears only when both parts are present, and an empty result hides the view.
     */
    private void updateAppearance(SVMineHomeEntity entity) {
        String appearance = "";
        String zodiac = DateUtils.getZodiacSign(entity.birthday, "yyyy-MM-dd");
        // 已登录且为客态时显示距离
        if (UserSession.isLoggedIn() && presenter != null && !presenter.isSelfPage()) {
            LocationHelper.getInstance();
            double distance = LocationHelper.calculateDistance(UserSession.getLatitude(), UserSession.getLongitude(),
                    entity.latitude, entity.longitude);
            if (distance >= 0) {
                LocationHelper.getInstance();
                appearance = LocationHelper.formatDistance(distance) + " ";
            }
        }
        if (!TextUtils.isEmpty(zodiac)) {
            appearance += zodiac + " ";
        }
        if (!TextUtils.isEmpty(entity.height)) {
            appearance += entity.height;
        }
        if (!TextUtils.isEmpty(entity.weight)) {
            if (!TextUtils.isEmpty(entity.height)) {
                appearance += "/";
            }
            appearance += entity.weight;
        }
        if (!TextUtils.isEmpty(appearance)) {
            appearanceView.setText(appearance);
            appearanceView.setVisibility(View.VISIBLE);
        } else {
            appearanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Groups label names into three lines by the keyword their type contains and joins names with
     * "、". For example, types and names (性格,A), (兴趣,B), (性格,C) give character "A、C" and interest
     * "B", and the sport line is hidden. When labels is null, all three views keep their previous
     * state.
     */
    private void updateLabels(SVMineHomeEntity entity) {
        if (entity.labels != null) {
            String charStr = "", interestStr = "", sportStr = "";
            for (UserLabelEntity label : entity.labels) {
                // Labels that are null or have an empty type or name are skipped, so they never
                // produce stray separators.
                if (label == null) continue;
                if (TextUtils.isEmpty(label.getType())) continue;
                if (TextUtils.isEmpty(label.getName())) continue;

                // The checks run in order, so a type containing more than one keyword counts only
                // for the first match. Types containing none of the keywords are dropped.
                if (label.getType().contains("性格")) {
                    if (!TextUtils.isEmpty(charStr) && !TextUtils.isEmpty(label.getName())) {
                        charStr += "、";
                    }
                    charStr += label.getName();
                } else if (label.getType().contains("兴趣")) {
                    if (!TextUtils.isEmpty(interestStr) && !TextUtils.isEmpty(label.getName())) {
                        interestStr += "、";
                    }
                    interestStr += label.getName();
                } else if (label.getType().contains("运动")) {
                    if (!TextUtils.isEmpty(sportStr) && !TextUtils.isEmpty(label.getName())) {
                        sportStr += "、";
                    }
                    sportStr += label.getName();
                }
            }
            //性格
            if (!TextUtils.isEmpty(charStr)) {
                characterView.setText(charStr);
                characterView.setVisibility(View.VISIBLE);
            } else {
                characterView.setVisibility(View.GONE);
            }
            //兴趣
            if (!TextUtils.isEmpty(interestStr)) {
                interestView.setText(interestStr);
                interestView.setVisibility(View.VISIBLE);
            } else {
                interestView.setVisibility(View.GONE);
            }
            //运动
            if (!TextUtils.isEmpty(sportStr)) {
                sportView.setText(sportStr);
                sportView.setVisibility(View.VISIBLE);
            } else {
                sportView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 创建活动和参与的活动
     */
    private void updateActivities(SVMineHomeEntity entity) {
        //创建的活动
        if (!TextUtils.isEmpty(entity.create_activity_id) && !TextUtils.isEmpty(entity.create_activity_title)) {
            // The moment id is stored on the TextView, and the span's onClick reads it back from
            // the widget it receives, which is this view.
            createActivityView.setVisibility(View.VISIBLE);
            createActivityView.setTag(entity.create_activity_id);
            // The span covers only the title. For example, title "Hike" gives the text "创建活动:
            // Hike", and the span runs from length minus 4 to length.
            SpannableString text = new SpannableString(String.format("创建活动: %s", entity.create_activity_title));
            // The span only responds to taps because attachView gives this view a
            // ClickMovementMethods movement method.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle args = new Bundle();
                    args.putString("extra_moment_id", (String) widget.getTag());
                    SVFragContainerActivity.startFragContainer(getActivity(),
                            MomentDetailFragment.class, args);
                    BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14701)
                            .setSvar1Value("创建活动"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link white and without an underline instead of the default link
                    // style.
                    ds.setColor(0xFFFFFFFF);
                    ds.setUnderlineText(false);
                }
            }, text.length() - entity.create_activity_title.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            createActivityView.setText(text);
        } else {
            createActivityView.setVisibility(View.GONE);
        }
        //参与的活动
        if (!TextUtils.isEmpty(entity.join_activity_id) && !TextUtils.isEmpty(entity.join_activity_title)) {
            // Mirrors the created-activity branch, with its own id tag and its own tracking label.
            joinActivityView.setVisibility(View.VISIBLE);
            joinActivityView.setTag(entity.join_activity_id);
            SpannableString text = new SpannableString(String.format("参与活动: %s", entity.join_activity_title));
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Bundle args = new Bundle();
                    args.putString("extra_moment_id", (String) widget.getTag());
                    SVFragContainerActivity.startFragContainer(getActivity(),
                            MomentDetailFragment.class, args);
                    BiController.getInstance().track(new ItemStatEvent(getActivity(), TrackEvent.event14701)
                            .setSvar1Value("参加活动"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFFFFFFFF);
                    ds.setUnderlineText(false);
                }
            }, text.length() - entity.join_activity_title.length(), text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            joinActivityView.setText(text);
        } else {
            joinActivityView.setVisibility(View.GONE);
        }
    }

    /**
     * Owner page only. The boolean result decides whether the balance entry shows, and it is also
     * passed as the force flag to the balance poll.
     */
    private void subscribeSchoolRank() {
        if (presenter != null && presenter.isSelfPage()) {
            if (schoolRankSubscription != null) {
                schoolRankSubscription.unsubscribe();
            }
            schoolRankSubscription = SpreadSchoolProtocol
                    .shouldShowSpread(UserSession.getUserId(),
                            entity != null ? entity.school : "")
                    .onErrorReturn(new Func1<Throwable, Boolean>() {
                        @Override
                        public Boolean call(Throwable throwable) {
                            return false;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean show) {
                            // Polling starts whether the result is true or false. With false, the
                            // poll shows the entry only if the server reports a positive balance.
                            startBalancePolling(show);
                            // Reads the old visibility before the next line changes it, so the
                            // report fires only on a hidden-to-visible transition.
                            if (show && balanceView.getVisibility() != View.VISIBLE) {
                                //balanceView第一次从不显示变显示的时候，上报
                                BiController.getInstance().dispatch(TrackEvent.event14014);
                            }
                            balanceView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }

    /**
     * Cancels any earlier poll. interval with an initial delay of 0 requests the balance at once
     * and then every ten minutes. Ticks come off RxJava's default computation scheduler, and
     * observeOn moves them to the main thread before the view is touched. Nothing starts while
     * entity is null.
     */
    private void startBalancePolling(final boolean force) {
        if (balanceSubscription != null) {
            balanceSubscription.unsubscribe();
        }
        if (entity != null) {
            balanceSubscription = Observable.interval(0L, 10L, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            requestBalance(force);
                        }
                    });
        }
    }

    /**
     * Parses the raw JSON itself. A status other than 1 hides the entry unless force is set. A
     * missing balance reads as -1. For example, force false with balance 0 hides the entry, and
     * force true with no balance clamps to 0 and shows 0.
     */
    private void requestBalance(final boolean force) {
        MeInfoRequest protocol = new MeInfoRequest(FxApplication.appContext);
        protocol.requestMeInfo(new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String resultData) {
                try {
                    JSONObject object = new JSONObject(resultData);
                    int status = object.optInt("status");
                    if (status == 1 || force) {
                        JSONObject data = object.optJSONObject("data");
                        int balance = data.optInt("balance", -1);
                        // On success, the amount goes into balanceView's tag and is broadcast as a
                        // Balance event for other subscribers.
                        if (balance > 0 || force) {// 获取到金额，或者要求强制显示
                            balance = Math.max(0, balance);// 金额兜底为0
                            if (balanceView.getVisibility() != View.VISIBLE) {
                                //balanceView第一次从不显示变显示的时候，上报
                                balanceView.setVisibility(View.VISIBLE);
                                BiController.getInstance().dispatch(TrackEvent.event14014);
                            }
                            balanceView.setTag(balance);
                            EventBus.getDefault().post(new Balance(balance));
                        } else {// 金额不大于0，且非强制显示时，隐藏
                            balanceView.setVisibility(View.GONE);
                        }
                    } else {
                        balanceView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // 解析失败时忽略
                }
            }

            @Override
            public void onNetworkError() {
                DebugLog.errorTag("SVMineHeaderDelegate", "request account balance failed for network error");
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                DebugLog.errorTag("SVMineHeaderDelegate", "request account balance failed code:" + errCode + " message:" + msg);
            }
        });
    }

    @Override
    public void showError(int errorNo, String errorMsg) {
        TraceLog.error("SVMineHeaderDelegate", "errorMessage=" + errorMsg);
    }

    /**
     * Resets the text views to logged-out placeholders and hides the edit entry and school fields.
     * The null checks allow a call before attachView. Cached entity data, subscriptions and the
     * other views are left untouched.
     */
    public void clearHeader() {
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
        }
        if (nickNameView != null) {
            nickNameView.setText("未登录");
        }
        if (signView != null) {
            signView.setText("这个人很懒，什么都没留下");
        }
        if (likesView != null) {
            likesView.setText("0点赞");
        }
        if (followsView != null) {
            followsView.setText("0关注");
        }
        if (fansView != null) {
            fansView.setText("0粉丝");
        }
        if (editView != null) {
            editView.setVisibility(View.GONE);
        }
        if (schoolRow != null) {
            schoolRow.setVisibility(View.GONE);
        }
        if (gradeView != null) {
            gradeView.setVisibility(View.GONE);
        }
        if (collegeView != null) {
            collegeView.setVisibility(View.GONE);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread because of the method name. It acts only
     * on the owner page, for a logged-in session, and for event type 2. It refreshes the nickname,
     * the gender icon at the nickname's end and the avatar.
     */
    public void onEventMainThread(UserInfoEvent event) {
        if (presenter != null && presenter.isSelfPage() && UserSession.getKugouId() > 0) {
            if (event != null && event.type == 2) {
                UserInfo userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                    nickName = userInfo.getNickName();
                    nickNameView.setText(userInfo.getNickName());
                    if (userInfo.getSex() == 0) {
                        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.a_2, 0);
                    } else if (UserSession.getSex() == 1) {
                        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.a__, 0);
                    } else {
                        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, 0, 0);
                    }
                    String imgUrl;
                    if (presenter.isSelfPage()) {
                        imgUrl = UserSession.getUserLogo();
                    } else {
                        imgUrl = userInfo.getUserLogo();
                    }
                    // The avatar is shown directly, and the same URL is also fetched as a bitmap
                    // so avatarLoadCallback can build the blurred background from it.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        SdkFacade.getImageLoader().displayImage(CdnUrl.resolveUrl(imgUrl), avatarView, 0);
                        BitmapFetcher.getInstance().fetch(imgUrl, avatarLoadCallback);
                    }
                }
            }
        }
    }

    @Override
    public void attachView(View content) {
        super.attachView(content);

        avatarView = (ImageView) content.findViewById(R.id.ay7);
        genderView = (ImageView) content
                .findViewById(R.id.ay_);
        girlChampionView = (ImageView) content.findViewById(R.id.ayb);
        boyChampionView = (ImageView) content.findViewById(R.id.ayc);
        masterView = (ImageView) content.findViewById(R.id.aya);
        nickNameView = (TextView) content.findViewById(R.id.ay9);
        signView = (TextView) content.findViewById(R.id.axt);
        appearanceView = (TextView) content.findViewById(R.id.ayj);
        characterView = (TextView) content.findViewById(R.id.ayr);
        interestView = (TextView) content.findViewById(R.id.ays);
        sportView = (TextView) content.findViewById(R.id.ayt);
        followView = (TextView) content.findViewById(R.id.axq);
        followButton = content.findViewById(R.id.ayz);
        followButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        appearanceView.setOnClickListener(this);
        shareView = content.findViewById(R.id.ayy);
        guestPanel = content.findViewById(R.id.ayx);
        authView = (TextView) content.findViewById(R.id.aye);
        authView.setOnClickListener(this);
        infoLayout = content.findViewById(R.id.ayd);
        editView = (TextView) content.findViewById(R.id.ayk);
        schoolView = (TextView) content.findViewById(R.id.ayg);
        schoolRow = content.findViewById(R.id.ayf);
        gradeView = (TextView) content.findViewById(R.id.ayh);
        collegeView = (TextView) content.findViewById(R.id.ayi);
        likesView = (TextView) content.findViewById(R.id.ayq);
        followsView = (TextView) content.findViewById(R.id.aym);
        fansView = (TextView) content.findViewById(R.id.ayo);
        balanceView = content.findViewById(R.id.xy);
        createActivityView = (TextView) content.findViewById(R.id.ayu);
        // Without a movement method, the ClickableSpans set in updateActivities would not receive
        // taps.
        createActivityView.setMovementMethod(ClickMovementMethods.getInstance());
        joinActivityView = (TextView) content.findViewById(R.id.ayv);
        joinActivityView.setMovementMethod(ClickMovementMethods.getInstance());
        // 根据主客态动态设置右边距
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams();
        // The right margin is 100 dp on the owner page and 15 dp otherwise. The presenter must
        // already be set here, or the 15 dp visitor margin is used.
        if (presenter != null && presenter.isSelfPage()) {
            params.rightMargin = AndroidUtils.dpToPx(FxApplication.appContext, 100.0F);
        } else {
            params.rightMargin = AndroidUtils.dpToPx(FxApplication.appContext, 15.0F);
        }
        infoLayout.setLayoutParams(params);

        // These are the tappable rows around the counts. Their ids route to the list cases in
        // onClick.
        content.findViewById(R.id.ayp).setOnClickListener(this);
        content.findViewById(R.id.ayl).setOnClickListener(this);
        content.findViewById(R.id.ayn).setOnClickListener(this);

        editView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        girlChampionView.setOnClickListener(this);
        boyChampionView.setOnClickListener(this);
        schoolRow.setOnClickListener(this);
    }

    /**
     * A logged-out owner's header has no data, so the listener gets null to let it show its own
     * empty state.
     */
    private void notifyHeaderUpdate(boolean update) {
        if (UserSession.getKugouId() <= 0 && presenter.isSelfPage()
                && updateListener != null) {
            updateListener.onHomeLoaded(null);
        }
    }

    /**
     * Does nothing once the activity is finishing. On the owner page there is no follow button, so
     * the method only forwards the logged-out notification.
     */
    public void setFocusState(boolean focusState) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (presenter != null && presenter.isSelfPage()) {
            notifyHeaderUpdate(false);
        } else {
            // On a visitor's page, the label and its leading icon switch between "已关注" and "关注".
            if (focusState) {
                followView.setText("已关注");
                followView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.s7, 0, 0, 0);
            } else {
                followView.setText("关注");
                followView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.s6, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the preview dialog before teardown so it is not left attached to a dying
        // window. The presenter is cleared only after super.onDestroy has run.
        dismissLogoPreview();
        if (schoolRankSubscription != null) {
            schoolRankSubscription.unsubscribe();
        }
        if (balanceSubscription != null) {
            balanceSubscription.unsubscribe();
        }
        super.onDestroy();
        presenter = null;
    }

    @Override
    public void onClick(View v) {
        // Any tap on a logged-out owner's header opens the login page instead of its normal
        // action.
        if (presenter.isSelfPage() && UserSession.getKugouId() <= 0) {
            AppNavigator.openLoginPage(getContext());
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.ay7:// 跳转到用户信息更新
                // With no break, an owner's avatar tap falls through into the edit case below. A
                // visitor's avatar tap does nothing.
                if (presenter == null || !presenter.isSelfPage()) {
                    return;
                }
            case R.id.ayk:// 跳转用户信息编辑
                // The fast-double-click guard keeps a quick repeat tap from opening the editor
                // twice.
                if (!ClickUtils.isFastDoubleClick() && presenter.isSelfPage() && entity != null) {
                    AppNavigator.openUserInfoUpdate(getContext(), entity);
                    BiController.getInstance().track(new ItemStatEvent(getActivity(),
                            TrackEvent.event13543));
                }
                break;
            case R.id.aye:// 跳转到认证中心
                if (!ClickUtils.isFastDoubleClick() && presenter != null && presenter.isSelfPage()) {
                    AppNavigator.openStudentAuthWeb(getContext());
                    BiController.getInstance().track(TrackEvent.event13575);
                }
                break;
            case R.id.ayf:// 进入校园广场
                // Opens the campus video screen for the loaded school. The row is only visible
                // once onHomeLoaded has filled entity with a school.
                CollegeVideoActivity.launch(getActivity(), entity.school, new Bundle());
                break;
            case R.id.ayl:// 跳转到关注列表
                // Both list cases rely on openListFragment, which opens nothing when the
                // presenter's args lack a positive KEY_KG_ID.
                if (!ClickUtils.isFastDoubleClick()) {
                    openListFragment(SVMineFocusListFragment.class, "关注");
                    BiController.getInstance().track(new ItemStatEvent(getActivity(),
                            TrackEvent.event13568).setSvar1Value(
                            presenter.isSelfPage() ? "主态" : "客态"));
                }
                break;
            case R.id.ayn:// 跳转到粉丝列表
                if (!ClickUtils.isFastDoubleClick()) {
                    openListFragment(SVMineFasListFragment.class, "粉丝");
                    BiController.getInstance().track(new ItemStatEvent(getActivity(),
                            TrackEvent.event13569).setSvar1Value(
                            presenter.isSelfPage() ? "主态" : "客态"));
                }
                break;
            case R.id.axo:// 头像放大
                showLogoPreview(presenter.getHomeEntity() != null ? presenter.getHomeEntity().img : "");
                BiController.getInstance().track(new ItemStatEvent(getActivity(),
                        TrackEvent.event13555).setSvar1Value(
                        presenter.isSelfPage() ? "主态" : "客态"));
                break;
            case R.id.ayz: {// 关注 or 取消关注
                // Reads the presenter's copy of the entity, whose focus_status the FocusEvent
                // handler keeps current.
                SVMineHomeEntity entity = presenter.getHomeEntity();
                if (entity != null && !ClickUtils.isFastDoubleClick()) {
                    if (!UserSession.isLoggedIn()) {
                        //未登录跳转到登录页
                        AppNavigator.openLoginPage(getContext());
                        return;
                    }
                    final long userId = entity.user_id;
                    // 未关注，关注后，变成已关注
                    if (entity.focus_status != 1) {
                        //去关注
                        if (!presenter.isSelfPage()) {
                            BiController.getInstance().track(new ItemStatEvent(getActivity(),
                                    TrackEvent.event13566).setSvar1Value("关注"));
                        }
                        FollowHelper.follow(getActivity(), userId, true);
                    } else {//取消关注
                        // The unfollow request is sent only after the user confirms, and
                        // cancelling just closes the dialog.
                        DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗",
                                "确认", "取消", new DialogUtils.DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialogInterface) {
                                        BiController.getInstance().track(new ItemStatEvent(getActivity(),
                                                TrackEvent.event13566).setSvar1Value("取消关注"));
                                        dialogInterface.dismiss();
                                        FollowHelper.unfollow(getActivity(), userId, true);
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    }
                }
                break;
            }
            case R.id.ayy:// 私信
                BiController.getInstance().track(new ItemStatEvent(getActivity(),
                        TrackEvent.event13816));
                // Builds the chat partner from the loaded entity and opens a conversation with
                // that user.
                AppNavigator.openChat(getContext(),
                        ImManager.createSimpleUser(entity));
                BiController.getInstance().track(new ItemStatEvent(getActivity(),
                        TrackEvent.event13567));
                break;
            case R.id.ayb:
                // The girl badge passes 0 and the boy badge passes 1, matching the gender codes
                // showChampionDialog checks.
                showChampionDialog(0);
                break;
            case R.id.ayc:
                showChampionDialog(1);
                break;
        }
    }

    /**
     * Builds a dialog listing champion counts for one gender. For gender 1, school S, week 2,
     * month 0 and year 1, the text is "获得S校草榜周冠军2次，全国总冠军1次" and oneCount is 2. Any value other
     * than 1 takes the other gender's title, counts and background.
     */
    private void showChampionDialog(int gender) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.a2, null);

        TextView content = (TextView) view.findViewById(R.id.fn);
        TextView nickname = (TextView) view.findViewById(R.id.fm);

        ImageView bg = (ImageView) view.findViewById(R.id.fl);
        if (gender == 1) {
            bg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.qh));
        } else {
            bg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.qi));
        }
        nickname.setText(entity.nick_name);
        String school = entity.school;
        String boy = gender == 1?"校草":"";
        String girl = gender == 1?"": "校花";
        int week = gender == 1? entity.boy_week_champion:entity.girl_week_champion,
                month = gender == 1? entity.boy_month_champion:entity.girl_month_champion,
                year = gender == 1? entity.boy_year_champion:entity.girl_year_champion;
        SpannableString spannableString = null;
        String text = "获得" + school+boy+girl+"榜";
        int oneCount = 0;

        if (week > 0) {
            oneCount++;
            text += "周冠军" + week + "次";
        }
        if (month > 0) {
            oneCount++;
            // A comma goes in only when an earlier part was written, so the parts never start with
            // or double a separator.
            text += (week > 0) ? "，" : "";
            text += "月冠军" + month + "次";
        }
        if (year > 0) {
            oneCount++;
            text += (week > 0 || month > 0) ? "，" : "";
            text += "全国总冠军" + year + "次";
        }
        if (oneCount > 0) {
            spannableString = new SpannableString(text);

            int nowIndex = 0;
            // Each pass colours the run from just after "军" through the next "次", such as "2次". It
            // then moves nowIndex past that "次" so the next pass finds the following part.
            for (int i = 0; i < oneCount; i++) {
                int perStart = text.indexOf("军", nowIndex);
                int perEnd = text.indexOf("次", nowIndex);
                spannableString.setSpan(new ForegroundColorSpan(
                                Color.parseColor("#ffaa00")),
                        perStart + 1, perEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nowIndex = perEnd + 1;
            }
        }
        // With no positive counts, the dialog shows an empty body.
        if (spannableString != null) {
            content.setText(spannableString);
        } else {
            content.setText("");
        }

        // Both buttons only dismiss the dialog, and show() is called on the dialog returned by the
        // helper.
        DialogUtils.showViewButtonsDialog(getContext(), view, R.id.fo, 0, new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * 点击关注、粉丝，打开关注、粉丝列表
     */
    private void openListFragment(Class targetFrag, String title) {
        // Forwards the presenter's own arguments to the list screen. It does nothing when there is
        // no presenter, no bundle or no positive KEY_KG_ID.
        if (presenter != null) {
            Bundle outBundle = presenter.getArgs();
            if (outBundle != null && outBundle.getLong("KEY_KG_ID") > 0) {
                SVFragContainerActivity.startFragContainerWithTitle(getActivity(),
                        targetFrag, title, outBundle);
            }
        }
    }

    public void onEventMainThread(FocusEvent myFocusEvent) {
        // Only an event for the user on this page counts. Any status other than 1 is stored as 0
        // (not followed), and the button is then redrawn.
        if (myFocusEvent != null) {
            SVMineHomeEntity entity = presenter.getHomeEntity();
            if (entity != null && entity.user_id == myFocusEvent.userId) {
                entity.focus_status = myFocusEvent.status == 1 ? 1 : 0;
                setFocusState(myFocusEvent.status == 1);
            }
        }
    }

    //收到对应的用户事件后刷新主页
    public void onEventMainThread(UserEvent event) {
        // Type 25 on the owner page asks the presenter to reload the home data.
        if (event != null && event.type == 25 && presenter.isSelfPage()) {
            presenter.loadHome();
        }
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Builds the dialog once, sized to the full screen and closed by a tap anywhere on its
     * content. The image is made square at the screen width, for example 1080 by 1080 on a
     * 1080-pixel-wide screen.
     */
    private void showLogoPreview(String url) {
        if (logoDialog == null) {
            final int width = AndroidUtils.getScreenWidth(getActivity());
            final int height = AndroidUtils.getScreenHeight(getActivity());
            logoDialog = new Dialog(getActivity(), R.style.cz);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.f5, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLogoPreview();
                }
            });
            logoImage = (SVFrescoImageView) v.findViewById(R.id.da);
            logoImage.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = logoImage.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    logoImage.setLayoutParams(params);
                }
            });
            logoDialog.setContentView(v);
            logoDialog.getWindow().setLayout(width, height);
        }
        // An already visible preview is not reloaded. An empty URL or the system default avatar
        // path shows the placeholder, and any other URL is switched to its larger size.
        if (!logoDialog.isShowing()) {
            if (!TextUtils.isEmpty(url) && !url.contains("/fxusercmdavata/system.gif")) {
                DraweeLoader.of(logoImage).setUrl(url.replace("/165/", "/400/"))
                        .setPlaceholder(R.drawable.a8x).load();
            } else {
                logoImage.setImageResource(R.drawable.a8x);
            }
            logoDialog.show();
        }
    }

    private void dismissLogoPreview() {
        // Safe to call before the dialog exists or while it is hidden.
        if (logoDialog != null && logoDialog.isShowing()) {
            logoDialog.dismiss();
        }
    }

    /**
     * Only a successful load acts, and only when the bitmap has not been recycled. Failures and
     * cancels are ignored.
     */
    BitmapFetcher.Callback<Bitmap> avatarLoadCallback = new BitmapFetcher.Callback<Bitmap>() {
        @Override
        public void onFailure(Uri uri, Throwable throwable) {

        }

        @Override
        public void onSuccess(Uri uri, Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                applyBlurBackground(bitmap);
            }
        }

        @Override
        public void onCancel(Uri uri) {

        }
    };

    /**
     * Blurs the avatar and darkens it on an io thread. The overlay colour #B3000000 is black at
     * alpha 0xB3, which is 179 of 255 or about 70 percent. The map returns null when the bitmap is
     * unusable or the blur fails.
     */
    public void applyBlurBackground(final Bitmap bitmap) {
        Observable.just("")
                .map(new Func1<String, Drawable>() {
                    @Override
                    public Drawable call(String url) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap blurBit = BlurUtils.blur(activity, bitmap, 200);
                            if (blurBit != null && !blurBit.isRecycled()) {
                                // 添加黑色透明度为70%的蒙板
                                Bitmap coverBitpma = createColorOverlay(blurBit,
                                        Color.parseColor("#B3000000"));
                                return new BitmapDrawable(coverBitpma);
                            }
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Drawable>() {
                    @Override
                    public void call(Drawable drawable) {
                    }
                });
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size, then paints the colour over
     * it with drawColor's default source-over blending. The input bitmap is only read. Detaching
     * the canvas at the end leaves the result owned solely by the caller.
     */
    public Bitmap createColorOverlay(Bitmap bitmap, int color) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        Bitmap overlay = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(overlay);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        canvas.drawColor(color);
        canvas.setBitmap(null);
        return overlay;
    }
}
