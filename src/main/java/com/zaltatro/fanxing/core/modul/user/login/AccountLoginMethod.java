/*
 * Handles password login, with optional mobile code fields. execute asks for READ_PHONE_STATE,
 * then starts the APM timer and sends loginByPassword. The protocol callback passes success to the
 * base login() and failure to reportLoginError and notifyLoginFailure, and the failure override
 * adds handling by error code.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.LoginProtocol;
import com.zaltatro.shortvideo.common.permission.PermissionCallback;
import com.zaltatro.shortvideo.common.permission.PermissionRequest;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import java.util.List;

public class AccountLoginMethod extends AbsLoginMethod{

    private String account;
    private String md5Password;
    private String verifyCode;
    private String verifyKey;
    private String mobile;
    private String mobileCode;

    public AccountLoginMethod(Context context, String account, String password, String verifyCode, String verifyKey) {
        // Leaves mobile and mobileCode null.
        this(context, account, password, verifyCode,verifyKey, null, null);
    }

    public AccountLoginMethod(Context context, String account, String md5Password, String verifyCode, String verifyKey,
                              String mobile, String mobileCode) {
        super(context);
        this.account = account;
        this.md5Password = md5Password;
        this.verifyCode = verifyCode;
        this.verifyKey = verifyKey;
        this.mobile = mobile;
        this.mobileCode = mobileCode;
    }

    @Override
    public Method getMethod() {
        return Method.ACCOUNT;
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public void execute() {
        // getContext() must be an Activity here, or the cast throws.
        PermissionRequest.with((Activity) getContext()).permission("android.permission.READ_PHONE_STATE")
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean isAllGranted) {
                        ApmDataEnum.APM_FX_LOGIN_TIME.startTimeConsuming();
                        new LoginProtocol(getContext())
                                .loginByPassword(account,md5Password,verifyCode,verifyKey,mobile,mobileCode,protocolCallback);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean isPermanentDenied) {
                        // Denial fails with code 420 and an empty extra, without starting a timer
                        // or reporting to APM.
                        notifyLoginFailure(420, "登录失败!登录需要获取设备状态权限,请授权!", "");
                    }
                });
    }

    /**
     * Initialised with the instance, so it exists before execute hands it to the protocol.
     */
    private LoginProtocol.LoginCallback protocolCallback = new LoginProtocol.LoginWithDataCallback() {

        @Override
        public void onSuccess(int kugouId, String token, String userName) {
            login(kugouId, token);
        }

        @Override
        public void onFailure(Integer code, String msg, String content) {
            // Plain failures pass an empty data string, so extra reaches notifyLoginFailure as ""
            // rather than null.
            onFailureWithData(code, msg, content, "");
        }

        @Override
        public void onFailureWithData(Integer code, String msg, String content, String data) {
            // A null code becomes -1 for both calls. reportLoginError runs first because it opens
            // the rate record that notifyLoginFailure then ends.
            reportLoginError(code != null ? code : -1, msg, content);
            notifyLoginFailure(code != null ? code : -1, msg, data);
        }
    };

    @Override
    protected void notifyLoginSuccess(LoginResult loginState) {
        super.notifyLoginSuccess(loginState);
        if (ApmDataEnum.APM_FX_LOGIN_TIME.isRunning()) {
            ApmDataEnum.APM_FX_LOGIN_TIME.end();
        }
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String extra) {
        // super runs first, clearing the session and notifying listeners before the code-specific
        // steps below.
        super.notifyLoginFailure(code, msg, extra);
        if (ApmDataEnum.APM_FX_LOGIN_RATE.isRunning()) {
            ApmDataEnum.APM_FX_LOGIN_RATE.end();
        }
        Context context = getContext();

        // Codes 30701 and 30702 log out the saved user, if there is one.
        boolean pwdError = (code == 30701 || code == 30702);
        if (pwdError) {
            if (UserHelper.getSavedUser(context) != null) {
                FxLogger.debug("UserHelper", "密码错误，做注销处理");
                UserHelper.logout(context);
            }
        }
        if (code == 30768) {
            // Code 30768 opens new-device verification only when extra is non-empty, for example
            // the data from onFailureWithData. The screen gets extra along with the account and
            // password fields.
            if (!TextUtils.isEmpty(extra)) {
                AppNavigator.openNewDeviceVerify(context, extra, account, md5Password);
            }
        }
    }
}
