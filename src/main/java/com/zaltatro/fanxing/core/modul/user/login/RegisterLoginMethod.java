/*
 * Registers a user and logs straight in. execute registers either by mobile code or by username,
 * and the returned user id and token go into the base login(). Success also reports the
 * registration and closes the register rate record as successful.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.modul.user.entity.SexCode;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.RegisterProtocol;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class RegisterLoginMethod extends AbsLoginMethod {

    private boolean useMobile;
    private String accountOrMobile;
    private String md5Password;
    private String nickName;
    private SexCode sex;
    private String mobileCode;

    public RegisterLoginMethod(Context context, boolean needMobileCode, String accountOrMobile,
                               String md5Password, String nickName, SexCode sex, String mobileCode) {
        super(context);
        // true selects the mobile-code branch of execute.
        this.useMobile = needMobileCode;
        this.accountOrMobile = accountOrMobile;
        this.md5Password = md5Password;
        this.nickName = nickName;
        this.sex = sex;
        this.mobileCode = mobileCode;
    }

    @Override
    public Method getMethod() {
        return Method.REGISTER;
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public void execute() {
        // The mobile branch sends mobileCode and nickName and passes -1 where the other branch
        // passes a sex code. The username branch sends no nickName, passes null and reads
        // sex.maleCode, so sex must be non-null there.
        if (useMobile) {
            new RegisterProtocol(getContext())
                    .registerByMobileCode(accountOrMobile, mobileCode, md5Password, nickName, -1, protocolCallback);
        } else {
            new RegisterProtocol(getContext())
                    .registerByUsername(accountOrMobile, md5Password, null, sex.maleCode, protocolCallback);
        }
    }

    private RegisterProtocol.RegisterCallback protocolCallback = new RegisterProtocol.RegisterCallback() {

        @Override
        public void onSuccess(KugouUserInfo uInfo) {
            // The registration response's user id and token become the kugouId and token for
            // login.
            long kugouId = uInfo.getUserid();
            String token = uInfo.getToken();
            login(kugouId, token);
        }

        @Override
        public void onFailure(String msg, int code, String content) {
            // reportLoginError starts the failed rate record that notifyLoginFailure ends.
            reportLoginError(code, msg, content);
            notifyLoginFailure(code, msg, null);
        }
    };

    @Override
    protected void notifyLoginSuccess(LoginResult loginState) {
        super.notifyLoginSuccess(loginState);
        UserHelper.reportRegister(getContext(), 0, loginState.userId);
        // Success starts a successful rate record and ends it at once.
        ApmDataEnum.APM_REGISTER_RATE.startRate(true);
        ApmDataEnum.APM_REGISTER_RATE.end();
        Constant.INSTANCE.userRegister(loginState.userId);
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String extra) {
        super.notifyLoginFailure(code, msg, extra);
        ApmDataEnum.APM_REGISTER_RATE.end();
    }
}
