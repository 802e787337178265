/*
 * Checks whether the user may start a live session: start shows a loading dialog and requests the
 * play status for the current user. Network callbacks post messages to a StatusHandler, so the
 * result is handled on the handler's thread; a status result is posted with code 0x02, while
 * failures post WHAT_DIALOG_DISMISS. handleAuthStatus then continues, asks for phone binding,
 * shows a notice or opens the sign-way page, and after each hand-off it finishes the activity
 * because isFinishOnDone returns true.
 */
package com.zaltatro.fanxing.modul.auth.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.ui.BindPhoneActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.live.PresetBeginProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;

public class AuthStatusController extends AuthController {

    public AuthStatusController(Activity activity) {
        super(activity);
    }

    @Override
    protected void initHandler() {
        // Called from the base constructor; replaces the base handler with one that also
        // understands the play-status message.
        handler = new StatusHandler(this);
    }

    @Override
    public void start() {
        showDialog();
        requestPlayStatus();
    }

    @Override
    protected boolean isFinishOnDone() {
        return true;
    }

    @Override
    protected void onAuthFinish(boolean result) {
        // Skips finish when the activity is already finishing, so repeated calls do not finish it
        // twice.
        if (result && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void showDialog() {
        dialog = DialogUtils.showLoadingDialog(activity, false);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }

    public void requestPlayStatus() {
        PresetBeginProtocol mPreSetPlayStatusProtocol = new PresetBeginProtocol(activity);
        mPreSetPlayStatusProtocol.presetBegin(UserSession.getKugouId(), new HttpProtocol.TypedObjectCallback<PlayStatusEntity>() {
            @Override
            public void onNetworkError() {
                handler.sendEmptyMessage(ControllerHandler.WHAT_DIALOG_DISMISS);
            }

            @Override
            public void onFail(Integer code, String msg) {
                handler.sendEmptyMessage(ControllerHandler.WHAT_DIALOG_DISMISS);
                // The server message is shown only when it is not null or empty; the dialog is
                // dismissed either way.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.makeText(activity, msg);
                }
            }

            @Override
            public void onObject(PlayStatusEntity psEntity) {
                // A null entity posts no message.
                if (psEntity != null) {
                    Message msg = Message.obtain();
                    msg.obj = psEntity;
                    msg.what = StatusHandler.WHAT_PLAYSTATUS_OBJ_CALLBACK;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 处理芝麻认证状态
     */
    public void handleAuthStatus(int status, boolean isNewSignWay
            , String token, String imgPath) {
        // Status 1 needs a bound phone as well. Status -3 shows a notice. Statuses -2, -1, 2, 3
        // and 4 open the sign-way page with the token. Any other status only dismisses the dialog.
        switch (status) {
            // Status 1 with a bound phone only calls onAuthSuccess, which is empty here, so the
            // dialog and the activity stay open; without a bound phone the dialog closes,
            // BindPhoneActivity opens and the activity finishes.
            case 1:
                boolean isBindPhone = UserSession.isBound();
                if (isBindPhone) {
                    onAuthSuccess();
                } else {
                    dismissDialog();
                    openBindPhone();
                    onAuthFinish(isFinishOnDone());
                }
                break;
            case -3:
                dismissDialog();
                showNoticeDialog();
                break;
            case -2:
            case -1:
                //继续芝麻授权
            case 2:
            case 3:
            case 4:
                // The sign-way page, the stat event and the finish happen only with a non-empty
                // token; e.g. status 3 with a token opens the page and finishes, while an empty
                // token shows a toast and leaves the activity open.
                dismissDialog();
                if (!TextUtils.isEmpty(token)) {
                    AppNavigator.showSignWayPage(activity, token, isNewSignWay, imgPath);
                    StatEvents.onEvent(activity, "fx3_star_open_live_to_auth_status");
                    onAuthFinish(isFinishOnDone());
                } else {
                    ToastUtils.makeText(activity, "芝麻认证 token 不能为null");
                }
                break;
            default:
                dismissDialog();
                break;
        }
    }

    private void showNoticeDialog() {
        String title = activity.getString(R.string.e0);
        String msg = activity.getString(R.string.dn);
        DialogUtils.showOkDialog(activity, title, msg, "我知道了", new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                // The activity finishes only after the user acknowledges the notice; the negative
                // button does nothing.
                onAuthFinish(isFinishOnDone());
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
            }
        });
    }

    //绑定手机
    private void openBindPhone() {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        // The extra marks the launch as coming from this authorization flow.
        intent.putExtra("is_from_zmauth_source", true);
        activity.startActivity(intent);
    }

    private static class StatusHandler extends ControllerHandler {

        /**
         * 0x02 sits between the base codes 0x01 and 0x03, so it cannot collide with them.
         */
        static final int WHAT_PLAYSTATUS_OBJ_CALLBACK = 0x02;

        public StatusHandler(AuthController controller) {
            super(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthStatusController controller = (AuthStatusController) controllerRef.get();
            if (controller == null) {
                return;
            }
            int what = msg.what;
            // Base codes go to ControllerHandler first; only other codes reach the switch below.
            if (controller.shouldHandle(what)) {
                super.handleMessage(msg);
                return;
            }
            switch (what) {
                case WHAT_PLAYSTATUS_OBJ_CALLBACK:
                    PlayStatusEntity playStatusEntity = null;
                    if (msg.obj instanceof PlayStatusEntity) {
                        playStatusEntity = (PlayStatusEntity) msg.obj;
                    }
                    // Defaults used when msg.obj is not a PlayStatusEntity: status -1 falls into
                    // the sign-way branch, where the empty token leads to the toast instead of
                    // navigation.
                    int status = -1;
                    String token = "";
                    String imgPath = "";
                    boolean isNewSignWay = false;
                    if (playStatusEntity != null) {
                        status = playStatusEntity.getAuthenResult();
                        token = playStatusEntity.getAuthenToken();
                        imgPath = playStatusEntity.getImgPath();
                        // signGray equal to 1 selects the new sign way; any other value selects
                        // the old one.
                        isNewSignWay = 1 == playStatusEntity.getSignGray();
                    }
                    controller.handleAuthStatus(status, isNewSignWay, token, imgPath);
                    break;
            }
        }

    }

}
