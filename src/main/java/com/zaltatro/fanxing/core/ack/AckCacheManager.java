/*
 * Keeps a JSON cache of host lists and service configs for each network in app-private files named
 * "ack-" plus the network name, with an "ack-default" copy seeded from a raw resource. One shared
 * instance holds the last loaded cache in cacheJson. Every public read or update first reloads it
 * from disk when its "network" tag differs from the requested network. updateCache merges newer
 * HostConfig and ServiceConfig entries into the "url_host_map" and "data" objects and writes the
 * result to both the network file and the default file. fillVersions, getServiceData and
 * getHostEntities read the same objects back for an AckRequestConfig.
 */
package com.zaltatro.fanxing.core.ack;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.ack.util.StreamUtils;
import com.zaltatro.fanxing.core.ack.entity.AckRequestConfig;
import com.zaltatro.fanxing.core.ack.entity.HostConfig;
import com.zaltatro.fanxing.core.ack.entity.ServiceConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本/配置数据缓存
 */
public class AckCacheManager {

	/**
	 * Last cache loaded, tagged with its network under "network"; it is replaced whenever a call
	 * names another network, and every method reads and writes this one object.
	 */
	private JSONObject cacheJson;

	/**
	 * The holder class is loaded on the first getInstance call, so JVM class initialisation
	 * creates the single instance lazily and exactly once.
	 */
	private static class SingletonHolder {
		private static final AckCacheManager INSTANCE = new AckCacheManager();
	}

