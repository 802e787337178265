/*
 * Static helpers that build intents and start the app's screens: login, web pages, settings, the
 * video player, chat, profiles, topics and more. Most methods put extras under fixed string keys
 * and add FLAG_ACTIVITY_NEW_TASK when the caller's Context is not an Activity. Two methods show
 * permission dialogs and keep the one on screen in the static dialogRefs map, so a new request
 * dismisses the old dialog first. handlePageJump and handleNotice turn server JSON into these
 * calls. The player path first hands the opus list to OpusHolder and then starts PlayerActivity
 * with only a bundle of extras.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.collegeshortvideo.module.costarcollection.ui.CostarCollectionActivity;
import com.zaltatro.collegeshortvideo.module.expression.ExpressionDetailActivity;
import com.zaltatro.collegeshortvideo.module.expression.ExpressionDetailFragment;
import com.zaltatro.collegeshortvideo.module.expression.ExpressionListActivity;
import com.zaltatro.collegeshortvideo.module.expression.ExpressionListFragment;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkActivity;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkEditActivity;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.ChatFragment;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKDetailActivity;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.PKOpusActivity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.collegeshortvideo.module.player.event.PlayState;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.helper2.ActivityInstanceChecker;
import com.zaltatro.collegeshortvideo.module.rank.BoysAndGirlsRankingActivity;
import com.zaltatro.collegeshortvideo.module.rank.ui.BGRankOpusActivity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicActivity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowEvent;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.CompleteUserInfoActivity;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.modul.auth.ui.AuthReportSuccessActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonDragFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVModifyPwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVUpdatePwdFragment;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.originalmusic.UploadOriginalMusicActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.BaseSubCategoryVideoListFragment;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The only shared state is dialogRefs: its WeakReference values do not
 * keep a closed dialog alive, and each dialog's own dismiss listener removes its entry.
 */
public class AppNavigator {
    // Dialogs currently shown, keyed by purpose, so that a second request replaces the first.
    private static Map<String, WeakReference<Dialog>> dialogRefs = new HashMap<>();

    /**
     * Opens the system page that shows details for this app's package, using a different intent
     * shape on old platform levels.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is added unconditionally, so any Context, including an application context, can
        // start the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public application-details action takes a "package:" URI. The else branch
        // covers every level of 8 or lower.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            // On API 8 and below, the settings app's details activity is named directly, and the
            // package is passed as an extra instead of as data.
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * Returns true when a user is logged in. Otherwise it opens the login page and returns false,
     * so a caller can write "if (!requireLogin(ctx)) return;".
     */
    public static boolean requireLogin(Context context) {
        if (!UserSession.isLoggedIn()) {
            openLoginPage(context);
            return false;
        }
        return true;
    }

    /**
     * Shortcut for showStudentAuthDialog with source 0. That source always leads the positive
     * button to the student-auth web page, never to the event branch.
     */
    public static boolean checkStudentAuth(final Context activity) {
        return showStudentAuthDialog(activity, 0);
    }

