/*
 * Drives the school rank screen as the RankView. onViewEvent binds the layout and turns taps, tab
 * changes, scrolls and page changes into numbered facade events: 1 for the header scroll fraction,
 * 2 for the tab index, 6 for viewing own works, and 11 to the host with a first-page flag. The
 * RankView calls then update the header alpha, rules text, background and the user's match bar
 * from the RankDetailSource, whose args, rank item and rank info are the state read throughout.
 * Sign-up opens a panel leading to a work picker or the camera recorder, and sharing builds a link
 * from gender, page and school.
 */
package com.zaltatro.collegeshortvideo.module.rank.ui;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.PresenterWrapper;
import com.zaltatro.collegeshortvideo.module.homepage.helper.HomeTabFactory;
import com.zaltatro.collegeshortvideo.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.collegeshortvideo.module.player.delegate.ShareController;
import com.zaltatro.collegeshortvideo.module.rank.b.RankDetailSource;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankInfo;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankVideoEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.adapter.RoundedBitmapTransformation;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.shortvideo.widget.SwipeTabView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.widget.AudioStickyNavLayout;

import java.text.MessageFormat;
import java.util.List;

public class RankPage extends PresenterWrapper implements View.OnClickListener, RankContract.RankView {
    /**
     * Source of the activity, the RankDetailSource service and dispatchEvent, through which the
     * listeners report tab, scroll and click actions.
     */
    private Facade facade;
    private View headerLayout, shareButton, backButton, rankBar, hiddenBar;
    private ImageView backgroundImage, crownImage;
    private TextView titleText, participateButton, viewWorksButton, rulesText, rankingText, statusText, signUpButton, schoolRankTitle;
    TextView myWorksText;
    ImageView coverImage;
    private ImageView avatarImage;
    private AudioStickyNavLayout stickyNavLayout;
    private SwipeTabView tabView;
    private ViewPager viewPager;
    private RankPagerAdapter pagerAdapter;
    /**
     * One entry per pager page; each entry gives the fragment class and its arguments.
     */
    private List<FragClassifyEntity> classifyList;
    private View shareCardButton;
    private RelativeLayout topLayout;
    private ShareController shareHelper; // 分享模块
    private Animation slideUpAnim;//动画
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private View overlayView, recordStartButton, dimView, panelCloseView, actionPanel;
    private RequestOptions glideOptions;
    /**
     * Read from the args key extra_gender in onViewEvent; 1 selects the male labels and colours,
     * any other value (including the default 0) the female ones.
     */
    private int gender;
    private RankRulesDialog rulesDialog;
    /**
     * Shared rank state: the launch args, the current rank item (school, activity id) and the rank
     * info read by refreshRankInfo, refreshMatchStatus and handleSignUp.
     */
    private RankDetailSource rankRepository;

    public RankPage(Facade facade, Presenter presenter) {
        super(presenter);
        this.facade = facade;
        // The lookup happens here, so the service must be registered on the facade before this
        // page is constructed.
        rankRepository = facade.getService(RankDetailSource.class);
        // Built from the launch args; its size is the pager's page count.
        classifyList = HomeTabFactory.rankClassifies(rankRepository.getArgs());
        // The cast requires the host activity to be a FragmentActivity, otherwise construction
        // throws ClassCastException.
        pagerAdapter = new RankPagerAdapter(((FragmentActivity) facade.getActivity()).getSupportFragmentManager());
        rulesDialog = new RankRulesDialog(facade.getActivity());
    }

