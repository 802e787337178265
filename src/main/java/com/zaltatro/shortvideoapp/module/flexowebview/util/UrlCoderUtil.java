/*
 * Wraps URLEncoder and URLDecoder in UTF-8 so callers need not catch exceptions; on a failure the
 * input comes back unchanged.
 */
package com.zaltatro.shortvideoapp.module.flexowebview.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding in UTF-8; null comes back as "".
 */
public class UrlCoderUtil {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // A malformed escape such as a lone % makes decode throw IllegalArgumentException,
            // which is why the catch here is broad.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
