/*
 * Decides whether the recording flow may open, and if so opens the audio choice screen with the
 * song data and the video id. When recording is not yet allowed, it may load the general config,
 * the publish config or both from ShortVideoConfig behind a loading dialog. loginReady and
 * recordReady track the two loads, and whichever callback finishes last hides the dialog and
 * checks isRecordAllowed again. It also decodes Base64 JSON login data and logs in through
 * UserHelper, hiding the dialog before it forwards each outcome. Several refusal paths post a
 * PlayState event, but only when SdkFacade.debugEnabled is set.
 */
package com.zaltatro.fanxing.modul.auth.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;

import com.zaltatro.collegeshortvideo.module.player.event.PlayState;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.core.user.listener.LoginListener;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RecordEntryHelper {
    private Activity activity;
    private Dialog loadingDialog;
    /**
     * Readiness flags for the two config loads. They are recomputed on each startRecordWithSong
     * call and read by both load callbacks.
     */
    private boolean loginReady = true;
    private boolean recordReady = true;

    public RecordEntryHelper(Activity mActivity) {
        activity = mActivity;
    }

    public void startRecord(final String extraData) {
        startRecordWithSong(extraData, "");
    }

    /**
     * Example: hasConfig is true but isConfigLoaded is false, so needPublishConfig is false,
     * recordReady is true and loginReady is false. Only the general config loads, with the loading
     * dialog shown. When it returns, both flags are true, so the dialog is hidden and
     * isRecordAllowed is checked again. If both configs were already loaded, nothing loads and the
     * unsupported toast appears at once.
     */
    public void startRecordWithSong(final String extraData, final String videoId) {
        if (ShortVideoConfig.getInstance().isRecordAllowed()) {
            openRecordPage(extraData, videoId);
        } else {
            final boolean needPublishConfig = !ShortVideoConfig.getInstance().hasConfig();
            loginReady = ShortVideoConfig.getInstance().isConfigLoaded();
            recordReady = !needPublishConfig;
            if (!loginReady) {
                ShortVideoConfig.getInstance().loadConfig(SdkFacade.getApplication(), new ShortVideoConfig.ConfigCallback() {
                    @Override
                    public void onResult() {
                        // This callback acts only if the publish load is not pending. Otherwise
                        // the publish callback, finishing later, does the final check.
                        loginReady = true;
                        if (recordReady) {
                            hideLoading();
                            if (ShortVideoConfig.getInstance().isRecordAllowed()) {
                                openRecordPage(extraData, videoId);
                            } else {
                                showUnsupportedToast();
                            }
                        }
                    }
                });
            }
            if (needPublishConfig) {
                recordReady = false;
                ShortVideoConfig.getInstance().loadPublishConfig(SdkFacade.getApplication(), new ShortVideoConfig.ConfigCallback() {
                    @Override
                    public void onResult() {
                        // This callback mirrors the general-config one: it acts only once
                        // loginReady is also true.
                        recordReady = true;
                        if (loginReady) {
                            hideLoading();
                            if (ShortVideoConfig.getInstance().isRecordAllowed()) {
                                openRecordPage(extraData, videoId);
                            } else {
                                showUnsupportedToast();
                            }
                        }
                    }
                });
            }
            // A dialog is shown only while at least one load is pending. With nothing to load,
            // recording is already known to be disallowed.
            if (!recordReady || !loginReady) {
                showLoading();
            }
            if (recordReady && loginReady) {
                showUnsupportedToast();
            }
        }
    }

    public void startRecordDefault() {
        startRecordIfLoggedIn("");
    }

    /**
     * A user who is not logged in gets no recording flow, only the player event.
     */
    public void startRecordIfLoggedIn(String extraData) {
        if (!UserSession.isLoggedIn()) {
            postPlayerEvent();
        } else {
            startRecord(extraData);
        }
    }

    private void openRecordPage(String extraData, String videoId) {
        // The forbidden check applies only once a config exists. A forbidden user gets the
        // config's dialog and the player event instead of the audio choice screen.
        if (ShortVideoConfig.getInstance().hasConfig() && ShortVideoConfig.getInstance().isForbidden()) {
            ShortVideoConfig.getInstance().showForbiddenDialog(activity);
            postPlayerEvent();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_EXTRA_SONG", extraData);
        bundle.putString("KEY_EXTRA_VIDEOID", videoId);
        AppNavigator.openAudioChoice(activity, bundle);
    }

    /**
     * Skipped entirely when the activity is null or finishing, and that includes the player event.
     */
    private void showUnsupportedToast() {
        if (activity != null && !activity.isFinishing()) {
            postPlayerEvent();
            ToastUtils.makeText(activity, "暂不支持录制功能");
        }
    }

    /**
     * The first call creates the loading dialog through DialogUtils, with the flag true, which
     * shows it, and then returns. Later calls show the same dialog again.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(activity, true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            return;
        }
        loadingDialog.show();
    }

    /**
     * Dismisses the dialog only while the activity is alive and the dialog is showing, so it can
     * be called when no dialog was ever created.
     */
    public void hideLoading() {
        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing for null or empty input. The input is decoded with Base64 flag 0 and the
     * default charset. userid falls back to 0 and appid to "1005" when a key is absent or the JSON
     * cannot be parsed. The decoded JSON text itself is passed to the login call.
     */
    public void loginWithEncodedData(final Context context, String encodeJson, final LoginListener callback) {
        if (encodeJson != null && encodeJson.length() > 0) {
            showLoading();
            String json = new String(Base64.decode(encodeJson, 0));
            long kgLoginKugouId = 0;
            String kgLoginAppId = "1005";
            try {
                JSONObject jsonObject = new JSONObject(json);
                kgLoginKugouId = jsonObject.optLong("userid", 0L);
                kgLoginAppId = jsonObject.optString("appid", "1005");
            } catch (Exception e) {
                // invalid JSON keeps the default id and app id
            }
            UserHelper.loginByKugouJson(context, kgLoginKugouId, json, kgLoginAppId, new LoginListener() {
                // Each outcome hides the loading dialog before it is forwarded, and forwarding is
                // skipped when the caller passed no listener.
                @Override
                public void onSuccess(LoginResult state) {
                    hideLoading();
                    if (callback != null) {
                        callback.onSuccess(state);
                    }
                }

                @Override
                public void onError(int code, String msg, String extra) {
                    hideLoading();
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onCancel() {
                    hideLoading();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    /**
     * The PlayState(true) event is posted only in debug-enabled builds. Otherwise callers of this
     * method have no effect beyond their own toast or dialog.
     */
    private void postPlayerEvent() {
        if (SdkFacade.debugEnabled) {
            EventBus.getDefault().post(new PlayState(true));
        }
    }
}
