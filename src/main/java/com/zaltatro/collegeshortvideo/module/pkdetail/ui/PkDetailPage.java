/*
 * Drives the PK activity detail screen. It shows the PK held in the shared PkItemState as a
 * banner, titles, rules, a school label and a join button, and runs a fragment pager under a swipe
 * tab bar inside a sticky scrolling layout. onViewEvent looks up and wires the views and must run
 * before the other view methods, while the constructor already registers on EventBus, so
 * unregisterEvents has to be called later. Tab taps, page changes, scroll fraction and header
 * height leave as numbered events through the facade. A tap on the join button checks throttling,
 * login, school and the PK's time window before opening an overlay with record and publish
 * choices.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.PresenterWrapper;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.pkdetail.state.PkItemState;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.IsApplyRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.widget.RulerTextView;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.rank.ui.RankRulesDialog;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolRecordCache;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.widget.AudioStickyNavLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class PkDetailPage extends PresenterWrapper implements View.OnClickListener, PkDetailContract.PkDetailView {

    /**
     * Host facade that supplies the activity, the shared PK state and the event channel; every
     * event this page sends goes through it.
     */
    private Facade facade;

    /**
     * Shared PK state; its entity is read afresh on each bind and click and may be null until the
     * host stores a PK, so the readers here check for null.
     */
    private PkItemState dataService;

    /**
     * Tab entries for the pager; the adapter makes one fragment per entry, in this order, and the
     * list is fixed at construction.
     */
    private List<FragClassifyEntity> classifies;

    private PkDetailPagerAdapter pagerAdapter;

    private View headerView;

    private TextView titleText;

    private View invitePanel;

    private View hiddenView;

    private TextView schoolText;

    private View schoolSelectView;

    private DkLoadingView loadingView;

    private View closeButton;

    private View shareButton;

    private TextView activityNameText;

    private ImageView bannerImage;

    private View joinButton;

    private TextView statusText;

    private RulerTextView rulesText;

    private View overlayPanel;

    private View inviteOverlay;

    private View dimView;

    private View recordButton;

    private View publishButton;

    /**
     * Slide-in for the dim layer; like the two fades below it keeps its end state through
     * fillAfter.
     */
    private Animation slideInAnim;

    private FrameLayout bannerContainer;

    ImageView emptyIcon;

    TextView emptyText;

    private SwipeTabView tabView;

    private ViewPager viewPager;
    private AudioStickyNavLayout stickyNavLayout;//粘性

    private RankRulesDialog ruleDialog;

    private Animation fadeInAnim, fadeOutAnim;

    /**
     * School filter shown in the label; null or empty shows the all-works label. It is set from
     * the PK on each bind and from type 8 user events.
     */
    private String schoolName;

    /**
     * Share dialog for this PK, created in onViewEvent and refilled with the activity id, school,
     * title and description on each bind.
     */
    private ShareController shareInfo;

    /**
     * Needs the facade's activity to be a FragmentActivity for the cast below and the PkItemState
     * service to be provided already; it registers on EventBus at once, so unregisterEvents must
     * be called later to end delivery.
     */
    public PkDetailPage(Facade facade, Presenter presenter) {
        super(presenter);
        this.facade = facade;
        this.dataService = facade.getService(PkItemState.class);
        this.classifies = HomeTabFactory.pkDetailClassifies();
        this.pagerAdapter = new PkDetailPagerAdapter(((FragmentActivity) facade.getActivity()).getSupportFragmentManager());
        this.ruleDialog = new RankRulesDialog(facade.getActivity());
        EventBus.getDefault().register(this);
    }

    /**
     * Stops EventBus delivery to the two onEventMainThread handlers; the bus keeps a reference to
     * this page until this runs.
     */
    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds and wires every view; setTabPosition, setOverlayAlpha, bindActivity and onClick use
     * the fields set here. It also sizes the pager, builds the share controller and measures
     * banner and tabs for the header-height event.
     */
    @Override
    public void onViewEvent(View container) {
        container.findViewById(R.id.adp).setOnClickListener(this);
        loadingView = (DkLoadingView) container.findViewById(R.id.b0w);
        schoolSelectView = container.findViewById(R.id.b0s);
        schoolText = (TextView) container.findViewById(R.id.b0t);
        headerView = container.findViewById(R.id.b0u);
        headerView.findViewById(R.id.adn).setBackgroundColor(container.getContext().getResources().getColor(R.color.s7));
        // Header starts visible but fully transparent so setOverlayAlpha can fade it in.
        headerView.setAlpha(0);
        headerView.setVisibility(View.VISIBLE);
        titleText = (TextView) headerView.findViewById(R.id.adq);
        invitePanel = headerView.findViewById(R.id.ads);
        invitePanel.setVisibility(View.VISIBLE);
        invitePanel.setOnClickListener(this);
        schoolSelectView.setOnClickListener(this);
        hiddenView = headerView.findViewById(R.id.adr);
        hiddenView.setVisibility(View.GONE);
        StatusBarUtils.setStatusBarPadding(facade.getActivity(), headerView.findViewById(R.id.ado));
        container.findViewById(R.id.avs).setVisibility(View.GONE);
        closeButton = container.findViewById(R.id.ly);
        closeButton.setOnClickListener(this);
        shareButton = container.findViewById(R.id.avt);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
        activityNameText = (TextView) container.findViewById(R.id.avr);
        StatusBarUtils.setStatusBarPadding(facade.getActivity(), container.findViewById(R.id.avq));
        bannerContainer = (FrameLayout) container.findViewById(R.id.b0n);
        bannerImage = (ImageView) container.findViewById(R.id.b0o);
        // Placeholder background that stays until bindActivity loads the banner image over it with
        // Glide.
        bannerImage.setBackground(BgIconDrawable.createWithColor("#181928", R.drawable.sf, 1f));
        joinButton = container.findViewById(R.id.b0p);
        statusText = (TextView) container.findViewById(R.id.b0q);
        joinButton.setOnClickListener(this);
        rulesText = (RulerTextView) container.findViewById(R.id.b0r);
        rulesText.setMoreTextColor(Color.parseColor("#00D2E6"));
        rulesText.setOnClickListener(this);
        inviteOverlay = container.findViewById(R.id.s_);
        overlayPanel = container.findViewById(R.id.b0v);
        recordButton = container.findViewById(R.id.sc);
        recordButton.setVisibility(View.VISIBLE);
        emptyIcon = (ImageView) container.findViewById(R.id.sd);
        emptyIcon.setImageResource(R.drawable.aan);
        emptyText = (TextView) container.findViewById(R.id.se);
        emptyText.setText("我发布的作品");
        publishButton = container.findViewById(R.id.sg);
        dimView = container.findViewById(R.id.gf);
        inviteOverlay.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        dimView.setOnClickListener(this);
        slideInAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.j);
        slideInAnim.setFillAfter(true);
        fadeInAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.x);
        fadeInAnim.setFillAfter(true);
        fadeOutAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.y);
        fadeOutAnim.setFillAfter(true);
        tabView = (SwipeTabView) container.findViewById(R.id.aj);
        tabView.setBottomLineColor(facade.getActivity().getResources().getColor(R.color.si));
        tabView.setTitleColor(R.drawable.ab);
        tabView.setTitleSize(13);
        // Tab positions are sent out as page positions, so these titles line up with the classify
        // entries by index.
        tabView.setTabArrays(R.string.acv, R.string.acu);
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Snaps the indicator to the tapped tab with zero offset, then sends event 2 with
                // the position; the pager itself is not moved here.
                tabView.onPageScrolled(position, 0f, 0);
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                facade.dispatchEvent(2, bundle);
            }
        });
        //粘性布局
        stickyNavLayout = (AudioStickyNavLayout) container.findViewById(R.id.b0m);
        stickyNavLayout.setScrollListener(new AudioStickyNavLayout.ScrollListener() {
            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScrollDistance(int dis) {
            }

            @Override
            public void onScrollChanged(int x, int y) {
                Bundle bundle = new Bundle();
                // Scroll fraction of the sticky top area: y 150 with a top height of 300 sends 0.5
                // as event 1.
                bundle.putFloat("extra_key_float", y / (float) stickyNavLayout.getTopViewHeight());
                facade.dispatchEvent(1, bundle);
            }
        });
        viewPager = (ViewPager) container.findViewById(R.id.am);
        // Keeps one page on each side alive, so moving to a neighbouring tab does not rebuild its
        // fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", position);
                facade.dispatchEvent(2, bundle);
                Bundle shareInfo = new Bundle();
                if (position == 1) {
                    BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13478));
                    shareInfo.putBoolean("extra_key_boolean", false);
                } else {
                    BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13479));
                    shareInfo.putBoolean("extra_key_boolean", true);
                }
                facade.getFacadeHost().dispatchEvent(11, shareInfo);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });  //动态赋值高度
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Pager fills the screen below header and tab bar: a 2000 px screen with a 150 px header
        // and 100 px tabs gives 1750 px.
        layoutParams.height = AndroidUtils.getRealScreenHeight(facade.getActivity()) - headerView.getLayoutParams().height - tabView.getLayoutParams().height;
        viewPager.setLayoutParams(layoutParams);
        shareInfo = new ShareController(facade.getActivity(), 7);
        // 2^30-1 is the largest size a MeasureSpec's size bits hold; with AT_MOST the banner and
        // tabs measure to their own wanted size now, before layout.
        final int w = View.MeasureSpec.makeMeasureSpec(((1 << 30) - 1), View.MeasureSpec.AT_MOST);
        final int h = View.MeasureSpec.makeMeasureSpec(((1 << 30) - 1), View.MeasureSpec.AT_MOST);
        bannerImage.measure(w, h);
        tabView.measure(w, h);
        //刷新高度
        final View headRootView = container.findViewById(R.id.b0m);
        // Sends event 5 with banner plus tab height on every global layout and removes itself only
        // once that sum is positive, so a pass that still measures 0 is retried on the next
        // layout.
        headRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewHeight = bannerImage.getMeasuredHeight() + tabView.getMeasuredHeight();
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", viewHeight);
                facade.dispatchEvent(5, bundle);
                if (viewHeight > 0) {
                    headRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Any non-null EventMessage rebinds the PK from the state, whatever it carries.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage != null) {
            bindActivity();
        }
    }

    /**
     * Type 8 user events carry a school name that replaces the filter and refreshes the label;
     * other types are ignored.
     */
    public void onEventMainThread(UserEvent userEvent) {
        if (userEvent.eventType == 8) {
            schoolName = userEvent.content;
            updateSchoolName();
        }
    }

    /**
     * Null and empty school names both fall back to the all-works label.
     */
    private void updateSchoolName() {
        schoolText.setText(TextUtils.isEmpty(schoolName) ? SelectSchoolFragment.allWorksLabel : schoolName);
    }

    @Override
    public void setCurrentPage(int position) {
        // Guards calls made before onViewEvent has created the pager; setTabPosition has no such
        // guard.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void setTabPosition(int offset) {
        // Selects the tab and snaps its indicator with zero offset, as a tap does.
        tabView.setCurrentItem(offset);
        tabView.onPageScrolled(offset, 0f, 0);
    }

    @Override
    public void setOverlayAlpha(float alpha) {
        headerView.setVisibility(View.VISIBLE);
        // Header stays invisible until alpha passes 0.68, then rises on a squared curve: 0.84
        // gives (3.125*0.16)^2 = 0.25, and 1.0 gives 1.0.
        double x = Math.max(0.0, 3.125 * (alpha - 0.68));
        headerView.setAlpha((float) Math.pow(x, 2));
    }

    /**
     * Refills the head from the current PK and does nothing when the state has none; it runs from
     * onPageShown and on every EventMessage, so it may run many times.
     */
    @Override
    public void bindActivity() {
        PKItemEntity pkItem = dataService.getEntity();
        if (pkItem == null) {
            return;
        }
        // Each bind replaces any school picked through a UserEvent with the PK's own school.
        schoolName = pkItem.school;
        shareInfo.setActivityId(Integer.toString(pkItem.getActivity_id()));
        shareInfo.setCollegeName(schoolName);
        shareInfo.setTitle(pkItem.getActivity_name());
        shareInfo.setDescription(pkItem.getActivity_name() + "火热进行中，快给小伙伴打call，校园达人，由你定义！");
        // Rules text is hidden when the PK has none.
        rulesText.setVisibility(TextUtils.isEmpty(pkItem.getActivity_rules()) ? View.GONE : View.VISIBLE);
        titleText.setText(pkItem.getActivity_name());
        activityNameText.setText(pkItem.getActivity_name());
        rulesText.setText(pkItem.getActivity_rules());
        updateSchoolName();
        // Status is set only when a start time exists; without one the join button keeps its
        // earlier state and listener.
        if (!TextUtils.isEmpty(pkItem.getStart_time())) {
            // 没有开始
            if (DateUtils.parseDateTime(pkItem.getStart_time()) > System.currentTimeMillis()) {
                // Not started and ended both select the button and remove its listener, so taps on
                // it do nothing.
                joinButton.setSelected(true);
                joinButton.setOnClickListener(null);
                statusText.setText("比赛未开始");
                statusText.setCompoundDrawables(null, null, null, null);
            } else if (DateUtils.parseDateTime(pkItem.getEnd_time()) < System.currentTimeMillis()){ // 比赛结束
                joinButton.setSelected(true);
                statusText.setText("比赛已结束");
                joinButton.setOnClickListener(null);
                statusText.setCompoundDrawables(null, null, null, null);
            } else {
                // Running window: the button is active again and gets this page back as listener,
                // undoing an earlier not-started or ended bind.
                joinButton.setSelected(false);
                statusText.setText("立即参与");
                joinButton.setOnClickListener(this);
                Drawable drawable = joinButton.getContext().getResources().getDrawable(R.drawable.ac8);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                statusText.setCompoundDrawables(drawable, null, null, null);
            }
        }
        // With no school on the PK the button is shown and the host activity is asked to reload
        // its school list.
        if (TextUtils.isEmpty(pkItem.school)) {
            joinButton.setVisibility(View.VISIBLE);
            notifyHostActivity();
        } else {
            // A PK tied to one school replaces the label set by updateSchoolName above with fixed
            // text, drops its drawable and disables the school picker.
            schoolText.setText("全部作品");
            schoolText.setCompoundDrawables(null, null, null, null);
            schoolSelectView.setOnClickListener(null);
            // 判断是否登录
            if (!UserSession.isLoggedIn()) {
                joinButton.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(UserSession.getSchool())) {
                    joinButton.setVisibility(View.VISIBLE);
                } else {
                    // 根据学校是否相同，显示参赛按钮
                    if (pkItem.school.equals(UserSession.getSchool())) {
                        joinButton.setVisibility(View.VISIBLE);
                    } else {
                        // Only a logged-in user whose school differs from the PK's loses the join
                        // button.
                        joinButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        String imgUrl = pkItem.getActivity_img();
        // An empty URL leaves the placeholder background in place.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(bannerImage.getContext()).load(imgUrl).into(bannerImage);
        }
        // Event 13 is sent on every bind while the state reports isFromMsgCenter.
        if (dataService.isFromMsgCenter()) {
            facade.dispatchEvent(13, new Bundle());
        }
    }

    /**
     * Acts only when the host is a PKDetailActivity; a null facade or another host is skipped.
     */
    private void notifyHostActivity() {
        if (facade == null || !(facade.getActivity() instanceof PKDetailActivity)) {
            return;
        }
        ((PKDetailActivity) facade.getActivity()).refreshSchools(false);
    }

    /**
     * Event 4: the host has put the PK into the state, so the head shows it.
     */
    @Override
    public void onPageShown() {
        bindActivity();
    }

    /**
     * Only hides the panel; showOverlay restarts its animations each time it opens.
     */
    private void hideOverlay() {
        overlayPanel.setVisibility(View.GONE);
    }

    /**
     * Checks run in order and the first match wins: tap throttle, login, school name, missing PK,
     * not started, ended, then activity id 10 asks the server first; any other PK opens the
     * overlay directly.
     */
    private void joinPk() {
        if (!ClickDelayHelper.allowClick()) {// 限制连续点击
            return;
        }
        if (!UserSession.isLoggedIn()) {
            hideOverlay();
            // A logged-out user gets the overlay hidden and the student auth dialog, passed 5697.
            AppNavigator.showStudentAuthDialog(facade.getActivity(), 5697);
            return;
        } else if (TextUtils.isEmpty(UserSession.getCurrentUser().getSchoolName())) {
            showSchoolDialog();
        } else if (dataService.getEntity() == null) {
            return;
        } else if (DateUtils.parseDateTime(dataService.getEntity().getStart_time()) > System.currentTimeMillis()) {
            ToastUtils.makeToast(facade.getActivity(), "比赛未开始", 0);
        } else if (DateUtils.parseDateTime(dataService.getEntity().getEnd_time()) < System.currentTimeMillis()){
            ToastUtils.makeToast(facade.getActivity(), "比赛已结束", 0);
        } else if (dataService.getEntity().getActivity_id() == 10) {
            // Every callback below hides this spinner before anything else.
            loadingView.showLoading();
            IsApplyRequest request = new IsApplyRequest(facade.getActivity());
            request.requestIsApply(new HttpProtocol.RawStringCallback() {
                @Override
                public void onSuccess(String data) {
                    loadingView.hideLoading();
                    try {
                        // Stores the server's jump URL, apply flag and alert text in UserSession,
                        // then opens the overlay; a JSON parse failure only logs and leaves the
                        // overlay closed.
                        JSONObject jsonObject = new JSONObject(data).optJSONObject("data");
                        UserSession.setH5MatchUrl(jsonObject.optString("jump_url"));
                        UserSession.setFromH5Match(jsonObject.optBoolean("is_apply"));
                        UserSession.setMatchAlert(jsonObject.optString("alert"));
                        if (UserSession.isFromH5Match()) {
                            showOverlay();
                        } else {
                            showOverlay();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNetworkError() {
                    loadingView.hideLoading();
                    showOverlay();
                }

                @Override
                public void onFail(Integer status, String errorMsg) {
                    loadingView.hideLoading();
                    showOverlay();
                }
            });
        } else {
            showOverlay();
        }
    }

    /**
     * Cancelable dialog; the OK button only dismisses it and the negative button does nothing.
     */
    private void showSchoolDialog() {
        DialogUtils.showOkDialogCancelable(facade.getActivity(), "您还没设置学校", "请先到个人资料页设置学校信息", "确定", true,
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the panel and replays the dim slide-in and both button fades on each call.
     */
    private void showOverlay() {
        overlayPanel.setVisibility(View.VISIBLE);
        dimView.startAnimation(slideInAnim);
        recordButton.startAnimation(fadeInAnim);
        publishButton.startAnimation(fadeInAnim);
    }

    @Override
    public void onClick(View v) {
        // Read once per click; the cases that need the PK check it for null.
        PKItemEntity pkItem = dataService.getEntity();
        switch (v.getId()) {
            case R.id.adp:
            case R.id.ly:
                if (facade != null && facade.getActivity() != null) {
                    facade.getActivity().finish();
                }
                break;
            // Header panel and share button take one path: track the activity id when a PK exists,
            // then open the share dialog even without one.
            case R.id.ads:
            case R.id.avt:
                if (pkItem != null) {
                    ItemStatEvent obj = new ItemStatEvent(FxApplication.appContext, TrackEvent.event13982);
                    obj.setScidAlbumId(Integer.toString(pkItem.getActivity_id()));
                    BiController.getInstance().trackSync(obj);
                }
                shareInfo.showShareDialog();
                break;
            case R.id.b0p:
                BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13471));
                joinPk();
                break;
            case R.id.b0s:
                if (pkItem != null) {
                    // Passes SelectSchoolFragment the current label, or the all-works label when
                    // no school is set, and the cached schools for this activity id.
                    List<SchoolEntity> schools = SchoolRecordCache.getInstance().getSchoolsByAid(Integer.toString(pkItem.getActivity_id()));
                    BiController.getInstance().dispatch(TrackEvent.event13476);
                    Bundle bundle = new Bundle();
                    bundle.putString(SelectSchoolFragment.selectedCollegeKey, TextUtils.isEmpty(schoolName) ? SelectSchoolFragment.allWorksLabel : schoolName);
                    bundle.putParcelableArrayList(SelectSchoolFragment.allInCollegeKey, (ArrayList) schools);
                    SVFragContainerUpStyleActivity.startUpStyleFragContainer(facade.getActivity(), SelectSchoolFragment.class, "选择学校", bundle);
                }
                break;
            case R.id.b0r:
                // Clicks within 500 ms of the last one, or with no PK, are dropped; the dialog
                // opens only when rules text exists.
                if (ClickUtils.isFastClick(500) || pkItem == null) {
                    break;
                }
                BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13474));
                if (!TextUtils.isEmpty(pkItem.getActivity_rules())) {
                    ruleDialog.setTitle("比赛规则");
                    ruleDialog.setContent(pkItem.getActivity_rules());
                    ruleDialog.showDialog();
                }
                break;
            // Tapping the dim layer or the invite overlay closes the overlay.
            case R.id.gf:
            case R.id.s_:
                hideOverlay();
                break;
            case R.id.sc:
                BiController.getInstance().dispatch(TrackEvent.event13988);
                // Opens the PK's works page with its activity id; without a PK only the overlay
                // closes.
                if (pkItem != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_int", pkItem.getActivity_id());
                    AppNavigator.openPKOpus(facade.getActivity(), bundle);
                }
                hideOverlay();
                break;
            case R.id.sg:
                BiController.getInstance().trackSync(new ItemStatEvent(facade.getActivity(), TrackEvent.event13472));
                // Starts the permission and recorder flow, then closes the overlay at once without
                // waiting for it.
                openRecorder();
                hideOverlay();
                break;
        }
    }

    /**
     * Goes on only when checkLoadingListener returns true; once camera and mic are granted the PK
     * is read again, so a PK gone by then opens nothing. CLEAR_TOP drops activities above an
     * existing recorder in the task.
     */
    private void openRecorder() {
        if (PermissionUtils.checkLoadingListener(facade.getActivity(), null)) {
            PermissionUtils.requestCameraAndMicPermission(facade.getActivity(), new Runnable() {
                @Override
                public void run() {
                    PKItemEntity pkItem = dataService.getEntity();
                    if (pkItem != null) {
                        Intent intent = new Intent(facade.getActivity(), FxShortVideoRecorderActivity.class);
                        intent.putExtra("pk_data", pkItem);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        facade.getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only for a
     * position that has no fragment yet.
     */
    private class PkDetailPagerAdapter extends FragmentPagerAdapter {
        public PkDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets an empty argument bundle; its fragment class comes from the classify
            // entry at that position.
            Bundle bundle = new Bundle();
            FragClassifyEntity fragClassifyEntity = classifies.get(position);
            return Fragment.instantiate(facade.getActivity(), fragClassifyEntity.getFragClass().getName(), bundle);
        }

        @Override
        public int getCount() {
            return classifies.size();
        }
    }
}
