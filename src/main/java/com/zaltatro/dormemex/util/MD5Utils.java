package com.zaltatro.dormemex.util;

import com.zaltatro.shortvideo.common.util.Md5Util;

import java.nio.charset.StandardCharsets;

public class MD5Utils {

    /**
     * The MD5 of the text as 32 lowercase hex digits; the gift files are stored under such names.
     */
    public static String getMd5(String text) {
        if (text == null) {
            text = "";
        }
        return Md5Util.md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
