/*
 * Runs app start-up setup, which here is only UMS initialization.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

public class AppInitializer {
	public static void init(Context context) {
		UmsInitializer.init(context);
	}
}
