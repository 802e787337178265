/*
 * Wraps a native download engine behind calls that tolerate its absence, and falls back to a Java
 * downloader for starting downloads when the engine cannot load. getEngine builds and configures
 * the engine under a lock on first use, and every engine-backed public method goes through it.
 * When it yields null, they skip the call or return null, 0 or the fallback result. initEngine
 * pushes fixed server, network, user and P2P settings once, and onNetworkChanged later feeds the
 * engine the connection type, local addresses and proxy. Storage queries and parent directory
 * creation support starting downloads and MV caching.
 */
package com.zaltatro.common.filemanager.downloadengine;

import android.content.Context;
import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.filemanager.downloadengine.fallback.FallbackDownloader;
import com.zaltatro.common.filemanager.downloadengine.entity.ProxyAddress;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * JNI引擎代理
 */
@SuppressWarnings("unused")
public class DownloadEngineProxy {
	/**
	 * Handed both to the native engine and to the fallback downloader, so progress arrives through
	 * the same callback whichever path runs.
	 */
	private Engine.DownloadCallback engineCallback;
	private Engine.NatCheckCallback checkNatCallback;
	
	private Engine engine;
	/**
	 * Set once the availability check fails, so later calls stop probing and get null without
	 * retrying.
	 */
	private boolean engineUnavailable;
	
	/**
	 * Created in the constructor even if the native engine loads later; only startDownload uses
	 * it.
	 */
	private FallbackDownloader engineFallback;
	private boolean serverListValid;
	
	public DownloadEngineProxy(Engine.DownloadCallback engineCallback, Engine.NatCheckCallback ncc) {
		this.engineCallback = engineCallback;
		this.engineFallback = new FallbackDownloader(engineCallback);
		this.checkNatCallback = ncc;
	}
	
	/**
	 * 延迟创建并初始化下载引擎，引擎不可用时返回null
	 * @return
	 */
	private synchronized Engine getEngine() {
		// Synchronized so two threads cannot both create and initialise an engine; the first
		// caller pays the init cost, later ones get the cached instance or null.
		if (engine == null && !engineUnavailable) {
			if (Engine.isAvailable()) {
				// The field is assigned before initEngine runs, but the lock keeps other callers
				// out until configuration has finished.
				engine = new Engine();
				initEngine(engine);
			} else {
				engineUnavailable = true;
			}
		}
		
		return engine;
	}

	/**
	 * 添加下载文件
	 * @param fi 下载文件信息
	 */
	public void addDownload(DownloadFileInfo fi) {
		Engine engine = getEngine();
		if (engine != null) {
			engine.addDownload(fi);
		}
	}

	/**
	 * 开始下载文件
	 * @param fi 下载文件信息
	 * @return
	 */
	public boolean startDownload(DownloadFileInfo fi, boolean lastDone, DownloadOption option)  {
		Engine engine = getEngine();
		if (engine != null) {
			// The parent directory is created before the path goes to the native engine; a failure
			// there is ignored and the start is still attempted.
			ensureParentDir(fi.getFilePath());
			return engine.startDownload(fi, option);
		}
		
		// Only reached when the native engine is unavailable; the option argument is not passed
		// on.
		return engineFallback.startDownload(fi);
	}

	public long makeStream(String fileKey) {
		Engine engine = getEngine();
		// Returns 0 as the handle when there is no engine.
		return engine != null ? engine.makeStream(fileKey) : 0;
	}

	/**
	 * 初始化下载引擎
	 * @param engine
	 */
	private void initEngine(Engine engine) {
		// 设置下载引擎回调和NAT检测接口
		engine.setDownloadCallback(engineCallback);
		engine.setNatCheckCallback(checkNatCallback);

		final int enginePort = 7700;
        // The server list is passed to init unchanged; this class does not parse it.
        final String serverList = "FE78DA6DD0490A80301005D10B494867E84CA771110C080A89F1FC62EBF2AFDFAAAA50CC6D1D4DAB51FB5DBBDAE7764E75D42B33935E5E23682466A019310BCD8A39684ECC43F3620C8DC502B42016A145B1042D7DED708CF9C7C03386CA0393D874E6";
        
		// 初始化下载引擎端口和服务器列表
		engine.init(enginePort, serverList);
		
		// 设置网络参数
		int clientVersion = 8800;
		int channelId = 0;
		int appId = 1005;
		String devId = "";
		engine.setNetworkParamater(clientVersion, channelId, appId, devId);
		
		// 设置用户信息
		int userId = 0;
		int vipType = 0;
		String token = "";
		boolean isVip = false;
		engine.setUserInfo(userId, vipType, token, isVip);
		
		// 判断服务器列表是否有效
		if (TextUtils.isEmpty(serverList) || serverList.equalsIgnoreCase("FF") || serverList.equalsIgnoreCase("FE")) {
			// Only an empty list or the markers FF or FE, in any case, count as invalid; every
			// other string is treated as valid.
			serverListValid = false;
		} else {
			serverListValid = true;
		}

		// 下载引擎UA置空
		engine.setUserAgent("");
        
		// 设置移动网络P2P策略
		int policy = getMobileP2PMode();
        // getMobileP2PMode always returns 1 here.
        engine.setMobileP2PMode(policy);
        
		// 临时缓存ID，非空时才设置
        String cacheId = "";
        if (!TextUtils.isEmpty(cacheId)) {
        	engine.setTempCacheID(cacheId);
        }
        
		// 设置P2P相关参数
		P2PParam param = createP2PParam();
		// P2P parameters are applied last, after init, network and user settings.
		engine.setP2PParam(param);
	}
	
