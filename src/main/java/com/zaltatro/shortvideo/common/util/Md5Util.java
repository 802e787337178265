/*
 * Computes MD5 digests of a byte array, a string or a whole file and turns them into text with
 * ConvertUtil.bytesToHex. Any failure is printed and the method returns null.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Util {
    private static char[] emptyChars = new char[]{};

    public static String md5(byte[] data) {
        String value = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            value = ConvertUtil.bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    public static String md5(String source) {
        // The string is encoded with the platform default charset, and a null source throws before
        // the digest starts.
        return md5(source.getBytes());
    }

    public static String md5(File file) {
        FileInputStream in = null;
        String result = null;
        try {
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            // The whole file is mapped read-only from offset 0 to its length, so the digest reads
            // it without copying it into a heap array; a missing file ends in the catch, and the
            // method returns null.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(byteBuffer);
            result = ConvertUtil.bytesToHex(md.digest());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }

        return result;
    }
}
