package com.zaltatro.collegeshortvideo.module.recordfilters;

/**
 * Owner of the record filter downloads. When the main frame goes, release stops the downloads
 * still running and lets go of the download service.
 */
public class RecordFilterManager {
    private static final RecordFilterManager INSTANCE = new RecordFilterManager();

    private final DownloadStopper downloadStopper = new DownloadStopper();

    public static RecordFilterManager getInstance() {
        return INSTANCE;
    }

    private RecordFilterManager() {
    }

    public void release() {
        downloadStopper.stopDownloads();
    }
}
