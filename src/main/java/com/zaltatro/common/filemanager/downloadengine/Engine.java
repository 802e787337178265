package com.zaltatro.common.filemanager.downloadengine;

/**
 * The native download engine (P2P and CDN downloads, streams and local proxies for playback),
 * bound through JNI. Its code lives in the player's native library; isAvailable tells whether that
 * library could be loaded. Without it DownloadEngineProxy falls back to plain HTTP downloads.
 */
public class Engine {

    private static final String LIBRARY = "liveplayer";

    private static Boolean available;

    /**
     * Told when a download's state changes and how it goes (speed, bytes).
     */
    public interface DownloadCallback {
        void onDownloadStateChanged(String key, DownloadStateInfo stateInfo);

        void onDownloadStatus(String key, DownloadStatusInfo statusInfo);
    }

    /**
     * Told the result of the engine's NAT type check.
     */
    public interface NatCheckCallback {
        void onNatChecked(int natType);
    }

    public static synchronized boolean isAvailable() {
        if (available == null) {
            try {
                System.loadLibrary(LIBRARY);
                available = Boolean.TRUE;
            } catch (Throwable e) {
                available = Boolean.FALSE;
            }
        }
        return available;
    }

    private DownloadCallback downloadCallback;
    private NatCheckCallback natCheckCallback;

    public void setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
    }

    public void setNatCheckCallback(NatCheckCallback callback) {
        this.natCheckCallback = callback;
    }

    // called from native code
    private void onStateChanged(String key, int state, int error) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadStateChanged(key, new DownloadStateInfo(key, state, error));
        }
    }

    // called from native code
    private void onStatus(String key, int state, long downloadedSize, long fileSize, int speed) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadStatus(key, new DownloadStatusInfo(key, state, downloadedSize, fileSize, speed));
        }
    }

    // called from native code
    private void onNatType(int natType) {
        if (natCheckCallback != null) {
            natCheckCallback.onNatChecked(natType);
        }
    }

    public native void init(int port, String serverList);

    public native void setNetworkParamater(int clientVersion, int channelId, int appId, String devId);

    public native void setUserInfo(int userId, int vipType, String token, boolean isVip);

    public native void setUserAgent(String userAgent);

    public native void setMobileP2PMode(int mode);

    public native void setTempCacheID(String cacheId);

    public native void setP2PParam(P2PParam param);

    public native void addDownload(DownloadFileInfo fileInfo);

    public native boolean startDownload(DownloadFileInfo fileInfo, DownloadOption option);

    public native long makeStream(String key);

    public native String mapFileAsProxy(String key);

    public native void pruneCacheDir(String cacheDir, long requireFreeSpace);

    public native long[] getMVDownloadProgress(String fileHashFlv, String fileHashMp3);

    public native String getMVCompletelyCachedPath(String fileHashFlv, String fileHashMp3);

    public native String downloadMVWithProxy(String mvUrl, String mvHash, long mvSize, String mp3Hash,
                                             long freeSpace, String cachePath);

    public native void onNetworkChanged(int netType, String netExtra, String hostIps);

    public native void setHttpProxy(String host, int port);
}
