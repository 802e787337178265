/*
 * Reports whether a URL starts with the bridge prefix; null or empty input gives false.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.jsbridge;

import android.text.TextUtils;

public class JSBridgeSchemeUtil {

	public static boolean isJSBridgeScheme(String scheme){
		if(TextUtils.isEmpty(scheme)){
			return false;
		}
		
		if(scheme.startsWith(JSBridgeSchemeContants.KUGOUR_SCHEME)){
			return true;
		}
		
		return false;
	}
}
