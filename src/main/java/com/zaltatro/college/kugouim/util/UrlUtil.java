/*
 * URL-encodes a string, returning empty for null or empty input.
 */
package com.zaltatro.college.kugouim.util;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtil {
    public static String urlEncode(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        } else {
            // Form encoding turns spaces into +, so "a b" becomes "a%20b".
            return URLEncoder.encode(string).replace("+", "%20");
        }
    }
}
