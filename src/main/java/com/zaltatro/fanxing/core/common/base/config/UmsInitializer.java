/*
 * Configures and starts the UMS agent once per process. The static flag makes later init calls
 * no-ops.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fx.ums.UmsAgent;
import com.zaltatro.fx.ums.util.CommonUtil;

/**
 * 暴露给外部初始化UMS的类
 */
public class UmsInitializer {
	private static boolean initialized = false;

	/**
	 * 初始化UMS
	 */
	public static void init(Context context) {
		if (!initialized) {
			// Channel, update interval, strategy filter, debug mode and IMSI are all set before
			// UmsAgent.init is called.
			UmsAgent.setChannel(AppConfig.getChannelId());
			UmsAgent.setUpdateInterval(1800000L);
			UmsAgent.enableStrategyFilter(context);
			UmsAgent.setDebugMode(context, 1);
			UmsAgent.setImsi(context, CommonUtil.getImsi(context));
			UmsAgent.init(context);
			initialized = true;
		}
	}

	/**
	 * 修改渠道
	 */
	public static void setChannel() {
		// Re-reads the channel id from AppConfig and applies it, even after initialization.
		UmsAgent.setChannel(AppConfig.getChannelId());
	}
}
