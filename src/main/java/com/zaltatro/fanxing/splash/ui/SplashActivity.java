/*
 * Acts as the launch activity that settles startup and then hands off to MainFrameActivity.
 * onCreate first lets AlipayRedirectHandler consume a payment-return link and drops duplicate
 * launcher starts. It then records first-launch stats, clears legacy credentials, refreshes or
 * starts login, and requests storage permission. Only a full grant reaches showSplash; any denial
 * shows a toast and closes. showSplash goes straight home or shows an image or video SplashView,
 * whose listener callbacks drive the exit. Every exit to the main screen retargets the incoming
 * Intent.
 */
package com.zaltatro.fanxing.splash.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.AppUsageTimer;
import com.zaltatro.fanxing.core.modul.user.helper.LegacyCredentialCleaner;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.modul.mobilelive.follow.cache.UserInfoLoader;
import com.zaltatro.fanxing.splash.ImageSplashView;
import com.zaltatro.fanxing.splash.Splash;
import com.zaltatro.fanxing.splash.SplashView;
import com.zaltatro.fanxing.splash.VideoSplashView;
import com.zaltatro.fanxing.splash.entity.CircleCountdownDrawable;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;

/**
 * 闪屏页
 *
 */
public class SplashActivity extends Activity implements SplashView.SplashViewListener {

    private static final String TAG = "SplashActivity";

    private SplashView splashView;

    private TextView skipView;

    /**
     * Set only when the payment link was consumed; in that case onCreate returns before any layout
     * is set.
     */
    private boolean redirectHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 支付宝回跳：走专用处理逻辑，不触发常规登录/启动链路
        if (consumeAlipayRedirect()) {
            // The handler has already called finish by the time it returns true, so returning here
            // just ends setup.
            redirectHandled = true;
            return;
        }

        // A launcher MAIN start into a task that already has activities below this one is closed
        // at once. Other non-root starts, such as deep links, continue.
        if (!isTaskRoot()) {
            final Intent mainIntent = getIntent();
            final String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(action, Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        //记录启动的时间戳
        AppUsageTimer.onAppStart();

        // 检查是否首次启动
        if (AppUsageTimer.isFirstLaunch(this)) {
            // 首次启动，记录启动时间
            long startTime = AndroidUtils.getCurrentTimeSeconds();
            // Runs only on first launch, logging the start time in seconds along with a first-user
            // event.
            StatEvents.onEvent(this, "app_active_time", String.valueOf(startTime));
            StatEvents.onEvent(this, "app_active_first_user");
        }

        LegacyCredentialCleaner.clearLegacyCredentials(this);

        // Logged-in users have their info refreshed; otherwise login starts and user info is
        // loaded on success. Errors and cancel are ignored, and the permission request below runs
        // either way.
        if (UserSession.isLoggedIn()) {
            // Login work runs in parallel with the permission request below, and the splash does
            // not wait for it.
            UserHelper.refreshLoginState(this, null);
        } else {
            com.zaltatro.common.login.LoginHelper.login(this, new LoginListener() {
                @Override
                public void onSuccess(LoginResult state) {
                    UserInfoLoader.loadUserInfo(getApplicationContext(), state.userId);
                }

                @Override
                public void onError(int errorCode, String errorMsg, String userNickName) {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        //申请存储权限
        com.zaltatro.shortvideo.common.permission.PermissionRequest.with(this)
                .permissions(com.zaltatro.shortvideo.common.permission.group.Permissions.STORAGE)
                .request(new com.zaltatro.shortvideo.common.permission.PermissionCallback() {
                    @Override
                    public void onGranted(java.util.List<String> permissions, boolean allGranted) {
                        // A partial grant is handled like an ordinary, non-permanent denial.
                        if (allGranted) showSplash();
                        else handlePermissionDenied(false);
                    }

                    @Override
                    public void onDenied(java.util.List<String> permissions, boolean permanentDenied) {
                        handlePermissionDenied(permanentDenied);
                    }
                });
    }

    /**
     * Both branches finish the activity without opening the main screen, so denying storage ends
     * the launch. A permanent denial also calls handleNeverAsk.
     */
    private void handlePermissionDenied(boolean permanentDenied) {
        if (permanentDenied) {
            com.zaltatro.shortvideo.common.permission.PermissionRequest.handleNeverAsk(this, true);
            ToastUtils.showShort("1822需要获取设备存储权限,保存视频、图片资料,可在设置页手动开启");
        } else {
            ToastUtils.showShort("1822需要获取设备存储权限,保存视频、图片资料");
        }
        finish();
    }

    private void showSplash(){
        // 首页启动类型直接跳转到首页
        if (isHomePageIntent(getIntent())) {
            //跳转到主页
            openMainFrame();
        } else {
            setContentView(R.layout.dh);
            // 隐藏状态栏与导航栏，沉浸式全屏
            setupFullscreen();
            // A deep link with a non-empty actionType query parameter uses a fresh Splash instead
            // of the cached one.
            if (hasActionTypeUri()) {
                showSplashView(new Splash());
            } else {
                showSplashView(com.zaltatro.fanxing.splash.SplashHandler.getInstance().getCachedSplash());
            }
        }
    }

    private void setupFullscreen() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setNavigationBarColor(0x00000000);
        }
    }

    private void showSplashView(Splash splash) {
        // Only types 2 and 3 create the skip button; every other type falls back to the video view
        // without one.
        switch (splash.type) {
            case 2:
                initSkipButton();
                splashView = new ImageSplashView(this);
                break;
            case 3:
                initSkipButton();
                splashView = new VideoSplashView(this);
                break;
            default:
                splashView = new VideoSplashView(this);
                break;
        }
        // The view is attached to the layout container before show, and its callbacks come back to
        // this activity as the listener.
        splashView.attachTo((ViewGroup) findViewById(R.id.uq));
        splashView.show(splash);
    }

    /**
     * 初始化跳过按钮
     */
    private void initSkipButton() {
        skipView = (TextView) findViewById(R.id.ur);
        skipView.setBackgroundDrawable(new CircleCountdownDrawable());
        skipView.setOnClickListener(skipClickListener);
    }

    /**
     * 跳过按钮点击监听
     */
    public View.OnClickListener skipClickListener = v -> openMainFrame();

    @Override
    public boolean onClicked(Splash splash) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "onSplashClicked splash:" + splash);
        }
        boolean interrupt = false;
        // The returned flag is true only when the splash supports clicks, in which case the click
        // is tracked and the main screen is opened with the splash data.
        if (splash != null && splash.supportClick()) {
            interrupt = true;
            //点击开屏广告
            BiController.getInstance().dispatch(TrackEvent.event14068);
            openMainWithSplash(splash);
        }
        return interrupt;
    }

