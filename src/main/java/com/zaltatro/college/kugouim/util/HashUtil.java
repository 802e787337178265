package com.zaltatro.college.kugouim.util;

import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.File;
import java.io.IOException;

/**
 * MD5 digests as lowercase hex, of texts and of files.
 */
public class HashUtil {

    public static String hash(String text) {
        return hashWithCharset(text, "UTF-8");
    }

    public static String hashWithCharset(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return Md5Util.md5(text.getBytes(charset));
        } catch (IOException e) {
            return Md5Util.md5(text.getBytes());
        }
    }

    /**
     * The MD5 of a file's content, or "" when it cannot be read.
     */
    public static String computeHash(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        String hash = Md5Util.md5(file);
        return hash == null ? "" : hash;
    }
}
