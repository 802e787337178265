/*
 * Static entry point shared across the SDK: it holds one AppDelegate, starting with a default
 * built on a null Application, and most getters forward to it. init reads a class name from the
 * manifest meta-data and runs that BaseInit once, while setDelegate swaps in the real delegate;
 * until then getApplication returns null, so helpers that read the application should run after
 * it. Device and package values are cached lazily in static fields, a weak-reference activity
 * stack is pruned on each access, and memory trims may clear the image cache and are posted on the
 * default EventBus.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.imageloader.uil.UilImageLoader;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DeviceIdentifier;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.core.task.TaskManager;
import com.zaltatro.shortvideo.core.auth.AuthHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * SDK内部用静态初始化和配置全局变量以及全局对象 注意:
 * 一般应用的getter方法返回不能为null的象的时候，需要自己进行初始化，不能直接返回类成员变量，因为initialized后类成员变量不一定初始化完毕。
 */
public final class SdkFacade {
	private SdkFacade() {
	}

	/**
	 * With a null Application this delegate loads no config, reports isReady false and returns a
	 * null application, so the isReady-gated forwarders below do nothing while it is in place.
	 */
	private static AppDelegate defaultDelegate = new AppDelegate(null) {
	};
	private static AppDelegate delegate = defaultDelegate;
	private static boolean initialized = false;

