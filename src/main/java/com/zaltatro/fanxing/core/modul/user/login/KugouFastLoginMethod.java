/*
 * Handles one-key login. It exchanges the given kugouId, JSON and app id for a token through
 * ThirdTokenProtocol, then continues with the base login(). Its overrides close the one-key timer
 * on success and the rate record on failure.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.protocol.user.ThirdTokenProtocol;
import com.zaltatro.shortvideo.core.user.entity.LoginResult;

public class KugouFastLoginMethod extends AbsLoginMethod {

    private long kugouId;
    private String kugouJson;
    private String kugouAppId;

    public KugouFastLoginMethod(Context context, long kugouId, String kugouJson, String kugouAppId) {
        super(context);
        this.kugouId = kugouId;
        this.kugouJson = kugouJson;
        this.kugouAppId = kugouAppId;
    }

    @Override
    public Method getMethod() {
        return Method.KG_FAST;
    }

    @Override
    protected int getPartnerId() {
        return 0;
    }

    @Override
    public void execute() {
        // The timer starts before the request so reportLoginError finds it running on failure.
        ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_TIME.startTimeConsuming();
        ThirdTokenProtocol protocol = new ThirdTokenProtocol(getContext());
        protocol.requestThirdToken(kugouId, kugouJson, kugouAppId, new ThirdTokenProtocol.ThirdTokenCallback() {

            @Override
            public void onSuccess(String token, long mKugouId) {
                // Success still needs a positive id, a non-null token and a token other than the
                // error text. For example, id 0 or that text fails with code 6001 and content
                // "E2".
                if (mKugouId > 0 && token != null && !TextUtils.equals(token, "获取第三方token错误")) {
                    login(mKugouId, token);
                } else {
                    reportLoginError(6001, "获取第三方token错误", "E2");
                    notifyLoginFailure(6001,"获取第三方token错误", null);
                }
            }

            @Override
            public void onError(String errorMsg, int code, String errorType) {
                // Protocol errors keep their own code and type; extra is null.
                reportLoginError(code, errorMsg, errorType);
                notifyLoginFailure(code, errorMsg, null);
            }
        });
    }

    @Override
    protected void notifyLoginSuccess(LoginResult loginState) {
        super.notifyLoginSuccess(loginState);
        ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_TIME.end();
    }

    @Override
    protected void notifyLoginFailure(int code, String msg, String extra) {
        super.notifyLoginFailure(code, msg, extra);
        // The rate record exists only if reportLoginError started it, hence the check.
        if (ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_RATE.isRunning()) {
            ApmDataEnum.APM_KUGOU_ONE_KEY_LOGIN_RATE.end();
        }
    }
}
