/*
 * Handles login by mobile number and verify code. After READ_PHONE_STATE is granted it starts the
 * fast-login timer and calls loginByVerifyCode. Success continues through the base login(), and
 * failure through reportLoginError and notifyLoginFailure.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.protocol.user.LoginProtocol;
import com.zaltatro.shortvideo.common.permission.PermissionCallback;
import com.zaltatro.shortvideo.common.permission.PermissionRequest;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

import java.util.List;

public class MobileLoginMethod extends AbsLoginMethod {

    private String mobile;
    private String verifyCode;
    private boolean newDeviceVerify;

    public MobileLoginMethod(Context context, String mobile, String verifyCode, boolean newDeviceVerify) {
        super(context);
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        // Passed unchanged to loginByVerifyCode.
        this.newDeviceVerify = newDeviceVerify;
    }

    @Override
    public Method getMethod() {
        return Method.MOBILE;
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public void execute() {
        // getContext() must be an Activity for this cast.
        PermissionRequest.with((Activity) getContext()).permission("android.permission.READ_PHONE_STATE")
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean isAllGranted) {
                        ApmDataEnum.APM_FAST_LOGIN_TIME.startTimeConsuming();
                        new LoginProtocol(getContext())
                                .loginByVerifyCode(mobile,verifyCode, newDeviceVerify,protocolCallback);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean isPermanentDenied) {
                        // Denial reports code 420 with no APM record, since no timer was started.
                        notifyLoginFailure(420, "登录失败!登录需要获取设备状态权限,请授权!", "");
                    }
                });
    }

    private LoginProtocol.LoginCallback protocolCallback = new LoginProtocol.LoginCallback() {
        @Override
        public void onSuccess(int kugouId, String token, String userName) {
            login(kugouId, token);
        }

        @Override
        public void onFailure(Integer code, String msg, String content) {
            // Order matters: reportLoginError opens the failed rate record only while the timer
            // runs, and the notifyLoginFailure override ends it. Null codes become -1.
            reportLoginError(code != null ? code : -1, msg, content);
            notifyLoginFailure(code != null ? code : -1, msg, null);
        }
    };

    @Override
    protected void notifyLoginSuccess(LoginResult loginState) {
        super.notifyLoginSuccess(loginState);
        // Closes the timer started in execute.
        ApmDataEnum.APM_FAST_LOGIN_TIME.end();
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String extra) {
        super.notifyLoginFailure(code, msg, extra);
        // Checked because there is no rate record when the timer was not running, as on permission
        // denial.
        if (ApmDataEnum.APM_FAST_LOGIN_RATE.isRunning()) {
            ApmDataEnum.APM_FAST_LOGIN_RATE.end();
        }
    }
}
