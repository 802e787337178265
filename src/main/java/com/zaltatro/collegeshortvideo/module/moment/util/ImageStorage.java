/*
 * Builds the image folder path inside the discovery storage directory, ending in a slash so a file
 * name can be appended.
 */
package com.zaltatro.collegeshortvideo.module.moment.util;

import com.zaltatro.fanxing.common.storage.StoragePaths;

public class ImageStorage {
    /**图片文件夹**/
    public static String getImageDir() {
        return StoragePaths.discoveryDir + "image/";
    }
}
