/*
 * Shows a phone password-recovery web page filling the whole activity, with the WebView set up in
 * onCreate for JavaScript, DOM storage, an app cache in a private directory and a wide-viewport
 * layout. Links open inside the same WebView, and the back key steps back through the page history
 * before the base activity handles it.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

public class RetrievepwdActivity extends BaseUIActivity{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setTitle("手机找回密码");
		webView = new WebView(this);
		setContentView(webView);

		// Any exception while configuring or loading is caught, printed and shown as a toast,
		// which can leave the screen as an empty WebView.
		try {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSupportZoom(true);
			webSettings.setDomStorageEnabled(true);// 设置缓存
			webSettings.setAppCacheEnabled(true);
			// 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cache limit.
			webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
			String appCacheDir = this.getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir);
			webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 重新布局
            webSettings.setUseWideViewPort(true); // 使页面适应webview大小
            webSettings.setLoadWithOverviewMode(true);
            String reqUrl = "https://m.account.example/forget.php?act=html&view=0";
            webView.loadUrl(reqUrl);
            webView.setWebViewClient(new WebViewClient(){
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		// Loading the URL in this view and returning true keeps every link navigation
            		// inside this WebView.
            		view.loadUrl(url);
            		return true;
            	}
            });
            webView.setWebChromeClient(new WebChromeClient());

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeText(this, "出错了~,请稍后重试!");
		}
	}
	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean b = false;
		// A back press with history is used to go back a page and is consumed; with no history,
		// the base class decides what back does.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			b = true;
		}else{
			b = super.handleKeyEvent(keyCode, event);
		}
		return b;
	}
}
