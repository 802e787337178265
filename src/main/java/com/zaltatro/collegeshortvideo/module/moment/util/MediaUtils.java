package com.zaltatro.collegeshortvideo.module.moment.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Whether the file at path is a video, told by its extension. A null or empty path is not.
     */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) return false;
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) return false;
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) return mime.startsWith("video/");
        return ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov") || ext.equals("mkv")
                || ext.equals("avi") || ext.equals("webm") || ext.equals("flv");
    }
}
