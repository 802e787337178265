package com.zaltatro.college.kugouim.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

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
            return toHex(newDigest().digest(text.getBytes(charset)));
        } catch (IOException e) {
            return toHex(newDigest().digest(text.getBytes()));
        }
    }

    /**
     * The MD5 of a file's content, or "" when it cannot be read.
     */
    public static String computeHash(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = newDigest();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
