/*
 * Runs Weibo sign-in through a WeiboHelper and reports the outcome as ThirdPartyAuth notifications
 * tagged with platform id 3. Forwarded activity results go to the base first and then to the
 * helper, so the helper only sees the results that the host activity passes in.
 */
package com.zaltatro.fanxing.b.b.login;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.share.thirdparty.WeiboHelper;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboLogin extends ThirdPartyAuth {
    private WeiboHelper weiboHelper = null;

    public WeiboLogin(Activity activity) {
        super(activity);
        weiboHelper = new WeiboHelper(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        weiboHelper.onActivityResult(requestCode, resultCode, data);
    }

    public int getPlatformId() {
        return 3;
    }

    @Override
    public int getIconResId(boolean isHomeThirdLogin) {
        // The flag chooses between two drawable resources.
        return isHomeThirdLogin ? R.drawable.uu : R.drawable.fs;
    }

    @Override
    public void authorize() {
        weiboHelper.loginSina(new WeiboHelper.SinaLoginCallback() {
            @Override
            public void onSuccess(Oauth2AccessToken accesstoken, String uid) {
                // The SDK token object is reduced to its token string, and uid goes before it as
                // the user id. accesstoken must be non-null here, or this line throws.
                ThirdPartyAuth.notifySuccess(WeiboLogin.this.getPlatformId(), uid, accesstoken.getToken(), null);
            }

            @Override
            public void onError(String error) {
                ThirdPartyAuth.notifyError(WeiboLogin.this.getPlatformId(), null);
            }

            @Override
            public void onCancel() {
                ThirdPartyAuth.notifyCancel(WeiboLogin.this.getPlatformId());
            }
        });
    }
}
