/*
 * Hashes a file's content with MD5 and copies files, in each case passing the work to a shared
 * utility after at most a small guard.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件MD5与拷贝
 */
public class FileMd5Helper {

    /**
     * MD5 of the file's content, in hex; a missing file throws.
     */
    public static String computeMd5(File file) throws FileNotFoundException {
        // A null file, a missing path or a directory throws here, so the MD5 utility is only
        // handed a regular file.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return Md5Util.md5(file);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        return FileUtils2.copyFile(srcPath, destPath);
    }
}