    /**
     * Shows the student-auth prompt only when saving video is not enabled for the user, the build
     * is not a dev version, and UserSession.isNotBlocked() is true. It returns true when the
     * dialog was shown and false when none of it ran, so the caller can tell whether the user was
     * stopped.
     */
    public static boolean showStudentAuthDialog(final Context activity, final int source) {
        if (!UserSession.isSaveVideoEnabled() && !AndroidUtils.isDevVersion() && UserSession.isNotBlocked()) {
            // A dialog still on screen under the same key is dismissed first, so two quick calls
            // never stack two prompts. Its dismiss listener runs while the map still points to it
            // and clears the old entry before the put below.
            WeakReference<Dialog> dialogRef = dialogRefs.get("check_student_auth");
            if (dialogRef != null) {
                Dialog dialog1 = dialogRef.get();
                if (dialog1 != null && dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            }
            // event13509 is dispatched each time the dialog is shown. event13510 is dispatched on
            // the positive button.
            BiController.getInstance().dispatch(TrackEvent.event13509);
            Dialog dialogs = DialogUtils.showLayoutDialog(activity, R.layout.q2, R.id.b29, R.id.b2_, AndroidUtils.dpToPx(activity, 310.0f), new DialogUtils.DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    BiController.getInstance().dispatch(TrackEvent.event13510);
                    // Source 13 does not open the web page itself. It posts UserEvent(13, "") on
                    // the default EventBus so a subscriber can handle the step. Every other source
                    // opens openStudentAuthWeb.
                    if (source == 13) {
                        EventBus.getDefault().post(new UserEvent(13, ""));
                    } else {
                        AppNavigator.openStudentAuthWeb(activity);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // The entry is removed only if the map still points to this exact dialog. A late
            // dismiss of an older dialog therefore cannot remove the entry of a newer one that
            // replaced it.
            dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WeakReference<Dialog> current = AppNavigator.dialogRefs.get("check_student_auth");
                    if (current != null && current.get() == dialog) {
                        AppNavigator.dialogRefs.remove("check_student_auth");
                    }
                }
            });
            // The reference is stored before show(), so the map already holds the dialog by the
            // time it can be dismissed.
            dialogRefs.put("check_student_auth", new WeakReference<>(dialogs));
            dialogs.show();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as showStudentAuthDialog, under its own key and layout, but without the
     * eligibility checks or a return value. It always shows and its positive button always opens
     * the student-auth page.
     */
    public static void showLandmarkEditPrivilegeDialog(final Context context) {
        WeakReference<Dialog> dialogRef = dialogRefs.get("check_landmark_edit_privilege");
        if (dialogRef != null) {
            Dialog dialog1 = dialogRef.get();
            if (dialog1 != null && dialog1.isShowing()) {
                dialog1.dismiss();
            }
        }
        BiController.getInstance().dispatch(TrackEvent.event13509);
        Dialog dialogs = DialogUtils.showLayoutDialog(context, R.layout.b1, R.id.e7, R.id.jk, AndroidUtils.dpToPx(context, 310.0f), new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                BiController.getInstance().dispatch(TrackEvent.event13510);
                AppNavigator.openStudentAuthWeb(context);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WeakReference<Dialog> current = AppNavigator.dialogRefs.get("check_landmark_edit_privilege");
                if (current != null && current.get() == dialog) {
                    AppNavigator.dialogRefs.remove("check_landmark_edit_privilege");
                }
            }
        });
        dialogRefs.put("check_landmark_edit_privilege", new WeakReference<>(dialogs));
        dialogs.show();
    }

