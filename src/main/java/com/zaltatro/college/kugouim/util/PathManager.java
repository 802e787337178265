package com.zaltatro.college.kugouim.util;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.io.File;

/**
 * Folders of the IM module (made when missing): pictures taken or picked for chats are kept in
 * the image cache folder.
 */
public class PathManager {

    private static final PathManager INSTANCE = new PathManager();

    public static PathManager getInstance() {
        return INSTANCE;
    }

    private PathManager() {
    }

    public File getImageCacheDir() {
        Context context = SdkFacade.getContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "im_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
