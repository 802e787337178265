/*
 * Path helpers for effect resources: making a directory string end with the platform separator,
 * and making sure a directory exists.
 */
package com.zaltatro.shortvideo.media.api.effect.utils;

import java.io.File;

/**
 * 特效资源路径工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 目录路径统一以分隔符结尾（native按前缀拼接文件名）；null或空串原样返回
     */
    public static String buildDirPath(String dir) {
        if (dir == null || dir.length() == 0) {
            return dir;
        }
        // Example: "/a/b" becomes "/a/b/", and "/a/b/" is returned as is.
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static boolean ensureDir(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        // True when the path is already a directory or mkdirs creates it with its parents. False
        // when creation fails.
        return file.isDirectory() || file.mkdirs();
    }
}
