package com.zaltatro.shortvideoapp.module.flexowebview.util;

import com.zaltatro.shortvideo.common.util.Md5Util;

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
            return Md5Util.md5(text.getBytes(charset)).toUpperCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }
}
