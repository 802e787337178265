/*
 * Base application delegate: the constructor stores the Application and, when an
 * fxconfig.properties asset can be loaded, fills the install channel id and the package channel
 * code from AndroidUtils. Every other method returns a fixed value (false, null, 1, true or a
 * constant key) or does nothing, so a subclass overrides what it needs. SdkFacade forwards its
 * static calls to whichever delegate it holds.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.core.task.TaskManager;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Properties;

/**
 * 描述：SDK的应用代理，需要子包工程实现
 */
public class AppDelegate {

	private int channelId = 0;// 安装渠道号
	private int channelCode = 0;// 安装包自带的渠道码

	private final Application application;// 应用中所有activity的父亲

	public AppDelegate(Application application) {
		this.application = application;
		// The default delegate passes null, so it skips config loading and keeps the channel id
		// and code at 0.
		if (application != null) {
			Properties prop = loadConfigProperties(application);
			applyConfig(prop);
		}
	}

	/**
	 * Any failure to open or parse the asset is printed and turns into a null result; the stream
	 * is handed to IoUtils.close in every case, including when open failed and it is still null.
	 */
	private Properties loadConfigProperties(Context context) {
		Properties prop = null;
		InputStream is = null;
		try {
			is = context.getAssets().open("fxconfig.properties");
			prop = new Properties();
			prop.load(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IoUtils.close((Closeable) is);
		}
		return prop;
	}

	/**
	 * The property values themselves are not read; a non-null Properties only gates the two
	 * AndroidUtils lookups. Because the constructor calls this method, a subclass override runs
	 * before that subclass's own field initializers.
	 */
	protected void applyConfig(Properties prop) {
		// With no properties loaded, the channel and its code stay 0.
		if (prop != null) {
			channelId = AndroidUtils.getChannel();
			channelCode = AndroidUtils.getChannelCode(getApplication());
		}
	}

	public boolean isReady() {
		return false;
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void dispatchTouchEvent(Activity activity, MotionEvent ev) {
	}

	/**
	 * 获取APP应用程序内的Application 全局
	 */
	public Application getApplication() {
		return application;
	}

	public boolean isLoggedIn() {
		return false;
	}

	public <T> T getConfig(String key, T defaultValue) {
		return null;
	}

	public void setExtra(Object extra) {

	}

	/**
	 * 获取appkey
	 */
	public String getAppKey() {
		String appKey = "YOUR_APP_KEY";
		return appKey;
	}

	/**
	 * 获取appType
	 */
	public int getAppType() {
		return 1;
	}

	/**
	 * 获取安装渠道号
	 */
	public int getChannelId() {
		return channelId;
	}

	/**
	 * 获取安装包自带的渠道码
	 */
	public int getChannelCode() {
		return channelCode;
	}

	/**
	 * 获取是否是测试模式
	 */
	public boolean isTestMode() {
		return false;
	}

	/**
	 * 生成Activity自定义的Component组件，用于Application内部srv通讯 通信...
	 */
	public AuthHandler getActivityComponent(Activity activity) {
		return null;
	}

	/**
	 * 获取Activity间通信进行管理的TaskManager
	 */
	public TaskManager getActivityDelegate(Activity activity) {
		return null;
	}

	public boolean isContextValid(Context context) {
		return true;
	}
}
