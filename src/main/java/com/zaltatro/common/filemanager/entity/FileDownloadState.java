package com.zaltatro.common.filemanager.entity;

/**
 * The states of a file download; the engine reports them by their order (ordinal).
 */
public enum FileDownloadState {
    FILE_DOWNLOAD_STATE_NONE,
    FILE_DOWNLOAD_STATE_WAITING,
    FILE_DOWNLOAD_STATE_DOWNLOADING,
    FILE_DOWNLOAD_STATE_PAUSED,
    FILE_DOWNLOAD_STATE_SUCCEEDED,
    FILE_DOWNLOAD_STATE_FAILED;

    public static FileDownloadState valueOf(int state) {
        FileDownloadState[] values = values();
        return state >= 0 && state < values.length ? values[state] : FILE_DOWNLOAD_STATE_NONE;
    }
}
