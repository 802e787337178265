/*
 * Reads a video file's duration from its metadata and registers a video file in the system
 * MediaStore so it shows up in the gallery.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaUtil {

    public static long getVideoDuration(String path) {
        long duration = 0;
        // A null or empty path skips the lookup and returns 0.
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
            // The duration metadata is text in milliseconds, parsed with a fallback of 0.
            duration = ConvertUtil.parseIntOrDefault(strDuration, 0);
        }
        return duration;
    }

    /**
     * 把视频文件登记到系统媒体库，使其出现在相册里
     */
    public static void insertVideo(Context context, String path, long createTime, long duration) {
        // Returns without doing anything on a null context or an empty path.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // createTime is in milliseconds: DATE_TAKEN stores it as is, while DATE_ADDED and
        // DATE_MODIFIED take seconds, so 1234567 ms becomes 1234 after integer division.
        values.put(MediaStore.Video.Media.DATE_TAKEN, createTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, createTime / 1000);
        // The MIME type is always video/mp4, whatever the file extension.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        // Read at insert time; File.length() gives 0 if the file does not exist.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        try {
            // Insert failures are printed and not thrown to the caller.
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