    @Override
    public void onFinished(Splash splash) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "onSplashComplete splash:" + splash);
        }
        ViewUtils.hide(skipView);
        // A finished splash and a skip click both end in openMainFrame.
        openMainFrame();
    }

    @Override
    public void onShown(Splash splash) {
        if (DebugLog.debug) {
            DebugLog.infoTag(TAG, "onSplashStart splash:" + splash);
        }
        //开屏广告展现
        BiController.getInstance().dispatch(TrackEvent.event14067);
        if (skipView != null) {
            // The cast holds because initSkipButton set this drawable. skipView exists only for
            // types 2 and 3, and the countdown uses the splash's time_length.
            CircleCountdownDrawable progressDrawable = (CircleCountdownDrawable) skipView.getBackground();
            progressDrawable.startCountdown(splash.time_length);
            skipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed(Splash splash) {
        ((ViewGroup) findViewById(R.id.uq)).removeView(splashView.getView());
        showSplashView(new Splash());
    }

    /**
     * 处理支付宝回跳 Intent
     *
     * @return true 表示已处理
     */
    private boolean consumeAlipayRedirect() {
        AlipayRedirectHandler handler = new AlipayRedirectHandler(this);
        return handler.handleAlipayIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.zaltatro.fanxing.core.common.logger.FxLogger.debug(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redirectHandled) {
        }
    }

    private boolean hasActionTypeUri() {
        Uri uri = getIntent().getData();
        Log.i("SplashActivity", "handleIntent uri:" + uri);
        // Returns false when the Intent has no data URI.
        if (uri != null) {
            String actionType = uri.getQueryParameter("actionType");
            return !TextUtils.isEmpty(actionType);
        }
        return false;
    }

    /**
     * 是否是首页启动类型
     *
     * @param intent
     * @return
     */
    private boolean isHomePageIntent(Intent intent) {
        boolean homePageIntent = false;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.zaltatro.fanxing.ACTION_HOME_PAGE".equals(action)) {
                Bundle extraData = intent.getBundleExtra("extra_datas");
                if (extraData != null) {
                    intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
                }
                homePageIntent = true;
            } else if (Intent.ACTION_VIEW.equals(action)) {
                if (intent.getData() != null) {
                }
            }
        }
        // True only for the home-page action; VIEW intents and all other actions give false.
        return homePageIntent;
    }

    public Activity getActivity() {
        return this;
    }

    private void openMainWithSplash(Splash splash) {
        Intent intent = getIntent();
        // Reuses the incoming Intent, so its action, data and extras reach MainFrameActivity.
        // CLEAR_TOP reuses an existing instance in the task instead of stacking a new one.
        intent.setClass(getActivity(), MainFrameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The clicked splash is passed to the main screen under KEY_SPLASH_DATA.
        intent.putExtra("KEY_SPLASH_DATA", splash);
        startActivity(intent);
        // Plain finish here, unlike openMainFrame, which also plays the a3/a4 exit transition.
        finish();
    }

    /**
     * 打开主界面
     */
    private void openMainFrame() {
        Intent intent = getIntent();
        intent.setClass(getActivity(), MainFrameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finishWithTransition();
    }

    public void finishWithTransition() {
        super.finish();
        // overridePendingTransition is called right after finish so the exit uses these
        // animations.
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on this screen, so the user cannot leave the splash with the back key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
