package com.zaltatro.dormemex.util;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Utils {

    /**
     * The MD5 of the text as 32 lowercase hex digits; the gift files are stored under such names.
     */
    public static String getMd5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
