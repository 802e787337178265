/*
 * Keeps the list of ack server addresses and the per-service and per-host configurations up to
 * date, running all fetch work on one worker thread and keying cached data and fetch times by
 * network name. start() creates the handler and posts an init message, and initAck loads the
 * cached config for the current network and hands it to registered callbacks. After 2 s it checks
 * the network, and scheduleFetch then loops on itself once per retry interval, each time
 * triggering fetchAckList. fetchAckList takes the head of serverList and calls fetchAckConfig,
 * which parses the response, updates the cache and dispatches the updated hosts and services. The
 * built-in serviceCallback rebuilds serverList from ack service data, and a connectivity broadcast
 * reloads the cache for the new network; start() must run before setLastActiveMillis, because the
 * handler is created there.
 */
package com.zaltatro.fanxing.core.ack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.entity.AckConfigResponse;
import com.zaltatro.fanxing.core.ack.entity.AckRequestConfig;
import com.zaltatro.fanxing.core.ack.entity.HostConfig;
import com.zaltatro.fanxing.core.ack.entity.ServiceConfig;
import com.zaltatro.fanxing.core.ack.entity.ServiceConfig.ServiceAddress;
import com.zaltatro.fanxing.core.ack.entity.ServiceConfig.ServiceGroup;
import com.zaltatro.fanxing.core.ack.report.AckReporter;
import com.zaltatro.fanxing.core.ack.store.AckIspConfigStore;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AckManager {
	/**
	 * Read once when the class loads; getRetryIntervalSeconds uses the larger of this and the
	 * server's value, while isServiceStopped rereads AppConfig on every call.
	 */
	private static final long minRetrySeconds = AppConfig.getAckRetrySeconds();
	/**
	 * Guards hostCallbacks during registration and dispatch.
	 */
	private final Object hostListLock = new Object();
	/**
	 * Guards serviceCallbacks during registration and dispatch.
	 */
	private final Object serviceLock = new Object();
	/**
	 * Created in initAck and then changed by handleNetworkChanged and fetchAckConfig, all of which
	 * run on the worker thread.
	 */
	private AckRequestConfig requestConfig;
	private AckConfigClient configClient;
	/**
	 * 服务器所有的ack地址
	 */
	private List<String> serverList = new ArrayList<String>();
	/**
	 * Guards both serverList and serverRetrySeconds, because serviceCallback writes them on
	 * whichever thread dispatches while fetchAckList reads them on the worker thread.
	 */
	private final Object serverListLock = new Object();
	/**
	 * 服务器返回的 ack 重试时间，单位秒
	 */
	private long serverRetrySeconds;
	/**
	 * 每个网络上次获取ack数据的时间
	 */
	private Map<String, Long> lastGetTimes = new HashMap<String, Long>();
	/**
	 * ack 连续错误次数
	 */
	private int failCount;
	/**
	 * Runs on the thread that delivers broadcasts, so it only updates the volatile networkName and
	 * leaves the reload to the worker thread.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				String newNetworkName = NetworkUtils.getNetworkName(SdkFacade.getContext());
				// Only a real change of network queues a reload, so repeated broadcasts for the
				// same network do nothing.
				if (newNetworkName != null && !newNetworkName.equals(networkName)) {
					networkName = newNetworkName;
					handler.sendEmptyMessage(AckHandler.MSG_HANDLE_NET_CHANGED);
				}
			}
		}
	};

	private List<HostCallback> hostCallbacks = new ArrayList<HostCallback>();
	private Map<Integer, List<ServiceCallback>> serviceCallbacks = new HashMap<Integer, List<ServiceCallback>>();
	/**
	 * Turns ack service data into the ordered server list. Server-provided addresses come first,
	 * then the default server, then the reserve servers; fetchAckList always tries index 0.
	 */
	private ServiceCallback serviceCallback = new ServiceCallback() {
		@Override
		public void onServiceData(ServiceConfig entity) {
			List<String> addressList = new ArrayList<String>();
			if (entity != null && entity.groups != null) {
				for (ServiceGroup group : entity.groups) {
					if (group == null || group.addresses == null)
						continue;
					for (ServiceAddress serviceAddress : group.addresses) {
						if (serviceAddress == null || TextUtils.isEmpty(serviceAddress.host)) {
							continue;
						}
						String address = serviceAddress.host;
						// Port 80 and non-positive ports are dropped, so host "h" with port 8080
						// becomes "h:8080", while port 80 or 0 gives just "h".
						if (serviceAddress.port != 80 && serviceAddress.port > 0) {
							address = address + ":" + serviceAddress.port;
						}
						addressList.add(address);
					}
				}
			}
			// 添加兜底域名
			addressList.add(AppConfig.getDefaultAckServer());

			// Reserve servers are split on commas and keep their order, so repeated failures in
			// fetchAckList walk through them after the default server.
			String reserveAddress = AppConfig.getReserveAckServers();
			if (!TextUtils.isEmpty(reserveAddress)) {
				String[] address = reserveAddress.split(",");
				for (String addr : address) {
					addressList.add(addr);
				}
			}
			FxLogger.info(AckManager.TAG, "Ack服务可用地址列表: " + addressList);
			synchronized (serverListLock) {
				// The default server is always appended, so this list is never empty and the old
				// list is always replaced.
				if (!addressList.isEmpty()) {
					serverList.clear();
					serverList.addAll(addressList);
				}
				// A null entity or one without groups keeps the previous retry value.
				if (entity != null && entity.groups != null)
					serverRetrySeconds = entity.retrySeconds;
			}
		}
	};
	/**
	 * Starts at construction time, so the network counts as active until a full retry interval
	 * passes without setLastActiveMillis being called.
	 */
	private volatile long lastActiveMillis = System.currentTimeMillis();
	private HandlerThread workerThread = new HandlerThread(TAG);
	private volatile String networkName = NetworkUtils.getNetworkName(SdkFacade.getContext());
	private AckHandler handler;

	/**
	 * Registers serviceCallback for SERVICE_ACK so that cached or fetched ack service data
	 * rebuilds serverList.
	 */
	private AckManager() {
		if(TextUtils.isEmpty(networkName)){
			networkName = "default";
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		SdkFacade.getContext().registerReceiver(networkReceiver, filter);
		addServiceCallback(AckRequestConfig.SERVICE_ACK, serviceCallback);
		// The retry hosts of each domain follow the host lists.
		addHostCallback(AckHostManager.getInstance());
	}

	/**
	 * Class-initialisation holder: the JVM builds the single instance lazily, on the first
	 * getInstance call.
	 */
	private static class InstanceHolder {
		private static final AckManager INSTANCE = new AckManager();
	}

	public static AckManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The isAlive guard stops a second Thread.start, which would throw. getLooper waits until the
	 * worker thread's looper exists, and each call builds a new handler and posts init again.
	 */
	public void start() {
		if (!workerThread.isAlive())
			workerThread.start();
		handler = new AckHandler(workerThread.getLooper());
		DataChainTracker.getInstance().start();
		AppStackTracker.getInstance().start();
		KillSwitchTracker.getInstance().start();
		handler.sendEmptyMessage(AckHandler.MSG_HANDLE_INIT);
	}

	/**
	 * 是否停止服务
	 */
	public static boolean isServiceStopped() {
		// A configured retry time of zero or less means the ack service is switched off.
		return AppConfig.getAckRetrySeconds() <= 0;
	}

	/**
	 * 记录获取数据时间
	 * 
	 * @param networkName
	 */
	private void recordGetTime(String networkName) {
		lastGetTimes.put(networkName, System.currentTimeMillis());
	}

	/**
	 * 获取指定网络上次获取ack的时间
	 * 
	 * @param networkName
	 * @return
	 */
	private long getLastGetTime(String networkName) {
		Long value = lastGetTimes.get(networkName);
		long lastTime = 0;
		if (value != null)
			lastTime = value;
		return lastTime;
	}

	/**
	 * 上次ack数据获取距离现在的时间小于重试时间，需要再延时一段时间
	 * 
	 * @return 0表示当前可以直接获取ack数据
	 */
	private long getNextAckDelay(String networkName) {
		// Example: retry interval 300 s, last fetch 120 s ago, gives delay = 300000 − 120000 +
		// 1000 = 181000 ms. The extra second lands the next check past the boundary, where timed
		// is no longer below retryMillis. No earlier fetch, or a clock that moved backwards, gives
		// 0.
		long delay = 0;
		long lastGetMillis = getLastGetTime(networkName);

		if (lastGetMillis > 0) {
			// 现在的时间戳
			long currentMillis = System.currentTimeMillis();
			// 距离上次获取ack数据的时间
			long timed = currentMillis - lastGetMillis;
			long retryMillis = getRetryIntervalSeconds() * 1000;
			if (currentMillis > lastGetMillis && retryMillis > 0 && timed < retryMillis) {
				delay = retryMillis - timed + 1000;
			}
		}

		return delay;
	}

	/**
	 * 单位为秒
	 */
	private long getRetryIntervalSeconds() {
		// Example: server 600 and minimum 300 give 600, while a server value of 0 gives 300.
		return serverRetrySeconds > minRetrySeconds ? serverRetrySeconds : minRetrySeconds;
	}

	/**
	 * Every message is handled on workerThread, which serialises access to lastGetTimes, failCount
	 * and requestConfig without locks.
	 */
	private class AckHandler extends Handler {
		static final int MSG_HANDLE_NET_CHANGED = 104;
		static final int MSG_GET_ACK_LIST = 103;
		static final int MSG_CHECK_NET_FOR_FETCH_ACK = 101;
		static final int MSG_CHECK_NET_NEED_FETCH = 102;
		static final int MSG_HANDLE_INIT = 105;

		public AckHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CHECK_NET_FOR_FETCH_ACK:
				checkNetworkForFetch();
				break;
			case MSG_HANDLE_NET_CHANGED:
				handleNetworkChanged();
				break;
			case MSG_CHECK_NET_NEED_FETCH:
				scheduleFetch();
				break;
			case MSG_GET_ACK_LIST:
				fetchAckList();
				break;
			case MSG_HANDLE_INIT:
				initAck();
				break;

			default:
				break;
			}
		}

		/**
		 * 网络可用时开始安排ack请求
		 */
		private void checkNetworkForFetch() {
			boolean available = NetworkUtils.isNetworkAvailable(SdkFacade.getContext());
			if (available) {
				handler.sendEmptyMessage(MSG_CHECK_NET_NEED_FETCH);
			}
		}

		/**
		 * 根据上次获取时间安排下一次ack请求
		 */
		private void scheduleFetch() {
			// Self-rescheduling loop. removeMessages first keeps only one pending check when
			// several sources, such as setLastActiveMillis, trigger it. When no wait is needed,
			// the next check is set one full interval ahead and a fetch is queued now.
			long delay = getNextAckDelay(networkName);
			if (delay > 0) {
				FxLogger.debug(TAG, "get ack too soon, wait for " + delay);
				handler.removeMessages(MSG_CHECK_NET_NEED_FETCH);
				handler.sendEmptyMessageDelayed(MSG_CHECK_NET_NEED_FETCH, delay);
			} else {
				handler.removeMessages(MSG_CHECK_NET_NEED_FETCH);
				handler.sendEmptyMessageDelayed(MSG_CHECK_NET_NEED_FETCH, getRetryIntervalSeconds() * 1000);
				handler.sendEmptyMessage(MSG_GET_ACK_LIST);
			}
		}

		/**
		 * 获取ack地址
		 */
		private void fetchAckList() {
			boolean available = NetworkUtils.isNetworkAvailable(SdkFacade.getContext());
			if (available) {
				// Pending retries are dropped and nothing is fetched, but the check loop in
				// scheduleFetch keeps running.
				if (isServiceStopped()) {
					FxLogger.debug(TAG, "server stopped ack service");
					handler.removeMessages(MSG_GET_ACK_LIST);
					return;
				}
				// 距上次活动超过重试间隔时视为网络不活跃
				boolean isNetworkActive = true;
				// If the network is judged inactive, no fetch time is recorded, so the next
				// scheduled check tries again at once.
				if (lastActiveMillis > 0) {
					long delay = System.currentTimeMillis() - lastActiveMillis;
					if (delay > getRetryIntervalSeconds() * 1000) {
						isNetworkActive = false;
					}
				}
				FxLogger.debug(TAG, "is network active? " + isNetworkActive);

				if (isNetworkActive) {
					// 记录获取时间
					recordGetTime(networkName);
					// Clears any pending 60 s retry, so this attempt replaces it.
					handler.removeMessages(MSG_GET_ACK_LIST);
					String server = null;
					synchronized (serverListLock) {
						// An empty list leaves server null, and null is passed on to
						// fetchAckConfig.
						if (serverList != null && serverList.size() > 0)
							server = serverList.get(0);
					}

					FxLogger.debug(TAG, "getting ack list, mCurNetworkName is " + networkName
							+ ", server is " + server);

					boolean isSuccess = AckManager.getInstance().fetchAckConfig(networkName,
							server);

					// After a failure, a retry runs in 60 s only while failCount is 1 or 2.
					// failCount is reset when the network changes and after a success.
					if (isSuccess) {
						failCount = 0;
					} else {
						// Each failure also drops the head of serverList, so the next attempt uses
						// the next address. The list is refilled only when ack service data is
						// dispatched again.
						failCount++;
						if (failCount < 3) {
							sendEmptyMessageDelayed(MSG_GET_ACK_LIST, 60 * 1000);
						}
						// 移除此无法使用的 server 地址
						synchronized (serverListLock) {
							if (serverList != null && serverList.size() > 0)
								serverList.remove(0);
						}
					}
					// Reported after every attempt, whether it succeeded or failed.
					AckReporter.getInstance().report();
				}
			}
		}

		/**
		 * 网络发生改变后先读取缓存配置，再重新请求ack
		 */
		private void handleNetworkChanged() {
			// Reports first, then switches requestConfig to the new network, reloads that
			// network's cache, fills versions and persists them before fetching 2 s later.
			AckReporter.getInstance().report();
			failCount = 0;
			requestConfig.setNetworkName(networkName);
			loadCachedConfig(requestConfig, true);
			preloadConfig(requestConfig);
			saveConfig(requestConfig);
			FxLogger.debug(TAG, "Network Changed , Current Network = " + networkName);
			sendEmptyMessageDelayed(MSG_CHECK_NET_FOR_FETCH_ACK, 2 * 1000);
		}

		/**
		 * 初始化ack
		 */
		private void initAck() {
			// Seeds the cache so the first loadCachedConfig has data even before any fetch.
			AckCacheManager.getInstance().copyDefaultCacheIfMissing();
			requestConfig = new AckRequestConfig(networkName);
			loadCachedConfig(requestConfig, true);
			preloadConfig(requestConfig);
			saveConfig(requestConfig);
			sendEmptyMessageDelayed(MSG_CHECK_NET_FOR_FETCH_ACK, 2 * 1000);
		}

		/**
		 * 从缓存中读取service配置信息
		 * 
		 * @param requestConfig
		 */
		private void loadCachedConfig(AckRequestConfig requestConfig, boolean isFirst) {
			// 读取service缓存
			Map<Integer, String> serviceCache = AckCacheManager.getInstance().getServiceData(requestConfig, isFirst);
			if (serviceCache != null) {
				for (Integer serviceId : serviceCache.keySet()) {
					String cache = serviceCache.get(serviceId);
					FxLogger.info(TAG, "Network Change to " + requestConfig.getNetworkName() + ", Cache service("
							+ serviceId + ") , cache=" + cache);
					// 不能读取这个没用的缓存数据了
					if (TextUtils.isEmpty(cache) && serviceId != AckRequestConfig.SERVICE_ACK) {
						continue;
					}
					ServiceConfig entity = new ServiceConfig(cache);
					dispatchServiceData(serviceId, entity);
				}
			}
			List<HostConfig> hostEntities = AckCacheManager.getInstance().getHostEntities(
					requestConfig, isFirst);
			FxLogger.info(TAG, "从缓存中读取动态域名配置: " + hostEntities);
			if (hostEntities != null && hostEntities.size() > 0)
				dispatchHostList(hostEntities);
		}
	}

	/**
	 * Duplicates are ignored through equals, so registering the same callback twice delivers data
	 * once.
	 */
	public void addHostCallback(HostCallback callback) {
		synchronized (hostListLock) {
			if (!hostCallbacks.contains(callback))
				hostCallbacks.add(callback);
		}
	}

	public interface HostCallback {
		public void onHostData(List<HostConfig> entities);
	}

	/**
	 * Callback lists are created on first use per service id; the same callback is added only once
	 * per id.
	 */
	public void addServiceCallback(int serviceId, ServiceCallback callback) {
		synchronized (serviceLock) {
			List<ServiceCallback> callbacks = serviceCallbacks.get(serviceId);
			if (callbacks == null) {
				callbacks = new ArrayList<ServiceCallback>();
				serviceCallbacks.put(serviceId, callbacks);
			}
			if (!callbacks.contains(callback))
				callbacks.add(callback);
		}
	}
	
	/**
	 * 数据分发
	 * 
	 * @param entities
	 */
	public void dispatchHostList(List<HostConfig> entities) {
		// Callbacks run on the caller's thread while the lock is held, so registrations from other
		// threads wait until dispatch ends.
		synchronized (hostListLock) {
			if (hostCallbacks != null) {
				for (HostCallback callback : hostCallbacks) {
					if (callback != null)
						callback.onHostData(entities);
				}
			}
		}
	}

	public interface ServiceCallback {
		public void onServiceData(ServiceConfig entity);
	}

	public void dispatchServiceData(int serviceId, ServiceConfig entity) {
		synchronized (serviceLock) {
			if (serviceCallbacks != null) {
				List<ServiceCallback> callbacks = serviceCallbacks.get(serviceId);
				if (callbacks != null) {
					for (ServiceCallback callback : callbacks) {
						callback.onServiceData(entity);
					}
				}
			}
		}
	}

	/**
	 * 请求用户当前ack
	 * 
	 * @param curNetworkName
	 * @param server
	 * @return 是否成功
	 */
	private boolean fetchAckConfig(String curNetworkName, String server) {
		// Returns true only when the response exists and its code is 1; an unavailable network
		// returns false without a request.
		boolean isSuccess = false;
		// 网络可用时才请求
		if (NetworkUtils.isNetworkAvailable(SdkFacade.getContext())) {
			if (configClient == null)
				configClient = new AckConfigClient();
			AckConfigResponse entity = configClient.fetch(requestConfig, server);
			// ack success
			if (entity != null && entity.code == 1) {
				isSuccess = true;
				List<HostConfig> hostEntities = null;
				List<ServiceConfig> serviceEntities = null;
				boolean hasChanged = false;
				// isp和area发生了改变，立即保存新的isp和area到文件
				if (entity.isp != requestConfig.getIsp()
						|| entity.area != requestConfig.getArea()) {
					hasChanged = true;
					requestConfig.setIsp(entity.isp);
					requestConfig.setArea(entity.area);
					AckIspConfigStore.saveIspArea(networkName, entity.isp, entity.area);
				}
				// 解析数据
				try {
					// service
					if (!TextUtils.isEmpty(entity.serviceData)) {
						JSONArray services = new JSONArray(entity.serviceData);
						serviceEntities = new ArrayList<ServiceConfig>();
						for (int index = 0; index < services.length(); index++) {
							JSONObject json = services.optJSONObject(index);
							if (json != null) {
								FxLogger.debug(TAG, "requestCurrentUser ACK data service : "
										+ json.toString());
								ServiceConfig ackServiceEntity = new ServiceConfig(json
										.toString());
								serviceEntities.add(ackServiceEntity);
							}
						}

					}
					// host
					if (!TextUtils.isEmpty(entity.hostData)) {
						// The inner catch keeps bad host JSON from discarding services already
						// parsed. Bad service JSON jumps to the outer catch and skips host
						// parsing, leaving hostEntities null.
						try {
							JSONArray dynamicHosts = new JSONArray(entity.hostData);
							hostEntities = new ArrayList<HostConfig>();
							for (int index = 0; index < dynamicHosts.length(); index++) {
								JSONObject json = dynamicHosts.optJSONObject(index);
								if (json != null) {
									FxLogger.debug(TAG,
											"requestCurrentUser ACK dynamic host : "
													+ json.toString());
									HostConfig hostEntity = new HostConfig(json.toString());
									hostEntities.add(hostEntity);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 返回更新的数据
				List<HostConfig> updateHosts = new ArrayList<HostConfig>();
				List<ServiceConfig> updateServices = new ArrayList<ServiceConfig>();
				AckCacheManager.getInstance().updateCache(curNetworkName, hostEntities,
						serviceEntities, hasChanged, updateHosts, updateServices);

				List<HostConfig> allHostConfig = new ArrayList<HostConfig>();
				for (HostConfig updateEntity : updateHosts) {
					requestConfig.updateVersion(updateEntity.id, updateEntity.version);
					allHostConfig.add(updateEntity);
				}
				// Dispatched even when the list is empty, so host callbacks run after every
				// successful fetch.
				dispatchHostList(allHostConfig);

				for (ServiceConfig ackServiceEntity : updateServices) {
					requestConfig.updateVersion(ackServiceEntity.serviceId, ackServiceEntity.version);
					dispatchServiceData(ackServiceEntity.serviceId, ackServiceEntity);
				}
			} else {
				FxLogger.debug(TAG, "got ack data failed");
				// On failure, all three trackers are reset.
				AppStackTracker.getInstance().reset();
				KillSwitchTracker.getInstance().reset();
				DataChainTracker.getInstance().reset();
			}
		}
		return isSuccess;
	}

	/**
	 * 预加载
	 */
	private void preloadConfig(AckRequestConfig requestConfig) {
		if (requestConfig != null)
			AckCacheManager.getInstance().fillVersions(requestConfig);
	}

	/**
	 * 持久化存储
	 */
	private void saveConfig(AckRequestConfig requestConfig) {
		// Persists the field this.requestConfig; the argument only decides whether the save
		// happens.
		if (requestConfig != null)
			AckIspConfigStore.saveRequestConfig(this.requestConfig);
	}

	private final static String TAG = "AckManager";

	/**
	 * Needs start() first because it uses handler. The check it posts still obeys getNextAckDelay,
	 * so frequent calls do not force fetches.
	 */
	public void setLastActiveMillis(long lastActiveMillis) {
		this.lastActiveMillis = lastActiveMillis;
		handler.sendEmptyMessage(AckHandler.MSG_CHECK_NET_NEED_FETCH);
	}
}