    @Override
    public void onViewEvent(View view) {
        // Both this view and the back button finish the activity in onClick.
        view.findViewById(R.id.adp).setOnClickListener(this);
        headerLayout = view.findViewById(R.id.adn);
        headerLayout.setBackgroundColor(view.getContext().getResources().getColor(R.color.s7));
        // Starts fully transparent; setHeaderAlpha fades it in as the sticky layout scrolls.
        headerLayout.setAlpha(0);
        headerLayout.setVisibility(View.VISIBLE);
        titleText = headerLayout.findViewById(R.id.adq);

        shareButton = headerLayout.findViewById(R.id.ads);
        shareButton.setOnClickListener(this);

        hiddenBar = headerLayout.findViewById(R.id.adr);
        hiddenBar.setVisibility(View.GONE);
        StatusBarUtils.setStatusBarPadding(facade.getActivity(), headerLayout.findViewById(R.id.ado));
        View topContainer = view.findViewById(R.id.avs);
        topContainer.setVisibility(View.GONE);
        backButton = view.findViewById(R.id.ly);
        backButton.setOnClickListener(this);

        shareCardButton = view.findViewById(R.id.avt);
        shareCardButton.setOnClickListener(this);
        schoolRankTitle = view.findViewById(R.id.avr);

        StatusBarUtils.setStatusBarPadding(facade.getActivity(), view.findViewById(R.id.avq));
        topLayout = view.findViewById(R.id.gm);
        backgroundImage = view.findViewById(R.id.gn);
        crownImage = view.findViewById(R.id.gr);


        participateButton = view.findViewById(R.id.gp);
        participateButton.setOnClickListener(this);
        viewWorksButton = view.findViewById(R.id.go);
        viewWorksButton.setOnClickListener(this);
        // Half transparent (128 of 255); explicit bounds are needed because setCompoundDrawables
        // draws nothing for a drawable without bounds.
        Drawable drawable = facade.getActivity().getResources().getDrawable(R.drawable.ql);
        drawable.setAlpha(128);//Drawable透明度
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左上方位置
        viewWorksButton.setCompoundDrawables(null, null, drawable, null);//只显示右边

        rulesText = view.findViewById(R.id.gq);

        overlayView = view.findViewById(R.id.s_);

        // 发布作品面板区域
        actionPanel = view.findViewById(R.id.gt);
        recordStartButton = view.findViewById(R.id.sc);
        coverImage = view.findViewById(R.id.sd);
        coverImage.setImageResource(R.drawable.aan);
        myWorksText = view.findViewById(R.id.se);
        myWorksText.setText("我发布的作品");

        dimView = view.findViewById(R.id.sg);
        panelCloseView = view.findViewById(R.id.gf);

        overlayView.setOnClickListener(this);
        recordStartButton.setOnClickListener(this);
        dimView.setOnClickListener(this);
        panelCloseView.setOnClickListener(this);

        slideUpAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.j);
        // Fill-after keeps each view at the animation's end state instead of snapping back when it
        // finishes.
        slideUpAnim.setFillAfter(true);
        fadeInAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.x);
        fadeInAnim.setFillAfter(true);
        fadeOutAnim = AnimationUtils.loadAnimation(facade.getActivity(), R.anim.y);
        fadeOutAnim.setFillAfter(true);

        tabView = view.findViewById(R.id.aj);
        tabView.setBottomLineColor(facade.getActivity().getResources().getColor(R.color.ry));
        tabView.setTitleColor(R.drawable.kd);
        tabView.setTabArrays(R.string.ai, R.string.ah);
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Snaps the indicator straight to the chosen index with zero offset, then reports
                // the index as event 2.
                tabView.onPageScrolled(index, 0f, 0);
                Bundle b = new Bundle();
                b.putInt("extra_key_int", index);
                facade.dispatchEvent(2, b);
            }
        });

        stickyNavLayout = view.findViewById(R.id.gl);
        stickyNavLayout.setScrollListener(new AudioStickyNavLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int scroll, int dy) {
                Bundle b = new Bundle();
                // Sends scroll as a fraction of the sticky top view's height, e.g. dy 340 over a
                // 400 px top view sends 0.85 as event 1; setHeaderAlpha works on this kind of
                // value.
                b.putFloat("extra_key_float", (float) dy / (float) stickyNavLayout.getTopViewHeight());
                facade.dispatchEvent(1, b);
            }

            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onScrollDistance(int dy) {

            }
        });

        viewPager = view.findViewById(R.id.am);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 0 without animation; the clickTabAt(1) call at the end of onViewEvent
        // then selects the second tab.
        viewPager.setCurrentItem(0, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Bundle b = new Bundle();
                b.putInt("extra_key_int", i);
                facade.dispatchEvent(2, b);

                Bundle data = new Bundle();
                // The flag sent to the host is true only on the first page.
                if (i >= 1) {
                    data.putBoolean("extra_key_boolean", false);
                } else {
                    data.putBoolean("extra_key_boolean", true);
                }
                // Tracking label: page 0 is the weekly board, 1 the monthly board, and any higher
                // index the overall board.
                String name = "";
                if (i == 0) {
                    name = "周榜";
                } else if (i == 1) {
                    name = "月榜";
                } else {
                    name = "总榜";
                }
                BiController.getInstance().track(new ItemStatEvent(facade.getActivity(), TrackEvent.RANK_TAB_SWITCH).setSvar1Value(name));
                // Unlike event 2, this event goes to the facade's host, not to this facade.
                facade.getFacadeHost().dispatchEvent(11, data);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        ViewGroup.LayoutParams l1 = viewPager.getLayoutParams();
        // Sizes the pager to the screen height left below the header and the tabs, e.g. 1920 - 150
        // - 120 = 1650 px; this relies on both layout params holding fixed pixel heights.
        l1.height = AndroidUtils.getRealScreenHeight(facade.getActivity()) - headerLayout.getLayoutParams().height - tabView.getLayoutParams().height;
        viewPager.setLayoutParams(l1);

        shareHelper = new ShareController(facade.getActivity(), 6);
        rankBar = view.findViewById(R.id.gs);
        avatarImage = view.findViewById(R.id.f4);
        rankingText = view.findViewById(R.id.f6);
        statusText = view.findViewById(R.id.f7);
        signUpButton = view.findViewById(R.id.f8);
        signUpButton.setOnClickListener(new View.OnClickListener() {//报名
            @Override
            public void onClick(View v) {
                // Same tracking and handleSignUp path as the participate button in onClick.
                BiController.getInstance().track(new ItemStatEvent(facade.getActivity(), TrackEvent.RANK_SIGN_UP_CLICK).setSvar1Value(gender == 1 ? "男神" : "女神"));
                handleSignUp();
            }
        });
        // The empty listener consumes taps on the bar so they are not delivered to views beneath
        // it.
        rankBar.setOnClickListener(new View.OnClickListener() {//防止点击穿透
            @Override
            public void onClick(View v) {
            }
        });
        Bundle args = rankRepository.getArgs();
        // Without args the gender stays 0 and the theme is not applied, so the titles keep their
        // layout text.
        if (args != null) {
            gender = args.getInt("extra_gender", 0);
            updateGenderTheme(gender);
        }

        // Seeds an empty rank info so refreshMatchStatus and handleSignUp have a non-null object
        // before anything else stores one.
        rankRepository.setRankInfo(new BGRankInfo());
        refreshMatchStatus();//报名状态
        tabView.clickTabAt(1);
    }

    /**
     * Both branches read the school from the rank item, so it must be non-null; gender 1 gets the
     * male title, crown, buttons and #4595e6 ranking colour, every other value the female set with
     * #f2307e.
     */
    private void updateGenderTheme(int gender) {
        if (gender == 1) {
            titleText.setText(rankRepository.getRankItem().getSchool() + "校草榜");
            schoolRankTitle.setText(rankRepository.getRankItem().getSchool() + "校草榜");
            crownImage.setImageDrawable(facade.getActivity().getResources().getDrawable(R.drawable.qt));
            participateButton.setBackground(facade.getActivity().getResources().getDrawable(R.drawable.av));

            signUpButton.setBackground(facade.getActivity().getResources().getDrawable(R.drawable.av));
            rankingText.setTextColor(Color.parseColor("#4595e6"));
        } else {
            titleText.setText(rankRepository.getRankItem().getSchool() + "校花榜");
            schoolRankTitle.setText(rankRepository.getRankItem().getSchool() + "校花榜");
            crownImage.setImageDrawable(facade.getActivity().getResources().getDrawable(R.drawable.qr));
            participateButton.setBackground(facade.getActivity().getResources().getDrawable(R.drawable.au));

            signUpButton.setBackground(facade.getActivity().getResources().getDrawable(R.drawable.au));
            rankingText.setTextColor(Color.parseColor("#f2307e"));
        }
    }

    @Override
    public void setPage(int pos) {
        // Guards calls that arrive before onViewEvent has bound the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, false);
        }
    }

    @Override
    public void selectTab(int pos) {
        // Sets the tab and snaps its indicator to pos with zero offset.
        tabView.setCurrentItem(pos);
        tabView.onPageScrolled(pos, 0f, 0);
    }

    /**
     * refreshMatchStatus uses this and shows the sign-up button only while tab 0 is current.
     */
    public int getCurrentTab() {
        return tabView.getCurrentItem();
    }

    /**
     * 设置透明度
     *
     * @param dy 头部置顶才显示
     */
    @Override
    public void setHeaderAlpha(float dy) {
        headerLayout.setVisibility(View.VISIBLE);
        // Nothing shows up to 0.68; the linear ramp (dy - 0.68) * 3.125 reaches 1 at dy 1.0 and is
        // squared for an ease-in, e.g. dy 0.84 gives 0.5, squared to 0.25.
        double alpha = Math.max(0, (dy - 0.68) * 3.125);
        headerLayout.setAlpha((float) Math.pow(alpha, 2));
    }

    @Override
    public void refreshRankInfo() {
        BGRankInfo info = rankRepository.getRankInfo();
        if (info != null) {
            // Empty or null fields leave the previous text and image in place rather than clearing
            // them.
            if (!TextUtils.isEmpty(info.rules)) {
                rulesText.setText(info.rules);
            }
            if (!TextUtils.isEmpty(info.backgroud_img)) {
                Glide.with(facade.getActivity()).load(info.backgroud_img).into(backgroundImage);
            }
        }
    }

    @Override
    public void showRulesDialog() {
        BGRankInfo info = rankRepository.getRankInfo();
        // rules_desc becomes the dialog title; with no info or an empty rules_desc no dialog
        // opens.
        if (info != null && !TextUtils.isEmpty(info.rules_desc)) {
            rulesDialog.setTitle(info.rules_desc);
            rulesDialog.showDialog();
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void refreshMatchStatus() {
        // Does nothing while rank info is null; logged-out users get the bar hidden.
        BGRankInfo info = rankRepository.getRankInfo();
        if (info != null) {
            if (!UserSession.isLoggedIn()) {
                rankBar.setVisibility(View.GONE);
            } else {
                // Built once and reused; it rounds the avatar to a 40 by 40 dp bitmap.
                if (glideOptions == null) {
                    glideOptions = new RequestOptions().transform(new RoundedBitmapTransformation(facade.getActivity(),
                            AndroidUtils.dpToPx(facade.getActivity(), 40), AndroidUtils.dpToPx(facade.getActivity(), 40)));
                }
                Glide.with(facade.getActivity())
                        .load(UserSession.getAvatarUrl())
                        .apply(glideOptions)
                        .into(avatarImage);
                // is_match 0 means not entered: the rank shows 0 and the sign-up button appears
                // only on tab 0; any other value shows info.ranking and hides the button.
                if (info.is_match == 0) {
                    rankingText.setText("0");
                    statusText.setText("尚未参加");
                    if (getCurrentTab() != 0) {
                        signUpButton.setVisibility(View.GONE);
                    } else {
                        signUpButton.setText("报名");
                        signUpButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    rankingText.setText(info.ranking);
                    statusText.setText("本周打榜中");
                    signUpButton.setVisibility(View.GONE);
                }
                rankBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // 处理报名点击
    private void handleSignUp() {
        // Throttles repeated taps; both the bar's sign-up button and the participate button go
        // through here.
        if (ClickDelayHelper.allowClick()) {
            if (UserSession.isLoggedIn()) {
                BGRankInfo mBGRankInfo = rankRepository.getRankInfo();
                // Reads rank info without a null check, relying on the empty BGRankInfo set in
                // onViewEvent; any can_save other than 1 shows and tracks info.tips instead of
                // opening the panel.
                if (mBGRankInfo.can_save != 1) {//不可参加/报名
                    ToastUtils.makeLongText(facade.getActivity(), mBGRankInfo.tips);

                    BiController.getInstance().track(new ItemStatEvent(FxApplication.appContext, TrackEvent.RANK_SIGN_UP_DENIED)
                            .setSvar1Value(mBGRankInfo.tips));

                } else {
                    showPanel();
                }
            } else {
                // Logged-out users get the panel closed and the student auth dialog instead.
                hidePanel();
                AppNavigator.showStudentAuthDialog(facade.getActivity(), 5697);
            }
        }
    }

    private void hidePanel() {
        actionPanel.setVisibility(View.GONE);
    }

    private void showPanel() {
        actionPanel.setVisibility(View.VISIBLE);
        // The one fade-in animation runs on the record button and the dim view at the same time.
        panelCloseView.startAnimation(slideUpAnim);
        recordStartButton.startAnimation(fadeInAnim);
        dimView.startAnimation(fadeInAnim);
    }

    @Override
    public void share(BGRankVideoEntity entity) {
        // 添加分享url
        String school = rankRepository.getRankItem().getSchool();
        // The null case shares the board itself; a video entity adds userid and videoid and uses a
        // title with the uploader's nickname.
        if (entity == null) {
            shareHelper.setTitle(facade.getActivity().getString(R.string.bm, school));
            shareHelper.setDescription(facade.getActivity().getString(R.string.bn));
            // type carries the current pager index, so the link matches the board being viewed;
            // e.g. gender 1 on page 0 writes gender=1&type=0 before the school.
            String shareUrl = MessageFormat.format("{0}?gender={1}&type={2}&school={3}", "https://share.example/share/1822god/index.html", gender, viewPager.getCurrentItem(), school);
            shareHelper.setShareUrl(shareUrl);
        } else {
            shareHelper.setTitle(facade.getActivity().getString(R.string.bl, entity.nickname, school));
            shareHelper.setDescription(facade.getActivity().getString(R.string.bn));
            // userid is turned into a String first because MessageFormat formats a Number with
            // locale grouping, so 1234567 would become 1,234,567.
            String shareUrl = MessageFormat.format("{0}?gender={1}&type={2}&school={3}&userid={4}&videoid={5}", "https://share.example/share/1822god/index.html", gender, viewPager.getCurrentItem(), school, String.valueOf(entity.userid), entity.video_id);
            shareHelper.setShareUrl(shareUrl);
        }
        shareHelper.showShareDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gf:
                hidePanel();
                break;
            case R.id.go:
                // A second tap within 500 ms is ignored; otherwise the click is tracked and event
                // 6 is sent with no data.
                if (!ClickUtils.isFastClick(500)) {//防双击
                    BiController.getInstance().track(new ItemStatEvent(facade.getActivity(), TrackEvent.RANK_MY_WORKS_CLICK).setSvar1Value(gender == 1 ? "男神" : "女神"));
                    facade.dispatchEvent(6, null);
                }
                break;
            case R.id.gp:
                BiController.getInstance().track(new ItemStatEvent(facade.getActivity(), TrackEvent.RANK_SIGN_UP_CLICK).setSvar1Value(gender == 1 ? "男神" : "女神"));
                handleSignUp();
                break;
            case R.id.ly:
            case R.id.adp:
                // The header back view and the body back view both close the activity.
                if (facade != null && facade.getActivity() != null) {
                    facade.getActivity().finish();
                }
                break;
            case R.id.s_:
                hidePanel();
                break;
            // Opens the work picker with the launch args plus the activity id under extra_key_int;
            // the panel closes even when there is no rank item.
            case R.id.sc://跳转到选择作品页
                BGRankItemEntity entity = rankRepository.getRankItem();
                if (entity != null) {
                    Bundle bundle = rankRepository.getArgs();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("extra_key_int", entity.getActivity_id());
                    AppNavigator.openBGRankOpus(facade.getActivity(), bundle);
                }
                hidePanel();
                break;
            case R.id.sg:
                // The panel closes whether or not the recorder is launched.
                startRecording();
                hidePanel();
                break;
            case R.id.ads://分享
            case R.id.avt:
                share(null);
                break;
        }
    }

    private void startRecording() {
        // The recorder opens from the Runnable given to the camera and microphone permission
        // request, only when checkLoadingListener returns true and a rank item exists.
        if (PermissionUtils.checkLoadingListener(facade.getActivity(), null)) {
            PermissionUtils.requestCameraAndMicPermission(facade.getActivity(), new Runnable() {
                @Override
                public void run() {
                    BGRankItemEntity bgRankEntity = rankRepository.getRankItem();
                    if (bgRankEntity != null) {
                        Intent intent = new Intent(facade.getActivity(), FxShortVideoRecorderActivity.class);
                        intent.putExtra("bg_rank_data", bgRankEntity);
                        // CLEAR_TOP closes activities above an existing recorder in the task
                        // instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        facade.getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already held by the
     * FragmentManager.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {
        public RankPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            FragClassifyEntity e = classifyList.get(position);
            // Builds each fragment by class name with its entry's own bundle, so the arguments for
            // each page come from HomeTabFactory.rankClassifies.
            return android.support.v4.app.Fragment.instantiate(facade.getActivity(), e.getFragClass().getName(), e.getBundle());
        }

        @Override
        public int getCount() {
            // Matches the list built in the constructor, so the pager shows one page per entry.
            return classifyList.size();
        }
    }
}
