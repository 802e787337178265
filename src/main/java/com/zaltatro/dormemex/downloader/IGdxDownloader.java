package com.zaltatro.dormemex.downloader;

import com.zaltatro.dormemex.entity.DownloadItem;

import java.util.List;

/**
 * The file downloader behind the gift download manager.
 */
public interface IGdxDownloader {

    void startDownloadRes(List<DownloadItem> items);

    void stopDownloadRes();
}
