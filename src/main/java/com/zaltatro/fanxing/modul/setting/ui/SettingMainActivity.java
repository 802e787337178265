/*
 * Settings screen that connects its clickable views to account, feedback, about, two web pages,
 * cache clearing and logout, and shows the login state and cache size. Cache work runs on a
 * private HandlerThread through WorkerHandler. WorkerHandler stores results in the shared
 * cacheSizes field, then posts to UiHandler on the main thread so the size label is refreshed.
 * onCreate must build the views before updateLoginState touches them. It must also create
 * uiHandler before the first worker message, because the worker posts to it. onDestroy drops
 * pending UI messages and quits the worker thread.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.common.account.LogoutHelper;
import com.zaltatro.common.update.AppUpdateHelper;
import com.zaltatro.fanxing.common.storage.CacheFileUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.lang.ref.WeakReference;

public class SettingMainActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Set from the extra_jump_main extra and defaults to true when that extra is absent; after
     * logout the main frame is opened only when this is false.
     */
    private boolean jumpMain = true;
    private TextView loginText;
    private View logoutView;
    private TextView cacheSizeText;
    /**
     * Message codes shared by the two handlers: codes 1 and 2 are sent to uiHandler, and codes 3
     * and 4 to workerHandler.
     */
    private static final int MSG_UPDATE_VIEW_CACHE = 1;
    private static final int MSG_UPDATE_VIEW_CAHCE_SIZE = 2;
    private static final int MSG_CHECK_CAHCE_SIZE = 3;
    private static final int MSG_CLEAR_CACHE = 4;

    private UiHandler uiHandler;
    private WorkerHandler workerHandler;

    /**
     * Read from the KEY_FROM_SOURCE extra; stays -1 when the extra or the whole bundle is missing.
     */
    private int fromSource = -1;

    /**
     * Launches this screen, storing the flag under the same key that readIntentExtras reads back.
     */
    public static void start(Context context, boolean jumpMain) {
        Intent intent = new Intent(context, SettingMainActivity.class);
        intent.putExtra("extra_jump_main", jumpMain);
        context.startActivity(intent);
    }



    @Override
    protected void onResume() {
        // Refreshes the login views on every return to the screen, so a login or logout done in
        // another activity shows up here.
        super.onResume();
        AndroidUtils.setAdjustResize(getActivity().getWindow());
        updateLoginState(UserSession.isLoggedIn());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.h9);
        // initViews has to run before updateLoginState, which dereferences loginText and
        // logoutView.
        initViews();
        readIntentExtras();
        updateLoginState(UserSession.isLoggedIn());
        // uiHandler is built before the worker gets its first message, because the worker's reply
        // is posted to it; created here on the main thread, it handles messages on the main
        // looper.
        uiHandler = new UiHandler(this);
        workerHandler = new WorkerHandler(ensureWorkerLooper());
        // Clearing any queued size check before sending keeps at most one waiting on the worker
        // queue.
        workerHandler.removeMessages(MSG_CHECK_CAHCE_SIZE);
        workerHandler.sendEmptyMessage(MSG_CHECK_CAHCE_SIZE);
        AppUpdateHelper.checkUpdate(this);
    }

    /**
     * Leaves the field defaults in place when the intent carries no extras.
     */
    public void readIntentExtras(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jumpMain = bundle.getBoolean("extra_jump_main", true);
            fromSource = bundle.getInt("KEY_FROM_SOURCE",-1);
        }
    }

    /**
     * Registers this activity as click listener for the eight views handled in onClick, and keeps
     * the three views whose content changes later.
     */
    public void initViews() {
        findViewAndClick(R.id.a7r, this);
        findViewAndClick(R.id.a7s, this);
        findViewAndClick(R.id.a7y, this);
        findViewAndClick(R.id.a7x, this);
        findViewAndClick(R.id.a7t, this);
        findViewAndClick(R.id.a7v, this);
        findViewAndClick(R.id.a7w, this);
        findViewAndClick(R.id.a7z, this);
        loginText = (TextView) findView(R.id.a80);
        logoutView = findView(R.id.a7q);
        cacheSizeText = (TextView) findView(R.id.a7u);
    }

    /**
     * When logged in, shows the logout view and one label text; otherwise hides the view and uses
     * the other text.
     */
    private void updateLoginState(boolean isLogin) {
        logoutView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        loginText.setText(isLogin ? R.string.abo : R.string.abn);
    }

    /**
     * Static with a weak reference so queued messages do not hold the activity; a message that
     * arrives after the activity is collected, or while it is finishing, is dropped.
     */
    private static class UiHandler extends Handler {

        private WeakReference<SettingMainActivity> activityRef;

        public UiHandler(SettingMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) return;
            SettingMainActivity mActivity = activityRef.get();
            if (mActivity == null || mActivity.isFinishing()) return;

            switch (msg.what) {
                case MSG_UPDATE_VIEW_CACHE:
                    // After a clear, shows a toast and then falls into the next case so the size
                    // label is refreshed as well.
                    ToastUtils.makeText(mActivity, "缓存已清除");
                    //no break;
                case MSG_UPDATE_VIEW_CAHCE_SIZE:

                    mActivity.updateCacheSize();
                    break;
            }
        }
    }

    /**
     * Shows the second entry of cacheSizes as a file size. Until the first check finishes the
     * field is null and the label is left unchanged. After a clear the array is new long[2], so
     * the label shows the formatted value of 0.
     */
    private void updateCacheSize() {
        if(cacheSizes != null) {
            cacheSizeText.setText(ConvertUtil.formatFileSize(cacheSizes[1]));
        }
    }

    private long[] cacheSizes;

    /**
     * Non-static so it can write the activity's cacheSizes; it runs on the worker looper, keeping
     * cache scanning and deletion off the main thread.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_CAHCE_SIZE:
                    cacheSizes = CacheFileUtils.getAllCacheSize();
                    // Dropping an earlier queued refresh means back-to-back checks cause a single
                    // label update.
                    uiHandler.removeMessages(MSG_UPDATE_VIEW_CAHCE_SIZE);
                    uiHandler.sendEmptyMessage(MSG_UPDATE_VIEW_CAHCE_SIZE);
                    break;
                case MSG_CLEAR_CACHE:
                    CacheFileUtils.clearAllCache();
                    // The sizes are replaced with zeros rather than scanned again, then the UI
                    // side toasts and redraws.
                    cacheSizes = new long[2];
                    uiHandler.sendEmptyMessage(MSG_UPDATE_VIEW_CACHE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A shared click guard runs before every branch. Most branches also apply a double-click
        // check, but the clear-cache and logout views do not.
        if (!ClickDelayHelper.allowQuickClick()) return;
        switch (v.getId()) {
            case R.id.a7s:
                if (!ClickUtils.isFastDoubleClick()) {
                    boolean isLogin = UserSession.isLoggedIn();
                    if (isLogin) {
                        openActivity(SettingAdminAccountActivity.class);
                    } else {
                        openActivity(SVMainLoginActivity.class);
                        // Hides the logout view, since the user is not logged in.
                        updateLoginState(false);
                    }
                }
                break;
            case R.id.a7x:
                if (!ClickUtils.isFastDoubleClick()) {
                    StatEvents.onEvent(this, "fx3_setting_click_feedback");
                    AppNavigator.openFeedback(this);
                    /*
                     * <b>事件：<b> 反馈入口的点击<br>
					 */
                    BiController.getInstance()
                            .track(new ItemStatEvent(getActivity(), TrackEvent.event13573));

                }
                break;
            case R.id.a7y:
                if (!ClickUtils.isFastDoubleClick()) {
                    openActivity(SettingAboutActivity.class);
                    /*
                     * <b>事件：<b> 关于我们的点击<br>
					 */
                    BiController.getInstance()
                            .track(new ItemStatEvent(getActivity(), TrackEvent.event13574));
                }
                break;
            case R.id.a7t: {
                // Clearing starts only on the positive button, and the work is handed to the
                // worker thread; the null check skips sending when no worker handler is set.
                DialogUtils.showConfirmDialog(getActivity(), "清除缓存", "你确定要清除缓存吗？", "确定", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        if (workerHandler != null) {
                            workerHandler.sendEmptyMessage(MSG_CLEAR_CACHE);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            }
            case R.id.a7v:
                if(!ClickUtils.isFastDoubleClick()){
                    AppNavigator.openWebPage(this,"用户服务协议","https://h5.app.example/1822/about/html/service.html");
                }
                break;
            case R.id.a7w:
                if(!ClickUtils.isFastDoubleClick()){
                    AppNavigator.openWebPage(this,"隐私协议","https://h5.app.example/1822/about/html/privacy.html");
                }
                break;
            case R.id.a7z:
                // Logged-in users get a confirmation dialog; everyone else is sent to the login
                // screen.
                if (UserSession.isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    openActivity(SVMainLoginActivity.class);
                }
                break;
        }
    }

    private void openActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }


    /**
     * On confirm, logs out, opens the main frame at its first tab only when jumpMain is false, and
     * finishes this screen in both cases; the negative button does nothing.
     */
    private void showLogoutDialog() {
        DialogUtils.showConfirmDialog(this, "提示", "您确定要退出当前账号吗?", "确定", "再看看", new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.cancel();
                // 此处点击确定后执行退出登录操作
                LogoutHelper.logout(getActivity());
                if (!jumpMain) {
                    Intent intent = new Intent(getActivity(), MainFrameActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing main frame instance and removes
                    // the activities above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("main_tabhost_index", 0);
                    intent.putExtra("main_tabhost_homepage_index", 0);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    protected HandlerThread handlerThread;

    /**
     * Creates the worker thread lazily and returns its looper; HandlerThread.getLooper waits until
     * the started thread has prepared its looper, so the result is usable at once. Later calls
     * reuse the same thread until onDestroy clears the field.
     */
    public Looper ensureWorkerLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(BaseUIActivity.class.getName(), getThreadPriority());
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    /**
     * Priority passed to the HandlerThread constructor; subclasses can override it.
     */
    protected int getThreadPriority() {
        return Thread.MAX_PRIORITY;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued UI messages stops refreshes from running against a destroyed screen.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            // Quitting ends the worker looper and discards its pending messages; nulling the field
            // lets ensureWorkerLooper start a fresh thread if it is called again.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    protected String getPageName() {
        return "设置";
    }

}
