package com.zaltatro.common.filemanager.downloadengine;

/**
 * How a download goes: its state, bytes done of the file's size, and speed in bytes a second.
 */
public class DownloadStatusInfo {

    private final String key;
    private final int state;
    private final long downloadedSize;
    private final long fileSize;
    private final int speed;

    public DownloadStatusInfo(String key, int state, long downloadedSize, long fileSize, int speed) {
        this.key = key;
        this.state = state;
        this.downloadedSize = downloadedSize;
        this.fileSize = fileSize;
        this.speed = speed;
    }

    public String getKey() {
        return key;
    }

    public int getState() {
        return state;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getSpeed() {
        return speed;
    }
}
