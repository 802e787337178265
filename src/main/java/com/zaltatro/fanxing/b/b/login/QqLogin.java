/*
 * Runs QQ sign-in through a QqHelper built for the given activity and turns the helper's callbacks
 * into static success, error or cancel notifications on ThirdPartyAuth. Each notification is
 * tagged with platform id 1. The host activity must forward its activity results here so that the
 * helper also receives them.
 */
package com.zaltatro.fanxing.b.b.login;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.share.thirdparty.QqHelper;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;

public class QqLogin extends ThirdPartyAuth {
    private QqHelper qqHelper = null;

    public QqLogin(Activity activity) {
        super(activity);
        qqHelper = new QqHelper(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper gets every result after the base has handled it, with no filtering by request
        // code.
        qqHelper.onActivityResult(requestCode, resultCode, data);
    }

    public int getPlatformId() {
        return 1;
    }

    @Override
    public int getIconResId(boolean isHomeThirdlogin) {
        return isHomeThirdlogin ? R.drawable.us : R.drawable.ft;
    }

    @Override
    public void authorize() {
        qqHelper.loginQq(new QqHelper.QqLoginCallback() {
            @Override
            public void onLoginSuccess(String accesstoken, String openId) {
                // openId is passed as the user id, ahead of the access token.
                ThirdPartyAuth.notifySuccess(QqLogin.this.getPlatformId(), openId, accesstoken, null);
            }

            @Override
            public void onError(String error) {
                // The helper's error text is dropped and null is sent instead.
                ThirdPartyAuth.notifyError(QqLogin.this.getPlatformId(), null);
            }

            @Override
            public void onCancel() {
                ThirdPartyAuth.notifyCancel(QqLogin.this.getPlatformId());
            }
        });
    }
}
