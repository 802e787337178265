/*
 * Carries one download's description into Engine.addDownload and Engine.startDownload, and into
 * FallbackDownloader, which reads the key, the file path and the URLs. Every field is final and
 * set once in the constructor. The getters return the fields as stored.
 */
package com.zaltatro.common.filemanager.downloadengine;

/**
 * A file to download: its key, where it goes, the URLs to take it from, its hashes (P2P and file)
 * and kind (type 1 a plain file, 2 one known by its hash).
 */
public class DownloadFileInfo {

    /**
     * Identifies the download in callbacks: DownloadStateInfo and DownloadStatusInfo carry the
     * same key, and FallbackDownloader uses it to keep a single job per key.
     */
    private final String key;
    /**
     * Target path. The fallback writes to this path plus ".tmp" and renames the file when it is
     * complete. An empty path makes the fallback's startDownload return false.
     */
    private final String filePath;
    /**
     * Tried in order by FallbackDownloader, which skips null or empty entries. A null or empty
     * array makes its startDownload return false.
     */
    private final String[] urls;
    private final String p2pHash;
    private final String fileHash;
    private final String extName;
    private final long fileSize;
    private final boolean vip;
    private final int downloadType;
    private final String mixId;
    private final int bitrate;
    private final String extra;
    private final boolean mv;
    private final int duration;
    private final HashType hashType;
    private final boolean temp;

    public DownloadFileInfo(String key, String filePath, String[] urls, String p2pHash, String fileHash,
                            String extName, long fileSize, boolean vip, int downloadType, String mixId,
                            int bitrate, String extra, boolean mv, int duration, HashType hashType,
                            boolean temp) {
        this.key = key;
        this.filePath = filePath;
        // The array is stored as given, without a copy, so later changes the caller makes to it
        // are seen through getUrls.
        this.urls = urls;
        this.p2pHash = p2pHash;
        this.fileHash = fileHash;
        this.extName = extName;
        this.fileSize = fileSize;
        this.vip = vip;
        this.downloadType = downloadType;
        this.mixId = mixId;
        this.bitrate = bitrate;
        this.extra = extra;
        this.mv = mv;
        this.duration = duration;
        this.hashType = hashType;
        this.temp = temp;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getP2pHash() {
        return p2pHash;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getExtName() {
        return extName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isVip() {
        return vip;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getMixId() {
        return mixId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isMv() {
        return mv;
    }

    public int getDuration() {
        return duration;
    }

    public HashType getHashType() {
        return hashType;
    }

    public boolean isTemp() {
        return temp;
    }
}
