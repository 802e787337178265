package com.zaltatro.shortvideo.common.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class MediaUtil {

    public static long getVideoDuration(String path) {
        long duration = 0;
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            duration = ConvertUtil.parseIntOrDefault(strDuration, 0);
        }
        return duration;
    }
}