	/**
	 * 创建P2P相关参数
	 * @return
	 */
	private P2PParam createP2PParam() {
		P2PParam param = new P2PParam();
		
		// 设置P2P最小种子速度
		int minSpeed = 100;
		if (minSpeed > 0) {
			// Scaled by 1024, e.g. 100 becomes 102400; a zero or negative value would be passed
			// unchanged.
			minSpeed *= 1024;
		}
		param.setMinDownloadSpeed(minSpeed);
		
		// 设置P2P最小MV种子速度
		int minMVSpeed = 200;
		if (minMVSpeed > 0) {
			// Same scaling: 200 becomes 204800.
			minMVSpeed *= 1024;
		}
		param.setMinMVDownloadSpeed(minMVSpeed);
		
        // Passed through without the 1024 scaling applied to the minimum speeds.
        param.setPlayCDNAccelerate(192);
        
		// 设置MV加速最低下载速度
        param.setPlayMVCDNAccelerate(512);
		
		// The four scale fields have no setters in P2PParam, so they always log as -1.
		Log.d("param", param.getMinMVDownloadSpeed() + ", " + param.getPlayMVCDNAccelerate() + ", " + param.getPlaySongScale() + ", " + param.getDownSongScale() + ", " + param.getPlayMVScale() + ", " + param.getDownMVScale());
		
		return param;
	}
	
	/**
	 * Snapshot of external storage sizes taken when created; only the available size is read in
	 * this class.
	 */
	public static class SdCardInfo {
	    private String cardRoot;
	    private long totalSize;
	    private long availableSize;
	    
	    public SdCardInfo(String root, long total, long available) {
	        this.cardRoot = root;
	        this.totalSize = total;
	        this.availableSize = available;
	    }

	    public long getAvailableSize() {
	        return availableSize;
	    }
	}
	
	public static  SdCardInfo createSdCardInfo() {
		try {
	        // Returns null unless storage is mounted; any exception from the storage query also
	        // yields null.
	        String state = Environment.getExternalStorageState();
	        if (Environment.MEDIA_MOUNTED.equals(state)) {
	            File sdcardDir = Environment.getExternalStorageDirectory();
	            StatFs sf = new StatFs(sdcardDir.getPath());
	            long blockSize = sf.getBlockSize();
	            long totalBlocks = sf.getBlockCount();
	            long availableBlocks = sf.getAvailableBlocks();
	            // Sizes are in bytes: block count times block size, e.g. 1000 available blocks of
	            // 4096 bytes gives 4096000.
	            return new SdCardInfo(sdcardDir.getAbsolutePath(), totalBlocks * blockSize, availableBlocks * blockSize);
	        }
		} catch (Exception e) {
		}
		
        return null;
	}
	
	/**
	 * 清理指定目录的缓存
	 * @param cacheDir
	 */
	public void pruneCacheDir(String cacheDir, long requireFreeSpace) {
		Engine engine = getEngine();
		if (engine != null) {
			// requireFreeSpace is forwarded as is; with no engine nothing is pruned.
			engine.pruneCacheDir(cacheDir, requireFreeSpace);
		}
	}
	
	public long[] getMVDownloadProgress(String fileHashFlv, String fileHashMp3) {
		Engine engine = getEngine();
		if (engine == null) {
			// Null, not an empty array, signals that no engine exists, so callers must check for
			// it.
			return null;
		}
		
		return engine.getMVDownloadProgress(fileHashFlv, fileHashMp3);
	}
	
	/**
	 * 获取MV缓存路径
	 * @param fileHashFlv
	 * @param fileHashMp3
	 * @return
	 */
	public String getMVCompletelyCachedPath(String fileHashFlv, String fileHashMp3) {
		Engine engine = getEngine();
		if (engine == null) {
			return null;
		}
		
		return engine.getMVCompletelyCachedPath(fileHashFlv, fileHashMp3);
	}
	
	public String mapFileAsProxy(String fileUrl) {
		Engine engine = getEngine();
		if (engine == null) {
			return null;
		}
		
		// Null means no engine; otherwise the engine's mapped result is returned as is.
		return engine.mapFileAsProxy(fileUrl);
	}
	
	/**
	 * The first call may also create and initialise the engine through getEngine.
	 */
	public void onNetworkChanged(Context context) {
		Engine engine = getEngine();
		if (engine != null) {
			updateNetwork(engine, context);
		}
	}
	
