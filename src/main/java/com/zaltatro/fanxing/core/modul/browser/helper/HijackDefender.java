/*
 * Checks whether a loaded page's HTML still carries a begin marker near its start and an end
 * marker near its end, and reports each outcome to APM. A singleton holds a host-to-backup-host
 * map, loaded lazily from remote configuration. A HijackChecker, exposed to page JavaScript,
 * matches the page URL against that map. When a mapped page looks tampered, it posts a
 * BrowserLoadEvent carrying the same URL on the backup host. Each checker remembers the last
 * backup host it switched to, so a page reloaded there is checked once and the switch is then
 * forgotten.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.modul.browser.event.BrowserLoadEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 劫持放御工具类
 *
 */
public class HijackDefender {
	/**
	 * Double-checked locking; volatile makes a fully constructed instance visible to other
	 * threads.
	 */
	public static volatile HijackDefender instance;
	/**
	 * Stays null until loadHosts runs; HijackChecker.check uses null as the signal to load.
	 */
	public Map<String, String> hostMap;

	public static HijackDefender getInstance() {
		if (instance == null) {
			synchronized (HijackDefender.class) {
				if (instance == null) {
					instance = new HijackDefender();
				}
			}
		}

		return instance;
	}

	/** 从配置加载映射 */
	public void loadHosts() {
		// A fresh map is filled and then assigned in one step. If the config value is not a JSON
		// array, an empty or partial map is stored; later checks then match less, and because the
		// map is no longer null it is not reloaded.
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		String hostJsonStirng = ConfigHelper.getString("fx_web_hijackingDefender", "");
		try {
			JSONArray hostArray = new JSONArray(hostJsonStirng);
			for (int i = 0; i < hostArray.length(); i++) {
				JSONObject entry = hostArray.getJSONObject(i);
				if (entry != null) {
					String host1 = entry.optString("host1", "");
					String host2 = entry.optString("host2", "");
					// Entries without host1 are dropped; an empty host2 is kept, but check skips
					// any mapping without a target.
					if (!TextUtils.isEmpty(host1)) {
						map.put(host1, host2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		hostMap = map;

	}

	public Map<String, String> getHostMap() {
		return hostMap;
	}

	/** 上报到APM */
	private static void reportHijackRate(boolean success, String originUrl, String frontSection, String backSection, int tab) {
		// One rate sample per call. Success reports come with empty excerpts and tab 0, so they
		// carry only the URL.
		ApmDataEnum.APM_H5_HIJACK_RATE.startRate(success);
		ApmDataEnum.APM_H5_HIJACK_RATE.addParams("para", originUrl);
		if(!TextUtils.isEmpty(frontSection)) {
			ApmDataEnum.APM_H5_HIJACK_RATE.addParams("para1", frontSection);
		}
		if(!TextUtils.isEmpty(backSection)) {
			ApmDataEnum.APM_H5_HIJACK_RATE.addParams("para2", backSection);
		}
		if(tab > 0) {
			ApmDataEnum.APM_H5_HIJACK_RATE.addParams("tab", String.valueOf(tab));
		}
		ApmDataEnum.APM_H5_HIJACK_RATE.end();
	}


	/**
	 * 能反馈劫持率的校验器
	 *
	 */
	public static final class HijackChecker {
		private HijackDefender defender;
		/**
		 * Backup host of the last redirect this checker posted; it is cleared once a page on that
		 * host has been checked.
		 */
		private String lastChangedHost;
		private int requestId;

		public HijackChecker(HijackDefender defender, int requestId) {
			this.defender = defender;
			this.requestId = requestId;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void check(String url, String htmlSourceCode) {
			// Nothing is checked without both values, and the map is not loaded in that case.
			if (TextUtils.isEmpty(htmlSourceCode) || TextUtils.isEmpty(url)) {
				return;
			}

			if (defender.getHostMap() == null) {
				defender.loadHosts();
			}

			Map<String, String> hostMap = defender.getHostMap();
			boolean containHost = false;
			String newUrl = null;
			String backupHost = null;

			for (String host1 : hostMap.keySet()) {
				if (!TextUtils.isEmpty(host1)) {
					if ((url.startsWith("http://") && url.indexOf(host1) == "http://".length())
							|| (url.startsWith("https://") && url.indexOf(host1) == "https://".length())
							|| url.startsWith(host1)) {
						String host2 = hostMap.get(host1);
						if (!TextUtils.isEmpty(host2)) {
							backupHost = host2;
							// replaceFirst treats host1 as a regular expression, so a dot in it
							// matches any character.
							newUrl = url.replaceFirst(host1, host2);
							containHost = true;
							break;
						}
					}
				}
			}

			// 有匹配的映射
			if (containHost) {
				// Tab 1 marks a page on an original host that has a backup.
				reportResult(url, newUrl, htmlSourceCode, 1, backupHost);
			} else {
				// 地址使用的是上一次替换后的域名
				if (!TextUtils.isEmpty(lastChangedHost) && ((url.startsWith("http://")
						&& url.indexOf(lastChangedHost) == "http://".length())
						|| (url.startsWith("https://") && url.indexOf((lastChangedHost)) == "https://".length())
						|| url.startsWith(lastChangedHost))) {
					// Tab 2 marks a page already on the backup host; the empty new URL means a
					// tampered page here is only reported, with no second redirect.
					reportResult(url, "", htmlSourceCode, 2, "");// 不让上一次劫持映射保留
					lastChangedHost = "";
				}
			}

		}

		/** 上报结果或改替映射 */
		private void reportResult(String originalUrl, String newUrl, String htmlSourceCode, int tab, String changeHost) {
			String frontSection = "";
			String backSection = "";

			// E.g. a 3000-character page gives characters 0–1023 and 1976–2999; a page of 1024 or
			// fewer characters puts the whole source in both sections.
			int length = htmlSourceCode.length();
			if (length > 1024) {
				frontSection = htmlSourceCode.substring(0, 1024);
				backSection = htmlSourceCode.substring(length - 1024, length);
			} else if (length > 0) {
				frontSection = htmlSourceCode.substring(0, length);
				backSection = htmlSourceCode.substring(0, length);
			}

			boolean containBegin = false;
			boolean containEnd = false;

			if (frontSection.contains("<!--kugoubegin-->")) {
				containBegin = true;
			}

			if(backSection.contains("<!--kugouend-->")) {
				containEnd = true;
			}

			// Both markers must be present; if either is missing, the page counts as tampered.
			if (containBegin && containEnd) {// 没有劫持
				reportHijackRate(true, originalUrl, "", "", 0);
			} else {// 劫持了
				// Only tab 1 supplies a differing target URL. lastChangedHost is set before
				// posting, so the reloaded page is caught by the tab 2 branch.
				if (!TextUtils.isEmpty(newUrl) && !originalUrl.equals(newUrl)) {
					lastChangedHost = changeHost;
					EventBus.getDefault().post(new BrowserLoadEvent(requestId, originalUrl, newUrl));
					// 映射转发
				}

				reportHijackRate(false, originalUrl, frontSection, backSection, tab);
			}
		}

	}
}
