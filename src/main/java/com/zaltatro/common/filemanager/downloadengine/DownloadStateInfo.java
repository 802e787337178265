package com.zaltatro.common.filemanager.downloadengine;

/**
 * A download's new state (see FileDownloadState's order) and the error that ended it, if any.
 */
public class DownloadStateInfo {

    private final String key;
    private final int state;
    private final int error;

    public DownloadStateInfo(String key, int state, int error) {
        this.key = key;
        this.state = state;
        this.error = error;
    }

    public String getKey() {
        return key;
    }

    public int getState() {
        return state;
    }

    public int getError() {
        return error;
    }
}
