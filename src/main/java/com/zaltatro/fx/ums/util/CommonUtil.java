/*
 * Static helpers that read device, network and telephony state from a Context, plus debug logging
 * gated by UmsConfig.debug. Several readers first call hasPermission and, when the permission is
 * missing, log at debug level and return an empty or default value. Exceptions are handled per
 * method: some are swallowed into a default, while getCellInfo, getNetworkType, isNetworkAvailable
 * and getWifiBssid can let them reach the caller.
 */
package com.zaltatro.fx.ums.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.zaltatro.fx.ums.UmsConfig;
import com.zaltatro.fx.ums.model.CellInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	public static void logDebug(String tag, String logs) {
		if (UmsConfig.debug) {
			Log.d(tag, logs);
		}
	}

	/**
	 * Asks PackageManager whether this app's own package holds the permission. Any Throwable, such
	 * as one from a null context, yields false instead of propagating.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean flag = false;
		try {
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			int permissionFlag = pm.checkPermission(permission,
					context.getPackageName());
			if (permissionFlag == PackageManager.PERMISSION_GRANTED) {
				flag = true;
			}
		} catch (Throwable e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns the short class name of the front task's top activity. It returns an empty string
	 * for a null context, a missing GET_TASKS permission or any exception, such as get(0) on an
	 * empty task list.
	 */
	public static String getTopActivityName(Context context) {
		if (context == null) {
			return "";
		}
		String topActivityClassName = "";
		try {
			if (CommonUtil.hasPermission(context,
					"android.permission.GET_TASKS")) {
				ActivityManager activityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName componentName = activityManager
						.getRunningTasks(1).get(0).topActivity;
				topActivityClassName = componentName.getShortClassName();
			} else {
				CommonUtil.logDebug("lost permission","android.permission.GET_TASKS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topActivityClassName;
	}

	// 获得当前网络类型
	public static String getNetworkType(Context context) {

		// Wi-Fi is checked first: a connected Wi-Fi network returns WIFI without consulting
		// telephony.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String strNetworkType = "UNKNOWN";
		if (mWifi != null && mWifi.isConnected()) {
			strNetworkType = "WIFI";
		} else {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE);
			// The integer is mapped to a fixed name by independent ifs. Any code not listed,
			// including values above 15, leaves the result at UNKNOWN.
			int type = manager.getNetworkType();

			if (type == 4){
				strNetworkType = "CDMA";
			}
			if (type == 2){
				strNetworkType = "EDGE";
			}
			if (type == 5){
				strNetworkType = "EVDO_0";
			}
			if (type == 6){
				strNetworkType = "EVDO_A";
			}
			if (type == 1){
				strNetworkType = "GPRS";
			}
			if (type == 8){
				strNetworkType = "HSDPA";
			}
			if (type == 10){
				strNetworkType = "HSPA";
			}
			if (type == 9){
				strNetworkType = "HSUPA";
			}
			if (type == 3){
				strNetworkType = "UMTS";
			}
			if (type == 0){
				strNetworkType = "UNKNOWN";
			}

			if (type == 7){
				strNetworkType = "1xRTT";
			}
			if (type == 11){
				strNetworkType = "iDen";
			}
			if (type == 12){
				strNetworkType = "EVDO_B";
			}
			if (type == 13){
				strNetworkType = "LTE";
			}
			if (type == 14){
				strNetworkType = "eHRPD";
			}
			if (type == 15){
				strNetworkType = "HSPA+";
			}
		}
		return strNetworkType;
	}

	/**
	 * Returns false when INTERNET is not granted, when there is no active network, or when that
	 * network reports unavailable; each of these cases only logs at debug level.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean isAvailable = false;
		if (CommonUtil.hasPermission(context,
				"android.permission.INTERNET")) {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if ((info != null) && info.isAvailable()) {
				isAvailable = true;
			} else {
				CommonUtil.logDebug("error", "Network error");
			}
		}else{
			CommonUtil.logDebug(" lost  permission","lost----> android.permission.INTERNET");
		}
		return isAvailable;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns an empty string without ACCESS_WIFI_STATE, without a WifiManager, or on any
	 * exception; the manager comes from the application context.
	 */
	public static String getWifiIpAddress(Context inContext) {
		String ip = "";
		try {
			if (CommonUtil.hasPermission(inContext,
					"android.permission.ACCESS_WIFI_STATE")) {
				WifiManager wm = (WifiManager) inContext.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					WifiInfo wifiInfo = wm.getConnectionInfo();
					ip = intToIp(wifiInfo.getIpAddress());
				}
			} else {
				CommonUtil.logDebug("lost permission", "lost--->android.permission.ACCESS_WIFI_STATE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	public static CellInfo getCellInfo(Context context) throws Exception {
		TelephonyManager mTelNet = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
        GsmCellLocation location;
        try {
            // The cast throws if the location is not a GsmCellLocation; that failure, or any
            // failure of the lookup itself, returns null.
            location = (GsmCellLocation) mTelNet.getCellLocation();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (location == null) {
			CommonUtil.logDebug("GsmCellLocation Error", "GsmCellLocation is null");
			return null;
		}
		int cid;
		int lac;
        CellInfo cellInfo = null;
		try {
			// The operator string is split after three digits: 31026 gives mcc 310, mnc 26 and
			// mccMnc 31026. A string of three characters or fewer, or one with non-digits, throws,
			// which turns the result into null.
			String operater = mTelNet.getNetworkOperator();
			int mcc = Integer.parseInt(operater.substring(0, 3));
			int mnc = Integer.parseInt(operater.substring(3));
			cid = location.getCid();
			lac = location.getLac();
            cellInfo = new CellInfo();
			cellInfo.mcc = mcc;
			cellInfo.mccMnc = Integer.parseInt(operater);
			cellInfo.mnc = mnc;
			cellInfo.lac = lac;
			cellInfo.cid = cid;
		} catch (Exception e) {
			cellInfo = null;
		}
		return cellInfo;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}


	/**
	 * Returns an empty string for a null context, a missing READ_PHONE_STATE permission or a null
	 * subscriber id, so a normal return is never null.
	 */
	public static String getImsi(Context context) {
		if (context == null){
			return "";
		}
		String imsi = "";
		if (CommonUtil.hasPermission(context,
				"android.permission.READ_PHONE_STATE")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			if(imsi != null){
				CommonUtil.logDebug("commonUtil", "imsi:"+imsi);
			}else{
				imsi = "";
				CommonUtil.logDebug("commonUtil", "imsi is null");
			}
		}else{
			imsi = "";
			CommonUtil.logDebug("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
		}
		return imsi;
	}
	public static String getCurrentTime(){
		Date date = new Date();
		// A new SimpleDateFormat is built on each call rather than shared; output uses the 24-hour
		// yyyy-MM-dd HH:mm:ss pattern in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(date);
	}

	public static String getWifiBssid(Context context) {
		String bssid = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		// Returns whatever getBSSID gives, which may itself be null; only a null WifiInfo keeps
		// the empty default.
		WifiInfo info = wifiManager.getConnectionInfo();
		if(info != null){
			bssid = info.getBSSID();
		}
		return bssid;
	}

}
