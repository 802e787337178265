package com.zaltatro.shortvideoapp.module.flexowebview;

/**
 * These are page-load callbacks, each keyed by the URL being loaded.
 */
public interface IWebViewCallBack {
	/**
	 * h5 页面开始 loading 
	 */
	void onLoadStart(String url);
	/**
	 * h5 页面 loading完成
	 */
	void onLoadFinished(String url);
	/***
	 * h5失败加载处理机制
	 */
	void onLoadError(String url);
	/***
	 * 处理请求地址对应的网页数据
	 */
	void onProcessHtml(String url,String html,boolean isVersionOutDate);
}
