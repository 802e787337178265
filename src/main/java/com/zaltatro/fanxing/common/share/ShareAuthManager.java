/*
 * Builds the list of third-party login providers for one activity and forwards activity results to
 * them. WeChat is added only when it reports available, Weibo only when the config enables it, and
 * QQ always, in that order.
 */
package com.zaltatro.fanxing.common.share;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.b.b.login.QqLogin;
import com.zaltatro.fanxing.b.b.login.WeiboLogin;
import com.zaltatro.fanxing.b.b.login.WxLogin;
import com.zaltatro.shortvideo.core.auth.AuthHandler;
import com.zaltatro.shortvideo.core.auth.ThirdPartyAuth;

import java.util.ArrayList;
import java.util.List;

public class ShareAuthManager implements AuthHandler {

	List<ThirdPartyAuth> items = new ArrayList<ThirdPartyAuth>();

	public ShareAuthManager(Activity activity) {
		WxLogin wx = new WxLogin(activity);
		if (wx.isAvailable()) {
			items.add(wx);
		}
		if (AppConfig.isOpenSinaLoginWay())
			items.add(new WeiboLogin(activity));
		items.add(new QqLogin(activity));
	}

	@Override
	public List<ThirdPartyAuth> getAuthProviders() {
		return items;
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Each result goes to every provider regardless of requestCode.
		for (ThirdPartyAuth item : items) {
			item.onActivityResult(requestCode, resultCode, data);
		}

	}

}