	public static void init(Context context) {
		if (!initialized) {
			// The flag is set before the work, so a failed init is never retried.
			initialized = true;// 防止重复初始化
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares no meta-data, which throws here and
				// lands in the catch, as does a missing class, a class that is not a BaseInit or
				// one without a public no-argument constructor; the catch only prints.
				if (ai.metaData.containsKey("FANXING_CONFIG")) {
					String config_clazz = ai.metaData
							.getString("FANXING_CONFIG");
					if (!TextUtils.isEmpty(config_clazz)) {
						Class<?> baseInitClazz = Class.forName(config_clazz);
						BaseInit baseInit = (BaseInit) baseInitClazz
								.newInstance();
						baseInit.init(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void setDelegate(AppDelegate delegate) {
		// Only the first non-null delegate is accepted; later calls and null are ignored, so
		// delegate is never null.
		if (SdkFacade.delegate == defaultDelegate && delegate != null) {
			SdkFacade.delegate = delegate;
		}
	}

	public static boolean isReady() {
		if (delegate != null) {
			return delegate.isReady();
		}
		return false;
	}

	public static void onActivityResumed(Activity activity) {
		// Forwarding happens only once the delegate reports ready, which the default delegate
		// never does.
		if (isReady() && delegate != null) {
			delegate.onActivityResumed(activity);
		}
	}

	public static void onActivityPaused(Activity activity) {
		if (isReady() && delegate != null) {
			delegate.onActivityPaused(activity);
		}
	}

	public static void dispatchTouchEvent(Activity activity, MotionEvent ev) {
		if (isReady() && delegate != null) {
			delegate.dispatchTouchEvent(activity, ev);
		}
	}

	/**
	 * 获取当前application
	 */
	public static Application getApplication() {
		return delegate.getApplication();
	}

	/**
	 * The application, as a Context.
	 */
	public static Context getContext() {
		return getApplication();
	}

	public static void onAppCreated(Context context) {
	}

	public static boolean isDebugBuild() {
		return false;
	}

	public static String getAppKey() {
		return delegate.getAppKey();
	}
	
	/**
	 * 获取app type
	 */
	public static int getAppType(){
		return delegate.getAppType();
	}

	/**
	 * 获取安装渠道号
	 */
	public static int getChannelId() {
		return delegate.getChannelId();
	}

	/**
	 * 获取安装包自带的渠道码
	 */
	public static int getChannelCode() {
		return delegate.getChannelCode();
	}

	/**
	 * 是否测试模式
	 */
	public static boolean isTestMode() {

		return delegate.isTestMode();
	}

	private static String cachedDeviceId = null;

	/**
	 * 获取设备Id
	 */
	public static String getDeviceId() {
		if (cachedDeviceId == null) {
			// A null id is not replaced, so the lookup repeats on every call until it yields a
			// value; getAndroidId, getImsi, getSerialNumber and getChannel store an empty string
			// instead and look up only once.
			cachedDeviceId = DeviceUtils.getDeviceId(getApplication());
		}
		return cachedDeviceId;
	}

	private static String cachedMacAddress = null;

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress() {
		if (cachedMacAddress == null) {
			// The value cached as the MAC address comes from DeviceIdentifier.getDeviceUuid.
			cachedMacAddress = DeviceIdentifier.getDeviceUuid(getApplication());
		}
		return cachedMacAddress;
	}

	private static String cachedAndroidId = null;

	public static String getAndroidId() {
		if (cachedAndroidId == null) {
			cachedAndroidId = DeviceUtils.getAndroidId(getApplication());
			if (cachedAndroidId == null) {
				cachedAndroidId = "";
			}
		}
		return cachedAndroidId;
	}

	private static String cachedImsi = null;

	public static String getImsi() {
		if (cachedImsi == null) {
			cachedImsi = DeviceUtils.getImsi(getApplication());
			if (cachedImsi == null) {
				cachedImsi = "";
			}
		}
		return cachedImsi;
	}

	private static int cachedVersionCode = 0;

	public static int getVersionCode() {
		// Zero marks not-yet-loaded, so an app whose version code reads as 0 repeats the lookup on
		// every call; this is the only cache here filled under a lock.
		if (cachedVersionCode == 0) {
			synchronized (SdkFacade.class) {
				if (cachedVersionCode == 0) {
					cachedVersionCode = AndroidUtils
							.getVersionCode(getApplication());
				}
			}
		}
		return cachedVersionCode;
	}

	private static String cachedVersionName = null;

	public static String getVersionName() {
		if (cachedVersionName == null) {
			cachedVersionName = AndroidUtils.getVersionName(getApplication());
		}
		return cachedVersionName;
	}

	private static String cachedSerialNumber = null;

	public static String getSerialNumber() {
		if (cachedSerialNumber == null) {
			cachedSerialNumber = DeviceUtils.getSerialNumber(getApplication());
			if (cachedSerialNumber == null) {
				cachedSerialNumber = "";
			}
		}
		return cachedSerialNumber;
	}

	private static String cachedChannel = null;

	public static String getChannel() {
		if (cachedChannel == null) {
			cachedChannel = DeviceUtils.getChannel(getApplication());
			if (cachedChannel == null) {
				cachedChannel = "";
			}
		}
		return cachedChannel;
	}

	private static ConnectivityManager connectivityManager;

	public static NetworkInfo getNetworkInfo() {
		if (connectivityManager == null) {
			Context context = getApplication();
			// Without an application nothing is cached and the method returns null; once found,
			// the ConnectivityManager is kept for later calls.
			if (context == null)
				return null;
			try {
				connectivityManager = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		NetworkInfo activeNetInfo = null;
		try {
			if (connectivityManager != null) {
				// getActiveNetworkInfo can throw SecurityException without the network-state
				// permission; that yields null, which isNetworkAvailable reports as false.
				activeNetInfo = connectivityManager.getActiveNetworkInfo();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return activeNetInfo;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getNetworkInfo();
		// An active network counts only if it is both available and connected.
		if (info == null || !info.isAvailable() || !info.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * 生成Fragment所需的一些通讯组件
	 */
	public static AuthHandler getActivityComponent(Activity activity) {
		return delegate.getActivityComponent(activity);
	}

	/**
	 * 生成Activity通讯所需的实现
	 */
	public static TaskManager getActivityDelegate(Activity activity) {
		return delegate.getActivityDelegate(activity);
	}

	// Activity栈管理
	private static List<WeakReference<Activity>> activeActivities = new ArrayList<WeakReference<Activity>>();

	/**
	 * 把activity压入栈中 不建议直接操作此方法
	 */
	public static void pushActivity(Activity activity) {
		// 清理不用的
		for (Iterator<WeakReference<Activity>> it = activeActivities.iterator(); it
				.hasNext();) {
			WeakReference<Activity> wa = it.next();
			if (wa == null) {
				it.remove();
			} else {
				Activity a = wa.get();
				if (a == null || a.isFinishing()) {
					it.remove();
				}
			}
		}
		// Stale entries (cleared or finishing) are pruned first, then the new activity goes to the
		// end, so the last entry is the newest; pushing the same activity twice leaves two
		// entries.
		activeActivities.add(new WeakReference<Activity>(activity));
		notifyActivityCount(true);
	}

	/**
	 * 把activity退出栈中
	 */
	public static void popActivity(Activity activity) {
		// 清理不用的
		for (Iterator<WeakReference<Activity>> it = activeActivities.iterator(); it
				.hasNext();) {
			WeakReference<Activity> wa = it.next();
			if (wa == null) {
				it.remove();
			} else {
				Activity a = wa.get();
				// Every entry for this activity is dropped, not just the last one, and listeners
				// are told even when it was not in the stack.
				if (a == null || a.isFinishing() || a == activity) {
					it.remove();
				}
			}
		}
		notifyActivityCount(false);
	}

	/**
	 * 获取顶上的Activity
	 */
	public static Activity getTopActivity() {
		Activity ret = null;
		if (!activeActivities.isEmpty()) {
			// 清理不用的
			for (Iterator<WeakReference<Activity>> it = activeActivities
					.iterator(); it.hasNext();) {
				WeakReference<Activity> wa = it.next();
				if (wa == null) {
					it.remove();
				} else {
					Activity a = wa.get();
					if (a == null || a.isFinishing()) {
						it.remove();
					}
				}
			}
			// 取最后一个
			if (!activeActivities.isEmpty()) {
				// After pruning, the last surviving entry is the most recently pushed live
				// activity.
				WeakReference<Activity> activeActivity = activeActivities
						.get(activeActivities.size() - 1);
				ret = activeActivity.get();
			}
		}
		return ret;
	}

	/**
	 * Activity的总数目
	 */
	public static int getActivityCount() {
		// Pruning first means the count leaves out finishing activities.
		for (Iterator<WeakReference<Activity>> it = activeActivities.iterator(); it
				.hasNext();) {
			WeakReference<Activity> wa = it.next();
			if (wa == null) {
				it.remove();
			} else {
				Activity a = wa.get();
				if (a == null || a.isFinishing()) {
					it.remove();
				}
			}
		}
		return activeActivities.size();
	}

	/**
	 * 获取Activity栈
	 */
	public static List<WeakReference<Activity>> getActivityStack() {
		// The live list is returned, so callers that change it change the stack itself.
		return activeActivities;
	}

	public static interface ActivityCountListener {
		/**
		 * @param addOrPop
		 *            true为push，false为pop
		 * @param count
		 *            当前剩余的activity数目
		 */
		public void onActivityCountChanged(boolean addOrPop, int count);
	}

	private static HashSet<ActivityCountListener> activityCountListeners;

	private static void notifyActivityCount(boolean addOrPop) {
		if (activityCountListeners != null) {
			// The count is taken once, after pruning, and the same value goes to every non-null
			// listener; with no listener set nothing is computed.
			int count = getActivityCount();
			for (ActivityCountListener l : activityCountListeners) {
				if (l != null) {
					l.onActivityCountChanged(addOrPop, count);
				}
			}
		}
	}

	public static boolean isLoggedIn() {
		return delegate.isLoggedIn();
	}

	public static <T> T getConfig(String key, T defaultValue) {
		return delegate.getConfig(key, defaultValue);
	}

	public static boolean getBooleanConfig(String key) {
		return delegate.getConfig(key, Boolean.FALSE).booleanValue();
	}

	public static void setExtra(Object extra) {
		delegate.setExtra(extra);
	}
	
	public static void clearAllCaches(){
		clearImageCache();
	}

	public static String tag = "";
	public static boolean debugEnabled = false;

	private static ImageLoader imageLoader;

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
            // Created on first use with the delegate's application at that moment; a later
            // setDelegate does not re-init it.
            imageLoader = new UilImageLoader();
			imageLoader.init(delegate.getApplication());
		}
		return imageLoader;
	}

	public static void clearImageCache() {
		// Clearing does nothing if the loader was never created, so it never forces creation.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	public static void dispatchTrimMemory(int level) {
		// TRIM_MEMORY_RUNNING_LOW and more severe levels (except UI_HIDDEN) clear the image cache,
		// but every level is posted as an event.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
				&& level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			// Using the ComponentCallbacks2 values, level 5 (RUNNING_MODERATE) keeps the cache, 15
			// (RUNNING_CRITICAL) clears it, 20 (UI_HIDDEN) keeps it and 40 (BACKGROUND) clears it.
			clearImageCache();
		}

		EventBus.getDefault().post(new TrimMemoryEvent(level));
	}

	public static boolean isContextValid(Context context) {
		return delegate.isContextValid(context);
	}
}
