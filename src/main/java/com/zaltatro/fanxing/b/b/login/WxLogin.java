/*
 * Starts WeChat sign-in through a WeChatHelper created with its flag set to false. Unlike the QQ
 * and Weibo logins, it sends no ThirdPartyAuth notifications itself and does not override result
 * handling.
 */
package com.zaltatro.fanxing.b.b.login;

import android.app.Activity;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.share.thirdparty.WeChatHelper;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;

public class WxLogin extends ThirdPartyAuth {
    private WeChatHelper wxHelper = null;

    public WxLogin(Activity activity) {
        super(activity);
        wxHelper = new WeChatHelper(activity, false);
    }

    /**
     * False when WeChat is not installed; authorize() does not check this.
     */
    public boolean isAvailable() {
        return wxHelper.isInstalled();
    }

    @Override
    public int getIconResId(boolean isHomeThirdLogin) {
        // The flag chooses between two drawable resources.
        return isHomeThirdLogin ? R.drawable.uv : R.drawable.fu;
    }

    @Override
    public void authorize() {
        wxHelper.loginWeChat();
    }
}