    /**
     * Opens the in-app web activity with only a title and a URL. The web activity uses its own
     * defaults for share and back behaviour.
     */
    public static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Like openWebPage, but the caller also sets EXTRA_ENABLE_SHARE and can_back_web.
     */
    public static void openWebPageWithOptions(Context context, String title, String url, boolean enableShare, boolean canBack) {
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        bundle.putBoolean("EXTRA_ENABLE_SHARE", enableShare);
        bundle.putBoolean("can_back_web", canBack);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the web activity with a fixed league title and can_back_web set to true. The title
     * argument is not read.
     */
    public static void openContestWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "乐享音超校际联赛");
        bundle.putString("web_url", url);
        bundle.putBoolean("can_back_web", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the student-auth upload page at a fixed URL with a fixed title. This is the target of
     * the positive button in both permission dialogs.
     */
    public static void openStudentAuthWeb(Context activity) {
        Intent intent = new Intent(activity, KGFlexoWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "在校学生认证");
        bundle.putString("web_url", "http://activity.studentapp.example/studentAccount/html/upload.html?channel=118");
        // Starting an activity from a non-Activity Context requires NEW_TASK. An Activity context
        // keeps the new page in the caller's own task.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openLoginPage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SVMainLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result is delivered to the fragment's onActivityResult with the given requestCode, not
     * to its host activity.
     */
    public static void openLoginForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), SVMainLoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the fragment overload, but the activity receives the result.
     */
    public static void openLoginForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SVMainLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the phone number, account name and password hash to the new-device verification page
     * under the keys mobile, account and pwdmd.
     */
    public static void openNewDeviceVerify(Context context, String mobile, String userName, String pwdMd5) {
        Intent intent = new Intent(context, NewDeviceVerifyActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("account", userName);
        intent.putExtra("pwdmd", pwdMd5);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the generic fragment host with SVBindPhoneFragment named by class in KEY_EXTRA_CLASS,
     * plus a title, the caller's source code and the phone number.
     */
    public static void openBindPhone(Context context, String title, int source, String phoneNumber) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", source);
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Identical extras to openBindPhone. Only the host activity differs:
     * SVCommonDragFragmentActivity instead of SVCommonFragmentActivity.
     */
    public static void openBindPhoneDrag(Context context, String title, int source, String phoneNumber) {
        Intent intent = new Intent(context, SVCommonDragFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", source);
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        context.startActivity(intent);
    }

    public static void showUserPhotoPage(Context context, long userId, int pageIndex, boolean isFromSearch) {
    }

    public static void openFeedback(Context context) {
        // -1 is passed as the second argument to DKFeedBackActivity.createIntent. Only the
        // NEW_TASK flag is added here.
        Intent intent = DKFeedBackActivity.createIntent(context, -1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showPhotoDetailPage(Context context, int photoId) {
    }

    /**
     * The report page receives the id of the reported video and the caller's source code under
     * KEY_VIDEO_ID and KEY_FROM_SOURCE.
     */
    public static void openUserReport(Context context, String videoId, int source) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_FROM_SOURCE", source);
        intent.putExtra("KEY_VIDEO_ID", videoId);
        context.startActivity(intent);
    }

    // Opens the page described by a jump object; login-related types need hasPermission.
    public static void handlePageJump(Context context, boolean hasPermission, JSONObject json) {
        // A null json does nothing. A missing or non-integer pageType is printed and ends the
        // call. params may be null, and each branch that needs it checks for that or fails into
        // the outer catch.
        if (json != null) {
            int pageType;
            JSONObject params;
            try {
                pageType = json.getInt("pageType");
                params = json.optJSONObject("params");
                json.optInt("subPageId");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Without hasPermission, the types 1007, 1008 and 1103 are skipped entirely. Every
                // other type runs either way.
                if (hasPermission || !(1007 == pageType || 1008 == pageType || 1103 == pageType)) {
                    if (1007 == pageType) {
                        openLoginPage(context);
                    } else if (1008 == pageType) {
                    } else {
                        if (1009 == pageType) {
                            // A null params ends the call here. A missing fxUserId throws, and the
                            // outer catch prints it.
                            if (params == null) {
                                return;
                            }
                            params.getInt("fxUserId");
                        } else if (1102 != pageType) {
                            if (1103 == pageType) {
                                openLoginPage(context);
                            } else if (1107 == pageType) {
                                if (params != null) {
                                    // getString throws when url is missing, which aborts this
                                    // branch through the outer catch. actionView defaults to 0
                                    // when it is absent or not an int, so only an explicit 1 shows
                                    // the app chooser.
                                    String url = params.getString("url");
                                    int actionView = 0;
                                    try {
                                        actionView = params.getInt("actionView");
                                    } catch (Exception e2) {
                                    }
                                    openExternalBrowser(context, url, actionView == 1);
                                }
                            } else if (1019 != pageType) {
                                if (1040 == pageType) {
                                    // params is used without a null check here, so a 1040 jump
                                    // without params reaches the outer catch. Otherwise follow
                                    // falls back to 0 and userId must be present.
                                    EventBus.getDefault().post(new FollowEvent(params.optInt("follow"), params.getLong("userId")));
                                } else if (1203 != pageType) {
                                    // In this last branch only 1042 goes on to refreshLoginState.
                                    // 1041 and any unlisted type return with no action.
                                    if (1041 == pageType || 1042 != pageType) {
                                        return;
                                    }
                                    UserHelper.refreshLoginState(context, null);
                                }
                            } else {
                                // redirectUrl is read from the top-level object, not from params.
                                // An empty value opens nothing, and a missing one throws into the
                                // outer catch.
                                String redirectUrl = json.getString("redirectUrl");
                                if (!TextUtils.isEmpty(redirectUrl)) {
                                    openBrowser(context, redirectUrl);
                                }
                            }
                        } else if (params != null) {
                            // Type 1102: the int fxUserId is widened to long for openPhotoList.
                            int userId = params.getInt("fxUserId");
                            openPhotoList(context, userId);
                        }
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    public static void openPhotoList(Context context, long userId) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The user_id extra is left out when it is the logged-in user's own id. It is added when
        // nobody is logged in or when the id belongs to someone else.
        if (!UserSession.isLoggedIn() || UserSession.getUserId() != userId) {
            intent.putExtra("user_id", userId);
        }
        context.startActivity(intent);
    }

    /**
     * Opens url in an outside app with ACTION_VIEW. With showAll the system chooser is shown;
     * otherwise the stock browser package is tried first, then the first activity that resolves
     * the intent. Each failure is printed, never thrown.
     */
    public static void openExternalBrowser(Context context, String url, boolean showAll) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // setFlags leaves NEW_TASK as the only flag, so this works from any Context. The copy made
        // below inherits it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showAll) {
            try {
                context.startActivity(Intent.createChooser(intent, "选择浏览器打开"));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Prefer the stock browser, otherwise fall back to the first matching activity.
        Intent browserIntent = new Intent(intent);
        try {
            browserIntent.setPackage("com.android.browser");
            // When that package is not installed, startActivity throws. The catch lets control
            // fall through to the generic lookup.
            context.startActivity(browserIntent);
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // If no activity matches, the list is empty and nothing is started.
            List<ResolveInfo> dataList = context.getPackageManager().queryIntentActivities(intent, 65536);
            if (dataList != null && dataList.size() > 0) {
                ResolveInfo resolveInfo = dataList.get(0);
                // Pinning the first match's package skips the chooser. With several browsers
                // installed, the one picked depends on the order the package manager returns.
                intent.setPackage(resolveInfo.activityInfo.packageName);
                context.startActivity(intent);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public static void showSignWayPage(Context context, String token, boolean ifGoNewSignWay, String imgPath) {
    }

    public static void openAuthReport(Context context, String message, boolean isHaveOpusId, int source) {
        // The success page is built by AuthReportSuccessActivity.createIntent from the message,
        // the opus flag and the source. No NEW_TASK is added, so context is expected to be an
        // Activity.
        Intent intent = AuthReportSuccessActivity.createIntent(context, message, isHaveOpusId, source);
        context.startActivity(intent);
    }

    public static void openAudioChoice(Context context, Bundle bundle) {
        // Below API 18 a toast is shown and the picker is never opened. In debug builds a
        // PlayState(true) event is also posted before returning.
        if (!PermissionUtils.isJellyBeanMr2OrLater()) {
            ToastUtils.makeText(context, R.string.a88);
            if (SdkFacade.debugEnabled) {
                EventBus.getDefault().post(new PlayState(true));
                return;
            }
            return;
        }
        Intent intent = new Intent(context, AudioChoiceActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void openOriginalMusicUpload(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UploadOriginalMusicActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike the other bundle-taking helpers, the bundle is nested as one extra under
     * extra_key_object instead of merged into the intent's extras.
     */
    public static void openLocalVideoList(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SVLocalVideoListActivity.class);
        intent.putExtra("extra_key_object", bundle);
        context.startActivity(intent);
    }

    /**
     * Handles a notice object. Type 1001 returns at once. Type 1002 copies params.copyStr to the
     * clipboard when params and context are present and the string is non-empty. Every other type
     * does nothing.
     */
    public static void handleNotice(Context context, JSONObject json) {
        if (json != null) {
            int noticeType = json.optInt("noticeType");
            JSONObject params = json.optJSONObject("params");
            if (1001 == noticeType) {
                return;
            }
            if (1002 == noticeType && params != null && context != null) {
                try {
                    String copyText = params.optString("copyStr");
                    if (!TextUtils.isEmpty(copyText)) {
                        ClipboardUtils.copyText(context, copyText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The audio entity is passed as a Parcelable along with the entry point (from) and the source
     * type, under the key.audio.* keys.
     */
    public static void openAudioCollection(Context context, AudioEntity audioItem, int from, int sourceType) {
        Intent intent = new Intent(context, VideoCollectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key.audio.entity", audioItem);
        bundle.putInt("key.audio.collection.from", from);
        bundle.putInt("key.audio.collection.sourcetype", sourceType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds a minimal AudioEntity holding only the audio id and the user audio id, then opens the
     * same page as openAudioCollection. hash is not stored.
     */
    public static void openAudioCollectionById(Context context, String audioId, String hash, String userAudioId, int from, int sourceType) {
        AudioEntity audioEntity = new AudioEntity();
        audioEntity.audio_id = audioId;
        audioEntity.user_audio_id = userAudioId;
        openAudioCollection(context, audioEntity, from, sourceType);
    }

    public static void openCostarCollection(Context context, String audioId, int from) {
        // An empty or null audioId starts nothing.
        if (!TextUtils.isEmpty(audioId)) {
            Intent intent = new Intent(context, CostarCollectionActivity.class);
            intent.putExtra("key.audio.id", audioId);
            intent.putExtra("key.audio.collection.from", from);
            context.startActivity(intent);
        }
    }

    /**
     * Same as openPlayer.
     */
    public static void startVideoPlayer(Context context, Bundle bundle, List<? extends OpusInfo> opusList) {
        // The empty-list check and the OpusHolder hand-off in openPlayer apply to this entry point
        // as well.
        openPlayer(context, bundle, opusList);
    }

    /**
     * Opens the page of the topic topicId.
     */
    public static void startTopicDetail(Context context, String topicId) {
        // This is the same TopicActivity imported at the top. It is keyed by id only, the way
        // openTopicById does it, but also works from a non-Activity context.
        Intent intent = new Intent(context, com.zaltatro.collegeshortvideo.module.topic.ui.TopicActivity.class);
        intent.putExtra("extra_topic_id", topicId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPlayer(Context context, Bundle bundle, List<? extends OpusInfo> opusList) {
        // A null or empty list starts nothing. The list itself never goes into the intent: it is
        // stored in OpusHolder, and only the bundle travels as extras.
        if (opusList != null && opusList.size() != 0) {
            OpusHolder.replaceOpusList(opusList);
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtras(bundle);
            // When ActivityInstanceChecker reports PlayerActivity at its limit, with 2 passed as
            // the limit, CLEAR_TOP is set. This returns to an existing player instead of stacking
            // another one.
            if (ActivityInstanceChecker.isActivityAtLimit(PlayerActivity.class, 2)) {
                // setFlags replaces all flags, so it must run before the NEW_TASK addFlags below.
                // In the reverse order NEW_TASK would be lost.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void openVideoPlayer(Context context, String videoId, String gif, String link, int fromSource) {
        // An empty videoId starts nothing. Otherwise a one-item list is built holding only the id
        // and the link, and gif is not stored.
        if (!TextUtils.isEmpty(videoId)) {
            List<OpusInfo> opusList = new ArrayList<>();
            OpusInfo opusEntity = new OpusInfo();
            opusEntity.id = videoId;
            opusEntity.link = link;
            opusList.add(opusEntity);
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", fromSource);
            // With a single item, position 0 and page index 0 point at that item. The fo value
            // marks the playback as an external jump.
            bundle.putInt("key.position", 0);
            bundle.putInt("key.page.index", 0);
            bundle.putString("key.player.activity.fo", "外部跳转");
            openPlayer(context, bundle, opusList);
        }
    }

    public static void openBrowser(Context context, String url) {
        // Always opens with the more button shown.
        openBrowserActivity(context, url, true);
    }

    public static void openBrowserActivity(Context context, String url, boolean showMoreButton) {
        // A null context is ignored instead of throwing. The URL goes in as intent data, not as an
        // extra.
        if (context != null) {
            Intent intent = new Intent(context, BrowserActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.putExtra("show_more_button", showMoreButton);
            context.startActivity(intent);
        }
    }

    /**
     * Hosts SVUpdatePwdFragment with the title "modify password". openSetPassword below uses
     * SVModifyPwdFragment with the title "set password", so the names are swapped relative to
     * their fragments.
     */
    public static void openChangePassword(Context context) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVUpdatePwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "修改密码");
        context.startActivity(intent);
    }

    public static void openSetPassword(Context context) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", SVModifyPwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "设置密码");
        context.startActivity(intent);
    }

    public static void openPhotoSelect(Activity activity, int requestCode, String savePath) {
        // The camera intent is built by PhotoSelectActivity with the path where the photo is to be
        // saved. The caller gets the result through onActivityResult with requestCode.
        Intent intent = PhotoSelectActivity.createCameraIntent(activity, savePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMineHome(Context context, long userId, String from) {
        // The profile is shown as a fragment inside SVFragContainerActivity. Its arguments come
        // from SVMineHomeNestScrollFragment.createArgs with userId, the constant 4 and the
        // caller's from tag.
        SVFragContainerActivity.startFragContainer(context, SVMineHomeNestScrollFragment.class, SVMineHomeNestScrollFragment.createArgs(userId, 4, from));
    }

    public static void openUserInfoUpdate(Context context, SVMineHomeEntity entity) {
        Intent intent = new Intent(context, UpdateUserInfoActivity.class);
        intent.putExtra("userinfo", entity);
        context.startActivity(intent);
    }

    /**
     * The parameter is an Activity, so no NEW_TASK check is needed. The label is passed as
     * KEY_CATEGORY_INFO to the hosted subcategory list fragment.
     */
    public static void openDailySelection(Activity activity, ShortVideoLabel label) {
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", BaseSubCategoryVideoListFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "每日精选");
        intent.putExtra("KEY_CATEGORY_INFO", label);
        activity.startActivity(intent);
    }

    /**
     * openPKOpus and openBGRankOpus merge a non-null bundle into the intent, and a null one adds
     * no extras.
     */
    public static void openPKOpus(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PKOpusActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void openBGRankOpus(Context context, Bundle bundle) {
        Intent intent = new Intent(context, BGRankOpusActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void openPKDetail(Context context, int activityId, String school) {
        Intent intent = new Intent(context, PKDetailActivity.class);
        // extra_from is fixed at 1 here, with the school and the PK activity id.
        intent.putExtra("extra_from", 1);
        intent.putExtra("extra_school", school);
        intent.putExtra("extra_pk_id", activityId);
        context.startActivity(intent);
    }

    public static void openBoysGirlsRanking(Context context, String school, int gender) {
        Intent intent = new Intent(context, BoysAndGirlsRankingActivity.class);
        // extra_bg_rank_id is always 1. Only school and gender vary between calls.
        intent.putExtra("extra_bg_rank_id", 1);
        intent.putExtra("extra_school", school);
        intent.putExtra("extra_gender", gender);
        context.startActivity(intent);
    }

    /**
     * openLandMark and openLandMarkEdit pass the same entity under the same landmark_data key and
     * differ only in the target activity.
     */
    public static void openLandMark(Context context, LandMarkEntity entity) {
        Intent intent = new Intent(context, LandMarkActivity.class);
        intent.putExtra("landmark_data", entity);
        context.startActivity(intent);
    }

    public static void openLandMarkEdit(Context context, LandMarkEntity entity) {
        Intent intent = new Intent(context, LandMarkEditActivity.class);
        intent.putExtra("landmark_data", entity);
        context.startActivity(intent);
    }

    /**
     * Passes a full TopicEntity plus school. openTopicById passes only extra_topic_id.
     */
    public static void openTopic(Context context, TopicEntity entity, String school) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("extra_topic", entity);
        intent.putExtra("school", school);
        context.startActivity(intent);
    }

    public static void openTopicById(Context context, String topicId) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("extra_topic_id", topicId);
        context.startActivity(intent);
    }

    public static void openChat(Context context, IMSimpleUser userInfo) {
        // Chat requires login. A guest is sent to the login page instead, and the chat is not
        // opened after login.
        if (UserSession.isLoggedIn()) {
            SVFragContainerActivity.startFragContainer(context, ChatFragment.class, ChatFragment.createArguments(userInfo));
        } else {
            openLoginPage(context);
        }
    }

    public static void openChatWithData(Context context, Bundle data) {
        if (UserSession.isLoggedIn()) {
            // Same login gate as openChat. The caller's bundle is used unchanged as the
            // ChatFragment arguments.
            SVFragContainerActivity.startFragContainer(context, ChatFragment.class, data);
        } else {
            openLoginPage(context);
        }
    }

    public static void playOpusById(Context context, String videoId) {
        // ClickDelayHelper.allowClick throttles repeated taps, so a burst of clicks starts the
        // player once. Unlike openVideoPlayer, videoId is not checked for emptiness.
        if (ClickDelayHelper.allowClick()) {
            OpusInfo data = new OpusInfo();
            data.id = videoId;
            ArrayList<OpusInfo> itemList = new ArrayList<>();
            itemList.add(data);
            Bundle bundle = new Bundle();
            bundle.putInt("key.from", 101);
            // indexOf on the one-item list gives 0, so playback starts at the only item. key.from
            // is set to 101.
            bundle.putInt("key.position", itemList.indexOf(data));
            openPlayer(context, bundle, itemList);
        }
    }

    public static void openExpressionList(Context context, boolean isOnlyMe) {
        Intent intent = new Intent(context, ExpressionListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", ExpressionListFragment.class.getName());
        // The title depends on isOnlyMe: "posted by me" when true, the general expression title
        // otherwise. The same flag is also passed as extra_only_me.
        intent.putExtra("KEY_EXTRA_TITLE", isOnlyMe ? "我发布的" : "表白");
        intent.putExtra("extra_only_me", isOnlyMe);
        context.startActivity(intent);
    }

    /**
     * openExpressionDetail passes the full entity and the show_comment flag.
     * openExpressionDetailById below passes only expression_id.
     */
    public static void openExpressionDetail(Context context, ExpressionEntity expression, boolean showComment) {
        Intent intent = new Intent(context, ExpressionDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", ExpressionDetailFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "表白");
        intent.putExtra("expression_data", expression);
        intent.putExtra("show_comment", showComment);
        context.startActivity(intent);
    }

    public static void openExpressionDetailById(Context context, String expression_id) {
        Intent intent = new Intent(context, ExpressionDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_EXTRA_CLASS", ExpressionDetailFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "表白");
        intent.putExtra("expression_id", expression_id);
        context.startActivity(intent);
    }

    public static void openCompleteUserInfo(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CompleteUserInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null bundle adds no extras. NEW_TASK is added for a non-Activity context, as
        // elsewhere.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the wallet in the in-app web activity at a fixed URL. hasDetail decides
     * EXTRA_ENABLE_BALANCE.
     */
    public static void openWalletPage(Context context, boolean hasDetail) {
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ENABLE_BALANCE", hasDetail);
        bundle.putString("web_title", "钱包");
        bundle.putString("web_url", "https://h5.studentapp.example/1822/withdraw/html/about.html");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
