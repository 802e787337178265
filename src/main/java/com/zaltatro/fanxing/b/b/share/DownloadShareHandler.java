/*
 * Share target that, given a bundle, starts a video download through DownloadService. It uses the
 * link and the target directory stored under two extra keys, and a null bundle does nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.DownloadService;

public class DownloadShareHandler extends ShareHandlerBase {
    public DownloadShareHandler(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return R.drawable.eq;
    }

    @Override
    public String getName() {
        return activity.getString(R.string.a2w);
    }

    @Override
    public int getVersion() {
        return 12;
    }

    @Override
    @TargetApi(11)
    public void restoreState(Bundle datas) {
        if (datas != null) {
            String link = datas.getString("extra_key_VIDEO_LINK");
            String dir = datas.getString("extra_key_VIDEO_DOWNLOAD_DIR");
            // A missing key gives a null link or directory, which is passed on unchecked.
            DownloadService.startVideoDownload(activity, link, dir, 1);
        }
    }
}
