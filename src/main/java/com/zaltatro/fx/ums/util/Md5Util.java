package com.zaltatro.fx.ums.util;

import java.nio.charset.StandardCharsets;

public class Md5Util {

    /**
     * The MD5 of the text (UTF-8) as 32 lowercase hex digits; "" for null.
     */
    public static String sign(String text) {
        if (text == null) {
            return "";
        }
        return com.zaltatro.shortvideo.common.util.Md5Util.md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