	public static AckCacheManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 向cache写入default版本
	 */
	public void copyDefaultCacheIfMissing() {
		final Context context = SdkFacade.getApplication();
		// Only an absent file triggers the copy; an existing ack-default, including one rewritten
		// by updateCache, is kept as it is.
		File file = context.getFileStreamPath("ack-default");
		if (file == null || !file.exists()) {
			Resources res = context.getResources();
			final String fileName = "ack-default";
			InputStream in = null;
			FileOutputStream out = null;
			try {
                int defResId = R.raw.a;
				in = res.openRawResource(defResId);
				out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				if (null != in && null != out)
					StreamUtils.copy(in, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The streams are closed in separate try blocks so that an exception closing one
				// still lets the other be closed.
				if (null != out)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (null != in)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			FxLogger.debug("AckCacheManager", "ackManager-default copied");
		}
	}

	/**
	 * 把需要更新的host和service写入缓存，并保存到当前网络与default的缓存文件
	 */
	public void updateCache(String networkName, List<HostConfig> MayUpdateHost, List<ServiceConfig> MayUpdateService, boolean force,
			List<HostConfig> updateHost, List<ServiceConfig> updateService) {
		// Reload when the cached network differs; loadCache returns an empty object when the file
		// is missing or unreadable, so cacheJson is non-null after this line.
		if (!isCurrentNetwork(networkName))
			cacheJson = loadCache(networkName, false);

		// A caller may pass a list to collect the chosen hosts; null is replaced by a local list
		// so the steps below can add to it.
		if (null == updateHost)
			updateHost = new ArrayList<HostConfig>();

		JSONObject urlHostMap = cacheJson.optJSONObject("url_host_map");
		//先是从有需要更新的host数组中把更新的host加入要更新的数组
		if(MayUpdateHost!=null && (!MayUpdateHost.isEmpty())){
			// With no map in the cache yet, every offered host is taken, since there is no cached
			// version to compare against.
			if (null == urlHostMap) {
				urlHostMap = new JSONObject();
				try {
					cacheJson.put("url_host_map", urlHostMap);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				updateHost.addAll(MayUpdateHost);
			} else if (force) {
				updateHost.addAll(MayUpdateHost);
			} else {
				// Without force, a host is taken only if the cache already has its key and the
				// cached version is lower; e.g. cached 3 and offered 5 is taken, offered 3 is
				// skipped, and a key not in the cache is not taken here.
				for (HostConfig entity : MayUpdateHost) {
					JSONObject originEntity = urlHostMap.optJSONObject(entity.key);
					if (originEntity != null && originEntity.optInt("version") < entity.version) {
						updateHost.add(entity);
					}
				}
			}
			
		}
		
		if (null == updateService)
			updateService = new ArrayList<ServiceConfig>();
		
		JSONObject data = cacheJson.optJSONObject("data");
		if(MayUpdateService!=null && (!MayUpdateService.isEmpty())){//先是从有需要更新的Service数组中把更新的Service加入要更新的数组
			if (null == data) {
				data = new JSONObject();
				try {
					cacheJson.put("data", data);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				updateService.addAll(MayUpdateService);
			} else if (force) {
				updateService.addAll(MayUpdateService);
			} else {
				for (ServiceConfig entity : MayUpdateService) {
					// Services are keyed in "data" by serviceId as a decimal string, e.g. 12 under
					// "12", the same key fillVersions and getServiceData look up.
					JSONObject originEntity = data.optJSONObject(String.valueOf(entity.serviceId));
					if (originEntity != null && originEntity.optInt("version") < entity.version) {
						updateService.add(entity);
					}
				}
			}
		}

		// Files are written only when some host or service was chosen, so a call with nothing
		// newer leaves both files unchanged.
		if (!updateHost.isEmpty() || !updateService.isEmpty()) {// 有任何一项需要更新（因为显然有可能只需更新部分）
			FileOutputStream fos = null;
			FileOutputStream fos2 = null;
			BufferedWriter bw = null;
			BufferedWriter bwDefault = null;
			try {
				for (HostConfig info : updateHost) {
					// Each chosen entry replaces the whole cached object under its key with the
					// object parsed from toJson.
					JSONObject hosts = new JSONObject(info.toJson());
					urlHostMap.put(info.key, hosts);
				}
				for (ServiceConfig entity : updateService) {
					JSONObject config = new JSONObject(entity.toJson());
					data.put(String.valueOf(entity.serviceId), config);
				}

				Context context = SdkFacade.getApplication();
				// Path separators are replaced so the name is a flat file name, e.g. network "a/b"
				// is stored in "ack-a-b".
				final String fileName = "ack-" + networkName.replaceAll(File.separator, "-");
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				bw = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
				bw.write(cacheJson.toString());
				bw.flush();

				// The same JSON also overwrites ack-default, so the default file mirrors the last
				// cache saved by this method.
				fos2 = context.openFileOutput("ack-default", Context.MODE_PRIVATE);
				bwDefault = new BufferedWriter(new OutputStreamWriter(fos2, "utf-8"));
				bwDefault.write(cacheJson.toString());
				bwDefault.flush();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				if (fos2 != null) {
					try {
						fos2.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bwDefault != null) {
					try {
						bwDefault.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean isCurrentNetwork(String networkName) {
		// Compares the tag that loadCache stores with the requested name; a cache that failed to
		// load carries no tag and is reloaded on the next call.
		return cacheJson != null && cacheJson.optString("network") != null && cacheJson.optString("network").equals(networkName);
	}

	private JSONObject loadCache(String networkName, boolean useDefault) {
		JSONObject result = new JSONObject();
		Context context = SdkFacade.getApplication();
		BufferedReader br = null;
		FileInputStream fis = null;
		try {
			// The sanitised name serves both as the file suffix and as the "network" tag stored
			// below.
			networkName = networkName.replaceAll(File.separator, "-");
			fis = context.openFileInput("ack-" + networkName);
			br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
			String line;
			StringBuilder sb = new StringBuilder();
			// Lines are rejoined with newlines before parsing, because readLine strips them.
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			result = new JSONObject(sb.toString());
			result.put("network", networkName);
		} catch (FileNotFoundException e) {
			if(useDefault){//在没有这个网络的ack文件的情况下，用default文件
				FxLogger.debug("AckCacheManager","no specific cache file for this network name, using default cache file.");
				try{//用default文件
					fis = context.openFileInput("ack-default");
				}catch(FileNotFoundException e2){//连default文件都没有
					e2.printStackTrace();
					FxLogger.debug("AckCacheManager","no default cache file.");
				}
			}
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any exception leaves result as the empty object created at the start, so callers get a
		// non-null JSONObject without a network tag.
		return result;
	}

	/**
	 * 填充版本信息{@link AckRequestConfig#setHostVersion(String, int)}
	 * {@link AckRequestConfig#setServiceVersion(int, int)}
	 * @param ackRequestConfig {@link AckRequestConfig#getNetworkName()}
	 *            AckRequestConfig
	 */
	public void fillVersions(AckRequestConfig ackRequestConfig) {
		String networkName = ackRequestConfig.getNetworkName();
		if (!isCurrentNetwork(networkName))
			cacheJson = loadCache(networkName, false);

		JSONObject hosts = cacheJson.optJSONObject("url_host_map");
		if (hosts != null) {
			// Every non-empty key in url_host_map is reported, whether or not the request listed
			// it; an entry that is not an object reports version -1.
			Iterator<String> keys = hosts.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject value = hosts.optJSONObject(key);

				if (!TextUtils.isEmpty(key)) {
					ackRequestConfig.setHostVersion(key, value != null ? value.optInt("version", -1) : -1);
				}
			}
		}

		JSONObject data = cacheJson.optJSONObject("data");
		if (data != null) {
			SparseIntArray serviceIds = ackRequestConfig.getServiceIds();

			// Only service ids already in the request are filled: an id with a cached object gets
			// its "version" (0 if that field is absent), and an id with no cached object gets 1.
			for (int i = 0; i < serviceIds.size(); i++) {
				int serviceId = serviceIds.keyAt(i);
				JSONObject value = data.optJSONObject(String.valueOf(serviceId));
				ackRequestConfig.setServiceVersion(serviceId, value != null ? value.optInt("version") : 1);
			}
		}
	}

	/**
	 * 获取serviceId对应的service数据{@link ServiceConfig}，cache中没有data时为null
	 * @param ackRequestConfig {@link AckRequestConfig#getNetworkName()}
	 */
	public Map<Integer, String> getServiceData(AckRequestConfig ackRequestConfig, boolean useDefault) {
		// Unlike fillVersions, this passes useDefault on to loadCache when it reloads.
		String networkName = ackRequestConfig.getNetworkName();
		if (!isCurrentNetwork(networkName))
			cacheJson = loadCache(networkName, useDefault);

		// Stays null when the cache has no "data" object, which callers can tell apart from an
		// empty map where none of the requested ids is cached.
		Map<Integer, String> result = null;
		JSONObject data = cacheJson.optJSONObject("data");

		if (data != null) {
			result = new HashMap<Integer, String>();
			SparseIntArray serviceIds = ackRequestConfig.getServiceIds();
			for (int i = 0; i < serviceIds.size(); i++) {
				int serviceId = serviceIds.keyAt(i);
				JSONObject value = data.optJSONObject(String.valueOf(serviceId));
				if (value != null) {
					// Each value is the cached service object serialised back to a JSON string.
					result.put(serviceId, value.toString());
				}
			}
		}

		return result;
	}

	/**
	 * 读取缓存中的ip/域名信息{@link HostConfig}
	 * @return 缓存中没有url_host_map时为null
	 */
	public List<HostConfig> getHostEntities(AckRequestConfig ackRequestConfig, boolean useDefault) {
		String networkName = ackRequestConfig.getNetworkName();
		if (!isCurrentNetwork(networkName))
			cacheJson = loadCache(networkName, useDefault);

		List<HostConfig> result = null;
		JSONObject hosts = cacheJson.optJSONObject("url_host_map");
		if (hosts != null) {
			result = new ArrayList<HostConfig>();
			Iterator<String> keys = hosts.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject value = hosts.optJSONObject(key);

				// Entries with an empty key or a non-object value are skipped; a missing version
				// becomes -1, and empty address strings are dropped from url_hosts.
				if (!TextUtils.isEmpty(key) && value != null) {
					int version = value.optInt("version", -1);
					JSONArray ips = value.optJSONArray("url_hosts");
					List<String> ipList = new ArrayList<String>();
					if (ips != null) {
						for (int i = 0; i < ips.length(); i++) {
							String ip = ips.optString(i);
							if (!TextUtils.isEmpty(ip))
								ipList.add(ip);
						}
					}
					result.add(new HostConfig(key, version, ipList));
				}
			}
		}
		// Null when the cache has no url_host_map; otherwise a list, possibly empty.
		return result;
	}
}
