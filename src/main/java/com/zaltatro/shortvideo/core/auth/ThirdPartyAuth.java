/*
 * Base class for third-party login providers. Each subclass supplies a button icon and starts
 * authorization, and the results reach listeners as AuthResult events on the default EventBus
 * rather than as return values. The static notify helpers build those events, so provider code can
 * report success, error or cancel without holding a reference to any listener.
 */
package com.zaltatro.shortvideo.core.auth;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.shortvideo.core.auth.event.AuthResult;

import de.greenrobot.event.EventBus;

/** 
* @ClassName: ThirdPartyAuth
* @Description: 第三方登录 
*/
public abstract class ThirdPartyAuth {
	/**
	 * 上下文
	 */
	protected final Activity activity;

	/**
	 * The activity is kept for subclasses, which read it through the protected final field.
	 */
	public ThirdPartyAuth(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 登录按钮的图标
	 *
	 * @param isHomeThirdLogin 是否首页的第三方登录入口（两处图标不同）
	 */
	public abstract int getIconResId(boolean isHomeThirdLogin);

	/**
	 * 处理回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 开始授权，结果以 AuthResult 事件发出
	 */
	public abstract void authorize();

	/**
	 * 触发登录成功事件。
	 */
	public static void notifySuccess(int partnerid, String openid,String access_token,
			String unionid) {
		EventBus.getDefault().post(
				new AuthResult(partnerid, openid,access_token, unionid));
	}

	/**
	 * 触发登录失败事件。
	 * 
	 * @param msg
	 */
	public static void notifyError(int partnerid, String msg) {
		EventBus.getDefault().post(
				new AuthResult(AuthResult.STATUS_ERROR, partnerid, msg));
	}

	/**
	 * 触发登录取消事件。
	 */
	public static void notifyCancel(int partnerid) {
		EventBus.getDefault().post(
				new AuthResult(AuthResult.STATUS_CANCEL, partnerid, null));
	}


}
