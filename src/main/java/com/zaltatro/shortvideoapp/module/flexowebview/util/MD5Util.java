package com.zaltatro.shortvideoapp.module.flexowebview.util;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Util {

    /**
     * The MD5 of the text in the given charset, as uppercase hex; "" for null.
     */
    public String getMD5ofStr(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
