/*
 * Parses text to an int, trying integer and then decimal parsing, and returns the default if both
 * fail.
 */
package com.zaltatro.shortvideo.common.util;

public class NumberUtil {
    public static int parseIntOrZero(String src) {
        return parseIntOrDefault(src, 0);
    }

    public static int parseIntOrDefault(String src, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(src);
        } catch (Exception e) {
            try {
                // For example, "12.9" fails parseInt and becomes 12 by truncation.
                result = (int) Double.parseDouble(src);
            } catch (Exception innerE) {
            }
        }
        return result;
    }
}