	/**
	 * 通知网络变化
	 * @param engine
	 */
	private void updateNetwork(Engine engine, Context context) {
		if (engine != null) {
			int netType = 0;
			String netExtra = "";
			
			// 通知下载引擎网络环境，如果是移动网络，需要告知APN
			// 对WAP模式设置代理地址
			int ntc = NetworkUtils.getNetworkTypeCode(context);
			ProxyAddress proxyAddr = null;
			switch (ntc) {
			case 1:
			case 3:
			case 4:
				// 移动网络
				netType = 2;
				netExtra = NetworkUtils.getNetworkExtraInfo(context);
				proxyAddr = getProxyForNetwork(netExtra);
				// Tags the extra with the generation, e.g. code 3 with extra info x gives
				// net:3g,x.
				netExtra = "net:" + netModeName(ntc) + "," + netExtra;
				break;
			case 2:
				netType = 1;
				break;
			default:
				break;
			}
			
			// 获取本地IP地址
			StringBuilder hostIPs = new StringBuilder();
			List<String> ipList = NetworkUtils.getIpAddresses(context);
			if (ipList != null) {
				Iterator<String> ipItr = ipList.iterator();
				while (ipItr.hasNext()) {
					String tmpIp = ipItr.next();
					if (!TextUtils.isEmpty(tmpIp)) {
						// Each non-empty address is followed by a comma, so the list a, empty, b
						// becomes a,b, with a trailing comma; a null or empty list gives an empty
						// string.
						hostIPs.append(tmpIp + ",");
					}
				}
			}
			
			// 将extraInfo统一进行通知
			engine.onNetworkChanged(netType, netExtra, hostIPs.toString());
			
			// WAP网络使用对应代理，否则使用系统默认代理
			if (proxyAddr != null && !proxyAddr.isEmpty()) {
				// A non-empty APN proxy wins; otherwise the system default proxy is reapplied,
				// which also replaces a WAP proxy set for an earlier network.
				engine.setHttpProxy(proxyAddr.getHost(), proxyAddr.getPort());
				
			} else {
				// 切换回系统默认代理设置
                engine.setHttpProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			}
		}
	}
	
	/**
	 * Maps the listed WAP APN names, compared ignoring case, to fixed gateway hosts on port 80;
	 * any other name falls back to the system default proxy, and null is returned when that host
	 * is empty or its port is not positive.
	 */
	private ProxyAddress getProxyForNetwork(String extra) {
		ProxyAddress proxyAddr = null;
		if ("ctwap".equalsIgnoreCase(extra)) {
			proxyAddr = new ProxyAddress("10.0.0.200", 80);
		} else if ("cmwap".equalsIgnoreCase(extra)) {
			proxyAddr = new ProxyAddress("10.0.0.172", 80);
		} else if ("3gwap".equalsIgnoreCase(extra) || "uniwap".equalsIgnoreCase(extra)) {
			proxyAddr = new ProxyAddress("10.0.0.172", 80);
		} else {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                proxyAddr = new ProxyAddress(proxyHost, proxyPort);
            }
		}
		
		return proxyAddr;
	}
	
	/**
	 * Unlisted codes give an empty name; updateNetwork only calls this for codes 1, 3 and 4.
	 */
	private static String netModeName(int netMode) {
		String netModeName = "";
		switch (netMode) {
		case 4:
			netModeName = "2g";
			break;
		case 3:
			netModeName = "3g";
			break;
        case 1:
            netModeName = "4g";
            break;  
		}
		
		return netModeName;
	}
	
	/**
	 * 确保文件的父目录存在
	 * @param filePath
	 */
	private static void ensureParentDir(String filePath) {
		// Any exception, such as from a path with no parent directory, is swallowed; mkdirs also
		// creates missing ancestors.
		try {
			File f = new File(filePath);
			File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fixed at 1 for every network; in this class only initEngine reads it.
	 */
	public int getMobileP2PMode() {
		return 1;
	}

	/**
	 * Returns null when there is no engine, no mounted storage, or neither a URL nor an MP3 hash.
	 */
	public String downloadMV(String mvUrl, String mvHash, long mvSize, String mp3Hash, String cachePath) {
		Engine engine = getEngine();
        if (engine == null) {
            return null;
        }
        SdCardInfo sdCard = createSdCardInfo();
        if (sdCard == null) {
            return null;
        }

        if (TextUtils.isEmpty(mvUrl) && TextUtils.isEmpty(mp3Hash)) {
        	return null;
        	
        } else if (TextUtils.isEmpty(mvUrl)) {
        	DebugLog.debugTag("MVProxy", "check exists mv for mp3Hash(" + mp3Hash + ")");
        	// With only an MP3 hash, the engine is called with zero free space and an empty cache
        	// path, matching the existence-check log line above.
        	return engine.downloadMVWithProxy(mvUrl, mvHash, mvSize, mp3Hash, 0, "");
        }
        
        // A real download needs a cache path; the free space passed below is measured on the
        // external storage root, whatever volume cachePath is on.
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }
        
        DebugLog.debugTag("MVProxy", "create mv(" + mvUrl + ") at path(" + cachePath + ")");
        return engine.downloadMVWithProxy(mvUrl, mvHash, mvSize, mp3Hash, sdCard.getAvailableSize(), cachePath);
	}
}
