/*
 * Starts gift package downloads and is told whether the resource update has finished.
 */
package com.zaltatro.dormemex.downloader;

import com.zaltatro.dormemex.entity.DownloadItem;

import java.util.List;

/**
 * Downloads the gift packages.
 */
public interface IGiftDownloadManager {

    void startDownloadRes(List<DownloadItem> items);

    void setIsUpdateResFinish(Boolean finished);
}
