/*
 * Shows the service terms page by loading a bundled HTML asset into a WebView that is the whole
 * content view, with zoom and JavaScript enabled and cached content preferred over the network.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.ApiLevel;

/**
 * ClassName:UserServiceRegulationActivity
 * 服务细则页
 *
 */
public class UserServiceRegulationActivity extends BaseUIActivity {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.zc));
		WebView wv = new WebView(this);
		WebSettings settings = wv.getSettings();
		// The on-screen zoom buttons are turned on only when ApiLevel reports support; pinch zoom
		// is enabled either way.
		if (ApiLevel.supportsZoomControls()) {
			settings.setDisplayZoomControls(true);
		}
		settings.setSupportZoom(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("file:///android_asset/html/user_register_deal.html");
		setContentView(wv);
	}
}
