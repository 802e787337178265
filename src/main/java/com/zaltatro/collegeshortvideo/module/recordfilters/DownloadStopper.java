package com.zaltatro.collegeshortvideo.module.recordfilters;

import com.liulishuo.filedownloader.r;

public class DownloadStopper {

    public void stopDownloads() {
        // Any exception from the downloader calls is printed and swallowed.
        try {
            if (r.a().f()) {
                r.a().b();
                r.a().e();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
