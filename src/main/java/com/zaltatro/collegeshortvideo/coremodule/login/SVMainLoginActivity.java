/*
 * Runs the login screen: a two-page pager with a phone-number form and an account form, a row of
 * third-party sign-in buttons built from providers supplied by an SDK component, and a quick login
 * handed off to another installed app. onCreate wires the views and reads any login intent, and
 * every resume starts QuickLoginTask, which inspects the other app off the main thread and then
 * shows or hides the quick-login icon. Third-party login runs click, authorize, AuthResult event,
 * then loginWithOpenId; quick login launches the other app, which comes back through onNewIntent
 * carrying encoded params. The loginInProgress and quickLoginInProgress flags keep these flows
 * from overlapping, and finish() reports the session state to the caller.
 */
package com.zaltatro.collegeshortvideo.coremodule.login;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.ui.AccountNumberLoginFragment;
import com.zaltatro.collegeshortvideo.coremodule.login.ui.PhoneNumberLoginFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.config.AgreementConfig;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ApiLevel;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;
import com.zaltatro.shortvideo.core.auth.event.AuthResult;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SVMainLoginActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Preference key that remembers the last login way; the page-selection runnable in
     * setupPagerAndProtocol opens page 1 only when the stored value equals LAST_ACCOUNT_LOGIN, and
     * page 0 for anything else, including the default LAST_FAST_LOGIN.
     */
    private static final String LAST_LOGIN_WAY = "LAST_LOGIN_WAY_KEY";
    private static final String LAST_ACCOUNT_LOGIN = "LAST_ACCOUNT_LOGIN_VALUE";
    private static final String LAST_FAST_LOGIN = "LAST_FAST_LOGIN_VALUE";

    private ViewPager viewPager;
    private TextView firstTabText;
    private TextView secondTabText;
    private View firstTabIndicator;
    private View secondTabIndicator;
    private View statusBarSpace;
    private DragViewGroup dragRootLayout;

    /**
     * Stays -1 unless the launching intent carries a KEY_FROM_SOURCE int extra.
     */
    private int fromSource = -1;

    private boolean thirdLoginEnabled = true;

    /**
     * Set when loginWithOpenId starts a server login and cleared by each of its three callbacks;
     * while set, new authorizations are refused and incoming AuthResult events are dropped.
     */
    private boolean loginInProgress = false;

    /**
     * True while the quick-login JSON request from handleLoginIntent is outstanding; it keeps
     * onResume from closing the request dialog and stops onNewIntent from starting a second
     * request.
     */
    private boolean quickLoginInProgress;
    private ImageView quickLoginIcon;
    private String defaultText = "";

    /**
     * Drag distance in pixels, equal to 250dp, at which the dimmed backdrop becomes fully
     * transparent.
     */
    private int maxScrollDistance;
    private Dialog requestDialog;
    /**
     * Created last in onCreate; onScrolled only checks that it is non-null before repainting the
     * backdrop.
     */
    private ArgbEvaluator argbEvaluator;

    /**
     * Second progress dialog, kept apart from requestDialog, shown after authorization succeeds
     * while the server login for that authorization runs.
     */
    private Dialog authDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state it closes at once instead of rebuilding
        // the pager and the login flags.
        if (savedInstanceState != null) {
            finish();
        } else {
            setTitle(R.string.acq);
            // The layout must be set before any lookup below; bindViews has to run before
            // updateTabState, which uses the tab views it fills in.
            setContentView(R.layout.ok);
            setLineColor(getResources().getColor(R.color.pc));
            maxScrollDistance = AndroidUtils.dpToPx(this, 250);
            readFromSourceExtra();
            setupPagerAndProtocol();
            bindViews();
            updateTabState(true);
            // Covers a launch that already carries the quick-login return URI, not only the
            // onNewIntent case.
            handleLoginIntent(getIntent());

            setupThirdPartyLogin();
            checkQuickLogin();
            argbEvaluator = new ArgbEvaluator();
        }
    }

    @Override
    public void finish() {
        // Every exit path goes through here, including the drag-to-dismiss path, so a caller
        // waiting for a result gets RESULT_OK only when a session exists at close time.
        setResult(UserSession.isLoggedIn() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
    }


    @Override
    protected String getPageName() {
        return "登录页";
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the other app triggers onResume; while the quick-login request is still
        // running, its dialog is left up.
        if (!quickLoginInProgress) {
            dismissRequestDialog();
        }
        // Re-checked on each resume, since the other app may have been installed or signed in
        // while this screen was hidden; on first launch this runs in addition to the check in
        // onCreate.
        checkQuickLogin();
    }

    @Override
    protected void onDestroy() {
        dismissRequestDialog();
        dismissAuthDialog();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Closes itself when a login succeeds while the screen is paused; the foreground flows in
        // this class call finish from their own success callbacks.
        if (isPause) {
            getActivity().finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent arriving while a quick login is in flight is ignored, so the same login
        // cannot be requested twice.
        if (!quickLoginInProgress) {
            handleLoginIntent(intent);
        }
    }

    private void readFromSourceExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSource = extras.getInt("KEY_FROM_SOURCE", -1);
        }
    }

    private void bindViews() {
        findViewAndClick(R.id.ax2, this);
        findViewAndClick(R.id.ax5, this);
        firstTabText = (TextView) findView(R.id.ax3);
        secondTabText = (TextView) findView(R.id.ax6);
        firstTabIndicator = findView(R.id.ax4);
        secondTabIndicator = findView(R.id.ax7);
    }

    @Override
    public boolean isDragRootView() {
        return true;
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return false;
    }

    /**
     * Connects the drag-to-dismiss root, pads the content below the status and title bars, builds
     * the two-page pager, restores the last-used page and styles the agreement link.
     */
    private void setupPagerAndProtocol() {
        dragRootLayout = getDragRootLayout();
        if (dragRootLayout != null) {
            dragRootLayout.setScrollChangeListener(new DragViewGroup.ScrollChangeListener() {
                @Override
                public void onScrollStateChanged(int newState, boolean isFinishBack) {
                    // Only once the drag has settled and the group reports a finishing back-swipe
                    // does the screen close, with R.anim.x as the enter animation and no exit
                    // animation.
                    if (newState == DragViewGroup.STATE_IDLE) {
                        if (isFinishBack) {
                            overridePendingTransition(R.anim.x, 0);
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onScrolled(float deltaY) {
                    if (null != dragRootLayout) {
                        if (argbEvaluator != null) {
                            // Fraction is one minus the clamped drag distance over
                            // maxScrollDistance; with maxScrollDistance 750 and deltaY -300 it is
                            // 1 - 300/750 = 0.6, giving alpha 153, and any drag past 750 clamps to
                            // alpha 0.
                            float fraction = 1 - (Math.abs(deltaY) > maxScrollDistance ? maxScrollDistance : Math.abs(deltaY)) / maxScrollDistance;
                            int alpha = (int) (fraction * 255);
                            int currentLastColor = Color.argb(alpha, 0, 0, 0);
                            dragRootLayout.setBackgroundColor(currentLastColor);
                        }
                    }

                }
            });
        }
        findViewAndClick(R.id.ax9, this);
        statusBarSpace = findViewById(R.id.ax0);
        // Top padding is the status bar height plus the title bar height, so the pager content
        // starts below both.
        int topPaddingTop = AndroidUtils.getStatusBarHeightFromWindow(getActivity()) + AndroidUtils.getTitleBarHeight(getActivity());
        statusBarSpace.setPadding(0, topPaddingTop, 0, 0);
        viewPager = (ViewPager) findView(R.id.ax1);
        LoginPagerAdapter mPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        // View alpha exists only from Honeycomb on, so older devices get the default slide with no
        // fade.
        if (ApiLevel.isHoneycombOrAbove()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void transformPage(View page, float position) {
                    // A page at position 0 is opaque and fades linearly toward either side:
                    // position -0.3 or 0.3 both give alpha 0.7; pages at or beyond one full width
                    // are reset to 1 so they are opaque when they scroll back in.
                    if (position <= -1.0F) {
                        page.setAlpha(1.0F);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1.0F + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1.0F - position);
                    } else {
                        page.setAlpha(1.0F);
                    }
                }
            });

        }

        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll step, so a keyboard raised by a field on one page is
                // hidden as soon as the user swipes.
                AndroidUtils.hideKeyboardForFocus(getActivity());
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes as well as with tab clicks.
                updateTabState(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Deferred with post so the stored page is applied after the adapter set above is in place
        // and the current setup work has finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                String way = (String) PrefsUtil.get(getActivity(), LAST_LOGIN_WAY, LAST_FAST_LOGIN);
                viewPager.setCurrentItem(TextUtils.equals(way, LAST_ACCOUNT_LOGIN) ? 1 : 0);
            }
        });

        TextView protocolTv = (TextView) findView(R.id.ax9);
        String protocolPreStr = "登录即表示同意";
        String protocolLastStr = "《1822用户服务协议》";
        SpannableString span = new SpannableString(protocolPreStr + protocolLastStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.sc));
        // The colour span covers only the agreement title: it starts at the prefix length and ends
        // at the combined length.
        span.setSpan(colorSpan, protocolPreStr.length(), protocolPreStr.length() + protocolLastStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolTv.setText(span);

    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (dragRootLayout != null) {
            // Once the enter animation ends the backdrop switches to the colour resource; later
            // drags repaint it through onScrolled.
            dragRootLayout.setBackgroundResource(R.color.dy);
        }
    }

    @Override
    public void onClick(View v) {
        // ClickDelayHelper rate-limits clicks, so rapid taps on the tabs or the agreement link are
        // dropped.
        if (ClickDelayHelper.allowClick()) {
            switch (v.getId()) {
                case R.id.ax2:
                    viewPager.setCurrentItem(0, true);
                    // Updates the tabs right away instead of waiting for onPageSelected, which
                    // fires only once the pager changes page.
                    updateTabState(true);
                    break;
                case R.id.ax5:
                    viewPager.setCurrentItem(1, true);
                    updateTabState(false);
                    break;
                case R.id.ax9:
                    AppNavigator.openBrowserActivity(getActivity(), AgreementConfig.getUserProtocolUrl(), false);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Highlights the first tab when first is true, otherwise the second; INVISIBLE keeps the
     * hidden indicator's layout space, so the tabs do not shift.
     */
    private void updateTabState(boolean first) {
        if (first) {
            firstTabText.setTextColor(getResources().getColor(R.color.s3));
            secondTabText.setTextColor(getResources().getColor(R.color.s4));
            firstTabIndicator.setVisibility(View.VISIBLE);
            secondTabIndicator.setVisibility(View.INVISIBLE);
        } else {
            firstTabText.setTextColor(getResources().getColor(R.color.s4));
            secondTabText.setTextColor(getResources().getColor(R.color.s3));
            firstTabIndicator.setVisibility(View.INVISIBLE);
            secondTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves page 0 as the phone-number form and every other position as the account form;
     * getCount is 2, so only positions 0 and 1 are requested.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            String clzName;
            if (position == 0) {
                clzName = PhoneNumberLoginFragment.class.getName();
            } else {
                clzName = AccountNumberLoginFragment.class.getName();
            }

            Fragment fragment = null;
            try {
                // Any instantiation failure leaves the fragment null, which is returned as is.
                fragment = Fragment.instantiate(getActivity(), clzName, null);
            } catch (final Exception e) {
                fragment = null;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Auth flows started by the SDK providers report back through activity results, so those
        // results are forwarded; the handler is null when setupThirdPartyLogin found none.
        if (thirdLoginManager != null) {
            thirdLoginManager.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private AuthHandler thirdLoginManager;

    /**
     * Adds one weighted ImageView per provider to the shared row, with a 30x5dp Space between
     * neighbours; index counts buttons already added, so with three providers the row becomes
     * button, space, button, space, button with no trailing space.
     */
    private void setupThirdPartyLogin() {
        thirdLoginManager = SdkFacade.getActivityComponent(getActivity());
        if (thirdLoginManager != null) {
            final List<ThirdPartyAuth> loginManagers = thirdLoginManager.getAuthProviders();
            if (loginManagers != null && !loginManagers.isEmpty()) {
                LinearLayout thirdPartyLayout = (LinearLayout) findViewById(R.id.ax8);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                int index = 0;
                for (final ThirdPartyAuth item : loginManagers) {
                    ImageView loginBtn = new ImageView(this);
                    loginBtn.setLayoutParams(childParams);
                    // The flag passed to getIconResId selects which icon variant the provider
                    // returns.
                    loginBtn.setImageResource(item.getIconResId(true));
                    loginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickDelayHelper.allowClick()) {
                                StatEvents.reportEvent(getActivity(), "fx2_guide_login_click_third_login");
                                startThirdPartyLogin(item);
                            }
                        }
                    });
                    thirdPartyLayout.addView(loginBtn);
                    index++;
                    if (index != loginManagers.size()) {
                        Space space = new Space(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AndroidUtils.dpToPx(getActivity(), 30), AndroidUtils.dpToPx(getActivity(), 5));
                        space.setLayoutParams(params);
                        thirdPartyLayout.addView(space);
                    }


                }
            }
        }
    }


    private void startThirdPartyLogin(ThirdPartyAuth item) {
        // Nothing starts while a server login is running or third-party login is disabled;
        // otherwise the keyboard is hidden and the request dialog comes up before the provider's
        // authorize call.
        if (!loginInProgress && thirdLoginEnabled) {
            AndroidUtils.hideKeyboardForFocus(getActivity());
            showRequestDialog();
            item.authorize();
        }
    }

    /**
     * Handles authorization results delivered as events; results that arrive while the screen is
     * finishing or a login is already running are ignored. Status 0 shows the a8k message, status
     * 1 moves on to the server login, and any other status shows the result's own message or the
     * a8l fallback.
     */
    public void onEventMainThread(AuthResult result) {
        if (result != null && !isFinishing() && !loginInProgress) {
            dismissRequestDialog();
            if (result.status == 0) {
                ToastUtils.makeText(getActivity(), R.string.a8k);
            } else if (result.status == 1) {
                // 1: 授权成功
                showAuthDialog();
                ToastUtils.makeText(getActivity(), "授权成功，正在登录...");
                loginWithOpenId(result.partnerId, result.openId, result.accessToken, result.unionId);
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.makeText(getActivity(), result.message);
            } else {
                ToastUtils.makeText(getActivity(), R.string.a8l);
            }
        }
    }

    /**
     * Guarded by loginInProgress, so a second call during a running login does nothing. Each
     * callback dismisses authDialog and clears the flag; success closes the screen, and since a
     * session then exists, finish reports RESULT_OK.
     */
    public void loginWithOpenId(int partnerid, String openid, String access_token, String unionid) {
        if (!loginInProgress) {
            loginInProgress = true;
            AndroidUtils.hideKeyboardForFocus(getActivity());
            System.currentTimeMillis();
            UserHelper.loginByThirdParty(getActivity(), partnerid, openid, access_token, unionid, false, new LoginListener() {
                @Override
                public void onSuccess(LoginResult loginResultResponse) {
                    dismissAuthDialog();
                    StatEvents.reportEvent(getActivity(), "fx3_login_success");

                    loginInProgress = false;
                    ToastUtils.makeLongText(getActivity(), R.string.rp);
                    finish();
                }

                @Override
                public void onError(int errorCode, String message, String errorMessage) {
                    dismissAuthDialog();
                    loginInProgress = false;
                    // Error code 30795 swaps in a fixed explanatory message; any other error with
                    // an empty message falls back to the rj string.
                    if (errorCode == 30795) {
                        message = "2017年7月10日后不支持新用户使用微博登录，请使用其他登录方式";
                    }

                    String messageContent = TextUtils.isEmpty(message) ? getString(R.string.rj) : message;
                    ToastUtils.makeLongText(getActivity(), messageContent);
                }

                @Override
                public void onCancel() {
                    dismissAuthDialog();
                    loginInProgress = false;
                    ToastUtils.makeText(getActivity(), "网络异常");
                }
            });
        }
    }


    /**
     * Builds a new tips dialog only when none is showing; because it cannot be cancelled by back
     * or by outside touches, only dismissRequestDialog closes it.
     */
    private void showRequestDialog() {
        if (requestDialog == null || !requestDialog.isShowing()) {

            requestDialog = DialogUtils.createTipsDialog(getActivity(), "正在请求授权...");
            requestDialog.setCancelable(false);
            requestDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already gone.
     */
    private void dismissRequestDialog() {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.cancel();
        }
    }

    /**
     * Builds the quick-login icon once; the same view is reused by every later show or hide, with
     * its own 30dp left margin in the provider row.
     */
    private void ensureQuickLoginIcon() {
        if (quickLoginIcon == null) {
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            childParams.leftMargin = AndroidUtils.dpToPx(getActivity(), 30);
            quickLoginIcon = new ImageView(this);
            quickLoginIcon.setLayoutParams(childParams);
            quickLoginIcon.setImageResource(R.drawable.uo);
            quickLoginIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuickLogin();
                }
            });
        }
    }

    /**
     * A new task is created each time, because an AsyncTask instance can run only once.
     */
    private void checkQuickLogin() {
        SVMainLoginActivity.QuickLoginTask task = new SVMainLoginActivity.QuickLoginTask(this);
        task.execute();
    }


    /**
     * A view can have only one parent, so the icon is detached from wherever it sits before being
     * appended; this also keeps repeated resumes from adding it twice.
     */
    private void showQuickLoginIcon() {
        LinearLayout thirdPartyLayout = (LinearLayout) findViewById(R.id.ax8);
        ensureQuickLoginIcon();
        ViewParent viewParent = quickLoginIcon.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(quickLoginIcon);
        }
        thirdPartyLayout.addView(quickLoginIcon);
    }

    private void hideQuickLoginIcon() {
        if (quickLoginIcon != null) {
            ViewParent viewParent = quickLoginIcon.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(quickLoginIcon);
            }
        }
    }

    /**
     * Checks that some activity can handle the quick-login URI before launching it; the extras
     * pass the return URI that handleLoginIntent later recognises. The screen closes after a
     * launch; when no handler exists, or the launch throws SecurityException, the failure is
     * reported, a toast is shown and the icon is removed.
     */
    private void startQuickLogin() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kugou://start.quicklogin"));
        intent.putExtra("quick_login_uri", "kgshortvideo://start.quicklogin");
        intent.putExtra("quick_login_app_name", "1822");
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
        boolean isResolve = !resolves.isEmpty();
        if (isResolve) {
            try {
                startActivity(intent);
                finish();
            } catch (SecurityException e) {
                e.printStackTrace();
                StatEvents.reportEvent(getActivity(), "fx3_kugou_login_tips_click_login_fail");
                ToastUtils.makeLongText(getActivity(), "启动酷狗失败，请使用其他方式登录");
                hideQuickLoginIcon();
            }

        } else {
            StatEvents.reportEvent(getActivity(), "fx3_kugou_login_tips_click_login_fail");
            ToastUtils.makeLongText(getActivity(), "启动酷狗失败，请使用其他方式登录");
            hideQuickLoginIcon();
        }

    }

    /**
     * Acts only on intents whose data URI has the kgshortvideo scheme. A non-empty params extra is
     * Base64-decoded to JSON and sent with the app id and user id that QuickLoginTask stored,
     * defaulting to 1005 and 0; without params, the quick flag alone just shows the a8k message,
     * and with neither nothing happens.
     */
    private void handleLoginIntent(Intent intent) {
        Uri data = null;
        if (intent != null) {
            data = intent.getData();
        }

        if (data != null && TextUtils.equals(data.getScheme(), "kgshortvideo")) {
            String encodeJson = intent.getStringExtra("params");
            boolean isClose = intent.getBooleanExtra("quick", false);
            if (encodeJson != null && encodeJson.length() > 0) {
                quickLoginInProgress = true;
                showRequestDialog();
                String json = new String(Base64.decode(encodeJson, Base64.DEFAULT));
                // Only the length of the decoded JSON is logged, not its content.
                TraceLog.log("pxfd-kugou fast login", "kugou json length = " + json.length());
                String kgLoginAppId = PrefsStore.getString("kugou_login_appid", "1005");
                long kgLoginKugouId = PrefsStore.getLong("kugou_login_kugouid", 0L);
                UserHelper.loginByKugouJson(getActivity(),kgLoginKugouId, json, kgLoginAppId, new LoginListener(){
                    @Override
                    public void onSuccess(LoginResult result) {
                        quickLoginInProgress = false;
                        dismissRequestDialog();
                        ToastUtils.makeText(getActivity(), R.string.rp);
                        StatEvents.reportEvent(getActivity(), "fx3_kugou_login_tips_login_success");
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message, String errorMessage) {
                        quickLoginInProgress = false;
                        dismissRequestDialog();
                        ToastUtils.makeText(getActivity(), R.string.rj);
                        StatEvents.reportEvent(getActivity(), "fx3_kugou_login_tips_login_fail", message);
                    }

                    @Override
                    public void onCancel() {
                        quickLoginInProgress = false;
                        dismissRequestDialog();
                        ToastUtils.makeText(getActivity(), R.string.rk);
                    }
                });
            } else if (isClose) {
                ToastUtils.makeText(getActivity(), R.string.a8k);
            }
        }

    }

    /**
     * Holds the activity through a WeakReference so a pending check does not keep a closed screen
     * in memory; the outcome travels to the main thread in quickLoginAvailable, and doInBackground
     * returns null.
     */
    private static class QuickLoginTask extends AsyncTask<Integer, Integer, Integer> {


        private final WeakReference<SVMainLoginActivity> activityRef;

        private boolean quickLoginAvailable;


        public QuickLoginTask(SVMainLoginActivity activity) {
            this.activityRef = new WeakReference<SVMainLoginActivity>(activity);

        }


        @Override
        protected Integer doInBackground(Integer... params) {
            checkQuickLoginState();

            return null;
        }

        /**
         * Runs in the background. The other app must declare a positive quick_login_version in its
         * metadata; then its shared preference entry is decoded, and non-empty text counts as
         * signed in. Valid JSON sets quickLoginAvailable, and the ids are stored only when
         * kg_userId is positive; a parse failure returns with the flag still false.
         */
        private void checkQuickLoginState() {
            String json = "";
            boolean isQuickLoginEnable = false;
            if (activityRef.get() != null) {
                //判断酷狗app是否已经是支持快速登录的版本
                try {
                    Bundle metaData = activityRef.get().getApplicationContext()
                            .getPackageManager().getApplicationInfo("com.zaltatro.android", PackageManager.GET_META_DATA)
                            .metaData;
                    // A missing metadata bundle or a version of 0 leaves quick login off;
                    // NameNotFoundException means the package is not installed, which also leaves
                    // it off.
                    isQuickLoginEnable = metaData != null && metaData.getInt("quick_login_version", 0) > 0;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (isQuickLoginEnable) {
                    boolean isLogin = false;
                    //判断酷狗app是否登录
                    try {
                        Context desContext = activityRef.get().getApplicationContext()
                                .createPackageContext("com.zaltatro.android", Context.CONTEXT_IGNORE_SECURITY);
                        SharedPreferences sp = desContext
                                .getSharedPreferences("fanxing",
                                        Context.MODE_MULTI_PROCESS);
                        String encodeStr = sp.getString("fanxing", "");
                        byte[] b = Base64.decode(encodeStr, Base64.DEFAULT);
                        json = new String(b);
                        if (!TextUtils.isEmpty(json)) {
                            isLogin = true;
                        } else {
                            isLogin = false;
                        }
                    } catch (Exception e) {
                        isLogin = false;
                    }

                    if (isLogin) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(json);
                            // optLong yields 0 when the key is missing, so the stored ids are left
                            // unchanged in that case.
                            long kgLoginKugouId = jsonObject.optLong("kg_userId");
                            String kgLoginAppId = jsonObject.optString("appid");
                            if (kgLoginKugouId > 0) {
                                PrefsStore.putString("kugou_login_appid", kgLoginAppId);
                                PrefsStore.putLong("kugou_login_kugouid", kgLoginKugouId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        quickLoginAvailable = true;
                    }
                }
            }

        }


        @Override
        protected void onPostExecute(Integer result) {
            applyResult(result);
        }

        /**
         * Runs on the main thread after the check; it does nothing once the activity has been
         * collected, otherwise it adds or removes the icon to match the result.
         */
        protected void applyResult(Integer result) {
            SVMainLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (quickLoginAvailable) {
                    activity.showQuickLoginIcon();
                } else {
                    activity.hideQuickLoginIcon();
                }
            }
        }
    }

    /**
     * Same pattern as showRequestDialog, applied to authDialog: a non-cancellable tips dialog is
     * built only when none is showing.
     */
    private void showAuthDialog() {
        if (authDialog == null || !authDialog.isShowing()) {

            authDialog = DialogUtils.createTipsDialog(getActivity(), "正在请求授权...");
            authDialog.setCancelable(false);
            authDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Called from every loginWithOpenId callback and from onDestroy; does nothing when no dialog
     * is showing.
     */
    private void dismissAuthDialog() {
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.cancel();
        }
    }


}
