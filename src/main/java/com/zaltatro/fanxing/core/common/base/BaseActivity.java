/*
 * Base activity that ties each screen into shared app services. On create it runs app
 * initialization and registers itself as a page source. On resume and pause it reports to
 * Analytics. On destroy it undoes that registration, leaves EventBus and releases toasts and the
 * consume dialog. It builds a page path from its own page name plus a SourceGroup of pushed child
 * sources. EventBus main-thread handlers turn login, user-info, hotfix, consume and match events
 * into overridable hooks or dialogs, and activity results whose code is pending in
 * ItemEventListener are passed to matching fragments at any nesting depth.
 */
package com.zaltatro.fanxing.core.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.listener2.ItemEventListener;
import com.zaltatro.common.app.monitor.BlockMonitor;
import com.zaltatro.fanxing.core.analytics.PageSource;
import com.zaltatro.fanxing.core.analytics.PageSourceCollection;
import com.zaltatro.fanxing.core.analytics.SourceGroup;
import com.zaltatro.fanxing.core.common.analytics.Analytics;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.config.AppInitializer;
import com.zaltatro.fanxing.core.common.utils.ActivityCleaner;
import com.zaltatro.fanxing.core.common.utils.CustomToast;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.hotfix.FixDialogActivity;
import com.zaltatro.fanxing.core.hotfix.event.FixEvent;
import com.zaltatro.fanxing.core.modul.user.event.ConsumeEvent;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.core.modul.user.helper.AppUsageTimer;
import com.zaltatro.fanxing.shortvideo.model.CodeLabel;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AbsSlideFragmentActivity implements PageSource {

    /**
     * Created per instance with the concrete subclass's simple name, not the name BaseActivity.
     */
    InstanceTracker observer = new InstanceTracker(this.getClass().getSimpleName());

    protected Toast mToast;
    /**
     * Holds the child page sources pushed by this screen. It is created in onCreate, so
     * pushSource, popSource and encodeSource need onCreate to have run first.
     */
    private SourceGroup pageSourceImpl;

    @Override
    protected boolean isEnableActivityAnimal() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every activity creation, and passed the application context rather than this
        // activity.
        AppInitializer.init(getApplicationContext());
        // Created before addSource, so encodeSource has a group to read as soon as this activity
        // is listed in the collection.
        pageSourceImpl = new SourceGroup("/");
        // Paired with removeSource at the end of onDestroy.
        PageSourceCollection.getInstance().addSource(this);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        // Analytics is told before super.onResume, and onAppForeground is called each time any
        // subclass resumes.
        Analytics.onResume(this);
        AppUsageTimer.onAppForeground();
        super.onResume();
    }

    protected void onPause() {
        Analytics.onPause(this);
        super.onPause();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // SdkFacade sees every touch before normal dispatch. Any value it returns is not used, and
        // the result comes from the view hierarchy.
        SdkFacade.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy. The SDK's activity record is popped, EventBus drops
        // this subscriber, toasts for this context are cancelled, and the consume dialog is
        // dismissed so it does not outlive the window.
        SdkFacade.popActivity(this);
        EventBus.getDefault().unregister(this);
        CustomToast.cancel(this);
        ActivityCleaner.clean(this);
        if (mConsumeDialog != null) {
            mConsumeDialog.dismiss();
            mConsumeDialog = null;
        }
        PageSourceCollection.getInstance().removeSource(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Subclasses override this to name themselves in the page path. The empty default leaves this
     * activity out of encodeSource.
     */
    protected String getPageName() {
        return "";
    }

    @Override
    public void pushSource(PageSource source) {
        pageSourceImpl.pushSource(source);
    }

    @Override
    public void popSource(PageSource source) {
        pageSourceImpl.popSource(source);
    }

    @Override
    public String encodeSource() {
        // A non-empty page name gets a leading slash and goes before the group's encoding. With
        // the name feed and a group encoding S, the result is /feed followed by S; an empty name
        // returns S alone.
        return !TextUtils.isEmpty(getPageName()) ? '/' + getPageName() + pageSourceImpl.encodeSource() : pageSourceImpl.encodeSource();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * 卡顿监控：记录 Activity 创建状态
     */
    private void monitorActivityCreate() {
        if (BlockMonitor.getInstance().isReady()) {
            BlockMonitor.getInstance().recordState(this, 1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BlockMonitor.getInstance().recordStateOpen(BaseActivity.this, true, 1073741825);
                }
            });
        }
    }

    @Override
    public void finish() {
        // Cancels any toast held in mToast before finishing, then clears the field.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = null;
        super.finish();
    }

    public void showToastShort(String error) {
        // Exceptions thrown by CustomToast are caught here and in the other string overloads, so a
        // failure to show a toast does not reach the caller.
        try {
            CustomToast.show(this, error);
        } catch (Exception e) {
        }
    }

    public void showToastShort(int error) {
        // The int overloads look up a string resource id through getString and then reuse the
        // string version.
        showToastShort(getString(error));
    }

    public void showToastLong(String error) {
        try {
            CustomToast.showLong(this, error);
        } catch (Exception e) {
        }
    }

    public void showToastLong(int error) {
        showToastLong(getString(error));
    }

    public void showToast(String error, int duration, boolean center) {
        try {
            CustomToast.showWithIcon(this, error, duration, center);
        } catch (Exception e) {
        }
    }

    public void showToast(int errorID, int duration) {
        // Defaults to a toast that is not centered.
        showToast(getString(errorID), duration, false);
    }

    public void showToast(int errorID, int duration, boolean center) {
        showToast(getString(errorID), duration, center);
    }

    public void showToastShort(String error, boolean center) {
        try {
            CustomToast.showWithIcon(this, error, Toast.LENGTH_SHORT, center);
        } catch (Exception e) {
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public ImageLoader getImageLoader() {
        return SdkFacade.getImageLoader();
    }

    /**
     * EventBus delivers this on the main thread when this activity is registered. A null message
     * or an unlisted code is ignored, and the three login codes map to hooks that subclasses
     * override.
     */
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case EventMessage.LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case EventMessage.LOGIN_FAIL:
                onLoginFail();
                break;
            case EventMessage.LOGOUT:
                onLogout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes found among the values of ItemEventListener.pendingRequestCodes are routed to
        // fragments. Any other code takes the default path.
        if (fragmentRequestCode(requestCode)) {
            // Each top-level fragment goes through the overload below, which filters by canSelect
            // and walks down into child fragments.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    onActivityResult(fragment, requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delivers a result to one fragment and then recursively to its descendants. A fragment
     * receives the result only if it implements ItemEventListener and canSelect accepts the code.
     * An empty pendingRequestCodes ends the walk at once.
     */
    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (ItemEventListener.pendingRequestCodes.size() == 0)
            return;
        if (fragment instanceof ItemEventListener) {
            if (((ItemEventListener) fragment).canSelect(requestCode)) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Children are walked even when the parent did not take the result, so a nested listener
        // still receives it.
        List<Fragment> childList = fragment.getChildFragmentManager().getFragments();
        if (childList == null || childList.size() == 0)
            return;
        for (Fragment temp : childList) {
            // The recursive call delivers to temp itself and then walks its children.
            onActivityResult(temp, requestCode, resultCode, data);
        }

    }

    /**
     * Matches against the values of pendingRequestCodes, not its keys, with a linear scan. An empty cache
     * always returns false.
     */
    private boolean fragmentRequestCode(int requestCode) {
        if (ItemEventListener.pendingRequestCodes.size() == 0)
            return false;
        for (int i = 0; i < ItemEventListener.pendingRequestCodes.size(); i++) {
            // valueAt reads the i-th stored value. With stored codes 100 and 200, a request code
            // of 200 matches at i = 1.
            if (ItemEventListener.pendingRequestCodes.valueAt(i) == requestCode)
                return true;
        }
        return false;
    }

    public void onEventMainThread(UserInfoEvent event) {
        // Type 0 is ignored, and so is any event that arrives while the activity is finishing.
        // Other types go to onUpdateUserInfo.
        if (!isFinishing() && event.type != 0) {
            onUpdateUserInfo(event.type);
        }
    }


    public void onEventMainThread(FixEvent event) {
        // Only levels above 1 open FixDialogActivity, which is given the level. A null event, or a
        // level of 0 or 1, does nothing.
        if (event != null && event.level > 1) {
            Intent service = FixDialogActivity.createIntent(this, event.level);
            startActivity(service);
        }
    }

    /**
     * Empty hooks for subclasses to override. The base class does nothing on login success, login
     * failure, logout or user-info updates.
     */
    public void onLoginSuccess() {

    }

    public void onLoginFail() {

    }

    public void onLogout() {

    }

    public void onUpdateUserInfo(int type) {

    }

    public boolean isLogin() {
        // Reads the state from UserSession on each call and caches nothing.
        return UserSession.isLoggedIn();
    }

    /**
     * Shows the message with one OK button. Pressing OK closes the dialog, and finishes this
     * activity only when its concrete class's simple name is in the list below; otherwise the
     * screen stays open.
     */
    public void showSystemBanDialog(final String message) {
        // Captured as the subclass's simple name, so matching compares bare names such as
        // MallActivity, not package-qualified ones.
        final String activityName = this.getClass().getSimpleName();
        String okMsg = getString(R.string.g5);
        DialogUtils.showOkDialogCancelable(this,
                null,
                message,
                okMsg,
                false,
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.cancel();
                        String[] whiteList = {
                                "UpdateUserInfoActivity",
                                "HaveSeenActivity",
                                "MessageListActivity",
                                "MyFollowNotifySettingActivity",
                                "PhotoFullScreenActivity",
                                "PhotoCommentListActivity",
                                "PhotoListActivity",
                                "BuyMountActivity",
                                "MallActivity",
                                "AlipayActivity",
                                "MobileCardActivity",
                                "UnionpayActivity",
                                "SongMainActivity"
                        };
                        // An exact, case-sensitive comparison; the first match finishes the
                        // activity and returns.
                        for (String temp : whiteList) {
                            if (activityName.equals(temp)) {
                                finish();
                                return;
                            }
                        }

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {

                    }
                });
    }

    /**
     * One consume dialog, reused across events and dismissed and cleared in onDestroy.
     */
    private Dialog mConsumeDialog;

    public void onEventMainThread(ConsumeEvent event) {
        Activity topActivity = SdkFacade.getTopActivity();
        // Only the activity that SdkFacade reports as top reacts, so when several screens receive
        // the same event just one dialog appears.
        if (this == topActivity && !isFinishing()) {
            showConsumeInterrupt(event.message);
        }
    }

    private void showConsumeInterrupt(String message) {
        // An empty or null message falls back to a string resource.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.a97);
        }
        // The first event builds the dialog. Later events reuse it, updating the text and showing
        // it again only if it is hidden, so a dialog already on screen keeps its old text.
        if (mConsumeDialog == null) {
            mConsumeDialog = DialogUtils.showOkDialog(this, null, message, "更改密码", new DialogUtils.DialogButtonListener() {

                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();

                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {

                }
            });
        } else if (!mConsumeDialog.isShowing()) {
            // Reaches the dialog's message view through the framework id android.R.id.message.
            TextView tv = (TextView) mConsumeDialog.findViewById(android.R.id.message);
            tv.setText(message);
            mConsumeDialog.show();
        }
    }

    /**
     * Builds the tag format that FragmentPagerAdapter gives its pages, so a pager page can be
     * found by tag. A viewId of 5 and an id of 2 give android:switcher:5:2.
     */
    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }


    public void onEventMainThread(CodeLabel event) {
        // Acts once after entry from an H5 match, because the flag is cleared whatever the event
        // carried. Code 10 wins over the label check, and an event that matches neither only
        // clears the flag.
        if (UserSession.isFromH5Match()) {
            // 10：弹出站内报名弹窗
            if (event.code == 10) {
                showJoinMatchDialogWithInner();
            } else if ("h5_act_collect_like_4".equals(event.label)) {
                showCollectionVideoAddDialog();
            }
            UserSession.setFromH5Match(false);
        }
    }

    /**
     * Shows the publish-success prompt with the stored match alert, or a default text when that is
     * empty. OK opens the H5 match URL with ACTION_VIEW in whatever app handles it, or shows a
     * failure toast if no URL is stored. The H5-match flag is cleared as soon as the dialog is
     * shown, before the user answers.
     */
    public void showJoinMatchDialog() {
        DialogUtils.showOkDialogCancelable(this, "发布成功",
                TextUtils.isEmpty(UserSession.getMatchAlert()) ? "请前往报名页面选择作品参赛" : UserSession.getMatchAlert(),
                "确定", false, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        if (!TextUtils.isEmpty(UserSession.getH5MatchUrl())) {
                            Uri uri = Uri.parse(UserSession.getH5MatchUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            ToastUtils.makeToast(BaseActivity.this, "跳转失败，请手动打开报名网页", Toast.LENGTH_SHORT);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        UserSession.setFromH5Match(false);
    }

    /**
     * Same prompt as showJoinMatchDialog, but OK opens the match URL through AppNavigator's
     * contest web page instead of an outside viewer.
     */
    public void showJoinMatchDialogWithInner() {
        DialogUtils.showOkDialogCancelable(this, "发布成功",
                TextUtils.isEmpty(UserSession.getMatchAlert()) ? "请前往报名页面选择作品参赛" : UserSession.getMatchAlert(),
                "确定", false, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        if (!TextUtils.isEmpty(UserSession.getH5MatchUrl())) {
                            AppNavigator.openContestWebPage(BaseActivity.this, "", UserSession.getH5MatchUrl());
                        } else {
                            ToastUtils.makeToast(BaseActivity.this, "跳转失败，请手动打开报名网页", Toast.LENGTH_SHORT);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        UserSession.setFromH5Match(false);
    }

    /**
     * 提示前往集赞活动页面分享作品
     */
    public void showCollectionVideoAddDialog() {
        // OK opens a fixed activity page through AppNavigator. Unlike the match dialogs, this one
        // does not clear the H5-match flag itself.
        DialogUtils.showOkDialogCancelable(this, "发布成功",
                TextUtils.isEmpty(UserSession.getMatchAlert()) ? "请前往集赞活动页面分享作品吧~" : UserSession.getMatchAlert(),
                "确定", false, new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        String url = "https://activity.vendor.example/1822collectLike/dist/index.html";

                        AppNavigator.openWebPage(BaseActivity.this, "", url);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

}
