/*
 * Handles login with a partner's openId and access token. execute picks an account string by
 * partner id, starts the third-party timer and calls loginByThirdParty, and success goes through
 * the base login(). The success override tags the timer with a tab name and reports login events,
 * adding registration events and a profile sync for new users. The failure override tags and ends
 * the rate record.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.protocol.user.LoginProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class ThirdPartyLoginMethod extends AbsLoginMethod {

    /**
     * The base class also stores this as the partner id and login type.
     */
    private final int partnerId;
    private final String openId;
    private final String accessToken;

    public ThirdPartyLoginMethod(Context context, int partnerId, String openId, String accessToken) {
        super(context);
        this.partnerId = partnerId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    public Method getMethod() {
        return Method.THIRD;
    }

    @Override
    protected int getPartnerId() {
        return partnerId;
    }

    @Override
    public void execute() {
        // Partner ids 1, 3 and 36 each map to a fixed account string; any other id sends an empty
        // one.
        String mAccount = "";
        if (this.partnerId == 1) {// qq
            mAccount = "YOUR_QQ_ACCOUNT";
        } else if (this.partnerId == 3) {// weibo
            mAccount = "account1@mail.example";
        } else if (partnerId == 36) {// wx
            mAccount = "account2@mail.example";
        }
        // Started before the request so reportLoginError can detect it on failure.
        ApmDataEnum.APM_THIRD_LOGIN_TIME.startTimeConsuming();
        new LoginProtocol(getContext())
                .loginByThirdParty(partnerId, openId, accessToken, mAccount, new ThirdPartyCallback(partnerId, openId));
    }

    /**
     * Keeps its own copies of partnerId and openId; the methods it calls belong to the outer
     * instance.
     */
    private class ThirdPartyCallback implements LoginProtocol.LoginCallback {
        final int partnerId;
        final String openId;

        ThirdPartyCallback(int partnerId, String openId) {
            this.partnerId = partnerId;
            this.openId = openId;
        }

        @Override
        public void onSuccess(int kugouId, String token, String userName) {
            login(kugouId, token);
        }

        @Override
        public void onFailure(Integer code, String msg, String content) {
            // Null codes become -1. reportLoginError must come before notifyLoginFailure so the
            // rate record it opens can be tagged and ended.
            reportLoginError(code != null ? code : -1, msg, content);
            notifyLoginFailure(code != null ? code : -1, msg, null);
        }
    }

    @Override
    protected void notifyLoginSuccess(LoginResult loginState) {
        super.notifyLoginSuccess(loginState);
        ApmDataEnum.APM_THIRD_LOGIN_TIME.addParams("tab", getTabName(partnerId));
        ApmDataEnum.APM_THIRD_LOGIN_TIME.end();
        Context context = getContext();
        // Only a result with newUser true gets the partner channel report, registration events and
        // profile sync.
        if (loginState.newUser) {
            // 第三方登陆上报注册渠道
            StatEvents.reportPartner(context, partnerId);
            StatEvents.reportEvent(context, "fx2_register");
            // 注册成功后同步一些第三方资料
            UserHelper.syncThirdPartyProfile(context, partnerId);
            reportRegisterSuccess(context, partnerId);
            Constant.INSTANCE.userRegister(loginState.userId);
        }
        // Login success is reported for new and returning users alike.
        reportLoginSuccess(context, partnerId);
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String extra) {
        super.notifyLoginFailure(code, msg, extra);
        if (ApmDataEnum.APM_THIRD_LOGIN_RATE.isRunning()) {
            ApmDataEnum.APM_THIRD_LOGIN_RATE.addParams("tab", getTabName(partnerId));
            ApmDataEnum.APM_THIRD_LOGIN_RATE.end();
        }
    }

    private static String getTabName(int partnerId) {
        // Maps partner 1 to "2", 36 to "3", 3 to "1" and any other id to an empty tab.
        return partnerId == 1 ? "2" : partnerId == 36 ? "3" : partnerId == 3 ? "1" : "";
    }

    private void reportLoginSuccess(Context context, int partnerId) {
        if (context == null)
            return;

        // At most one partner-specific event fires, always followed by the generic third-party
        // event. For example, partner 36 gives its own event plus the generic one, and partner 5
        // gives only the generic one.
        if (partnerId == 1) {
            StatEvents.reportEvent(context, "fx2_login_qq_success");
        }
        if (partnerId == 36) {
            StatEvents.reportEvent(context, "fx2_login_wechat_success");
        }
        if (partnerId == 3) {
            StatEvents.reportEvent(context, "fx2_login_weibo_success");
        }
        StatEvents.reportEvent(context, "fx2_login_thirdparty_success");
    }

    private void reportRegisterSuccess(Context context, int partnerId) {
        if (context == null)
            return;

        // Same pattern as reportLoginSuccess, with registration events.
        if (partnerId == 1) {
            StatEvents.reportEvent(context, "fx2_register_qq_success");
        }
        if (partnerId == 36) {
            StatEvents.reportEvent(context, "fx2_register_wechat_success");
        }
        if (partnerId == 3) {
            StatEvents.reportEvent(context, "fx2_register_weibo_success");
        }
        StatEvents.reportEvent(context, "fx2_register_thirdparty_success");
    }
}
