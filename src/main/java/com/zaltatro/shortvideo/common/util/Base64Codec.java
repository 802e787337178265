/*
 * Converts between bytes or UTF-8 text and Base64 strings, passing null straight through and
 * reporting undecodable input as an IOException.
 */
package com.zaltatro.shortvideo.common.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Base64编解码（不换行）
 */
public final class Base64Codec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return encode(text.getBytes(UTF_8));
    }

    public static byte[] decode(String text) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Wrapping the unchecked error makes malformed input a checked failure that the caller
            // must handle.
            throw new IOException("bad base64", e);
        }
    }
}
