package com.zaltatro.fx.ums.util;

import java.security.MessageDigest;
import java.util.Locale;

public class Md5Util {

    /**
     * The MD5 of the text (UTF-8) as 32 lowercase hex digits; "" for null.
     */
    public static String sign(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
