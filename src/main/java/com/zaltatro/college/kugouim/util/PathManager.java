package com.zaltatro.college.kugouim.util;

import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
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
        return CacheDirUtil.getCacheDir(SdkFacade.getContext(), "im_images");
    }
}
