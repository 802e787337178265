/*
 * Adapts the Statistics interface to the Umeng MobclickAgent, starting the agent in normal
 * scenario mode with the given app key and channel when constructed. Every other method passes its
 * arguments straight to the matching MobclickAgent call.
 */
package com.zaltatro.fanxing.common.share;

import android.content.Context;

import com.zaltatro.fanxing.core.common.analytics.Statistics;
import com.umeng.analytics.MobclickAgent;

public class UmengStatistics implements Statistics {

	/**
	 * The agent is configured here, so one instance must exist before the lifecycle and page calls
	 * are made.
	 */
	public UmengStatistics(Context context, String appKey, String channel) {

		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
				context, appKey, channel, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.startWithConfigure(config);
	}

	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void reportError(Context context, String errorInfo) {
		MobclickAgent.reportError(context, errorInfo);
	}

}
