package com.zaltatro.shortvideo.core.user.listener;

import com.zaltatro.shortvideo.core.user.entity.LoginResult;

/** 
* @ClassName: LoginListener
* @Description: 登录结果回调监听
*/
public interface LoginListener {
	/**
	 * 登录成功
	 */
	public void onSuccess(LoginResult data);
	/**
	 * 登录出错
	 * 
	 * @param msg
	 */
	public void onError(int status,String statusstr, String msg);
	/**
	 * 登录取消
	 */
	public void onCancel();
}
