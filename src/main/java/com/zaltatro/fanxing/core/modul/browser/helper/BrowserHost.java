package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

/**
 * 分享工具所需的浏览器宿主
 *
 */
public interface BrowserHost {
	/** 取宿主Activity */
	public Activity getHostActivity();
	/** 取网页视图 */
	public WebView getWebView();
	/** 向宿主发消息 */
	public void sendMessage(Message msg);
	/** 取默认分享图地址 */
	public String getDefaultImageUrl();
}
