/*
 * Shared file paths under the other-images directory, plus a flag for a quick camera capture in
 * progress.
 */
package com.zaltatro.collegeshortvideo.module.moment.util;

import com.zaltatro.fanxing.common.storage.StoragePaths;

public class ImagePaths {
    /**标识现在是否正在进行快捷拍照**/
    public static boolean cameraPending = false;
    /** 缓存图片的路径 **/
    public static final String baseDir = StoragePaths.otherImagesDir;
    /**
     * Fixed file names, so each new write to them replaces the previous file.
     */
    public static final String tmpImagePath = baseDir + "user_image_tmp.jpg";
    public static final String uploadImagePath = baseDir + "user_upload_image.jpg";
}
