/*
 * Base for statistics events that collect key/value pairs in a KeyValueLine and turn them into one
 * line via TraceUtil.buildLine. build fills params once, in order: subclass keys from
 * appendParams, the local time under lvt, then fillCommonParams with user, device, network,
 * channel, version and login fields. Later build calls reuse the stored pairs.
 */
package com.zaltatro.fanxing.core.stat;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.KeyValueLine;
import com.zaltatro.fanxing.core.analytics.TraceUtil;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.flexowebview.util.UrlCoderUtil;

public abstract class StatEventBase {
	public static int instanceCount = 0;

	protected Context context;
	protected KeyValueLine params;

	private static String defaultValue = "";
	private boolean syncEnabled = false;

	public StatEventBase(Context context) {
		this.context = context;
		params = new KeyValueLine();

	}

	/**
	 * Must be called before the first build, since the common fields, sync included, are added
	 * only at that point.
	 */
	public StatEventBase enableSync() {
		syncEnabled = true;
		return this;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	/**
	 * Subclass keys, lvt and the common fields are added only while params is still empty.
	 * Otherwise the line is built from whatever params already holds.
	 */
	public String build() {
		if (DebugLog.DEBUG)
			DebugLog.debugTag("BI", "mKeyValueList empty:" + params.isEmpty());
		// This guard makes build repeatable: a second call returns a line with the same lvt
		// instead of appending duplicate keys.
		if (params.isEmpty()) {
			appendParams();
			params.addString("lvt", TraceUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
			fillCommonParams();
		}
		return TraceUtil.buildLine(params);
	}

	protected void fillCommonParams() {
		long userID = UserSession.getUserId();

		params.addLong("i", userID);
		params.addString("mid", ApiParams.getMid());
		params.addString("hwm", AndroidUtils.getDeviceModel());
		params.addString("nw", NetworkUtils.getNetworkType(context));
		params.addString("o", AndroidUtils.getChannel());
		// The OS version is URL-encoded before it is added; the other values go in as given.
		params.addString("sys", UrlCoderUtil.encode(AndroidUtils.getOsVersion()));
		params.addInt("tv", SdkFacade.getVersionCode());

		int loginType = UserSession.getLoginType();
		// Login type 4 is reported as automatic login, any other positive type as manual login,
		// and zero or negative as not logged in.
		if (loginType == 4) {
			params.addString("lm", "自动登录");
		} else if (loginType > 0) {
			params.addString("lm", "手动登录");
		} else {
			params.addString("lm", "未登录");
		}

		// Types 1, 3, 36, 2, 5, 6 and 7 each map to a login-method label; any other value adds no
		// ltp key.
		if (loginType == 1) {
			params.addString("ltp", "QQ");
		} else if (loginType == 3) {
			params.addString("ltp", "微博");
		} else if (loginType == 36) {
			params.addString("ltp", "微信");
		} else if (loginType == 2) {
			params.addString("ltp", "账号");
		} else if (loginType == 5) {
			params.addString("ltp", "手机");
		} else if (loginType == 6) {
			params.addString("ltp", "酷狗");
		} else if (loginType == 7) {
			params.addString("ltp", "注册");
		}

		// Added only when enabled, so the value written is always "true".
		if (syncEnabled) {
			params.addString("sync", Boolean.toString(syncEnabled));
		}
	}

	protected abstract void appendParams();

}
