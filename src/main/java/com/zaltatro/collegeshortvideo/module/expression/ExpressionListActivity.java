/*
 * Chooses its page name from the "extra_only_me" intent flag, which is read after the superclass
 * onCreate. When the flag is absent it defaults to false, which selects the recommendation title.
 */
package com.zaltatro.collegeshortvideo.module.expression;

import android.os.Bundle;

import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;

/**
 * Description:表白列表页
 */

public class ExpressionListActivity extends SVCommonFragmentActivity {

	private boolean onlyMe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onlyMe = getIntent().getBooleanExtra("extra_only_me", false);
	}

	@Override
	protected String getPageName() {
		return onlyMe ? "我的表白" : "表白推荐";
	}
}
