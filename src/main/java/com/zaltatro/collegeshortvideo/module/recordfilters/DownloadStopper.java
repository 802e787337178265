/*
 * Stops file downloads by pausing all tasks and unbinding the download service, but only when that
 * service is connected.
 */
package com.zaltatro.collegeshortvideo.module.recordfilters;

import com.liulishuo.filedownloader.FileDownloader;

public class DownloadStopper {

    public void stopDownloads() {
        try {
            if (FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().pauseAll();
                FileDownloader.getImpl().unBindService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
