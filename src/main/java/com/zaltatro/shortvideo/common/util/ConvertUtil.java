/*
 * Turns raw numbers into display strings (counts, durations, dates, file sizes, hex) and cuts text
 * to a byte budget; each method is stateless and independent apart from the shared hex digit
 * table.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数字、时间、大小、字节的格式化与转换
 */
public final class ConvertUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ConvertUtil() {
    }

    /**
     * 计数显示：不足1万原样；1万起以"万"为单位保留一位小数（12.3万、2万）；1亿起以"亿"为单位
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // The 99999500 bound keeps 万 values from rounding up to 10000万: 99999499 gives 9999.9万,
        // while 99999500 falls through and shows 1亿.
        if (count < 99999500) {
            // Rounds to tenths of 万: 123456 becomes round(123.456)=123, then 12.3, giving 12.3万;
            // 20000 gives 2.0, trimmed to 2万.
            return trimZero(Math.round(count / 1000.0) / 10.0) + "万";
        }
        return trimZero(Math.round(count / 10000000.0) / 10.0) + "亿";
    }

    /**
     * 同formatCount，计数不大于0时显示emptyText（如"点赞"、"评论"）
     */
    public static String formatCount(long count, String emptyText) {
        return count > 0 ? formatCount(count) : emptyText;
    }

    private static String trimZero(double value) {
        String text = String.valueOf(value);
        // Drops a trailing .0 so whole values show without a decimal.
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * 毫秒时长显示为 mm:ss，满一小时为 h:mm:ss；builder可为null
     */
    public static String formatTime(StringBuilder builder, long timeMs) {
        if (builder == null) {
            builder = new StringBuilder();
        }
        // A passed-in builder is cleared first so it can be reused across calls.
        builder.setLength(0);
        // Negative times clamp to zero; 3723000 ms gives 3723 s, hours 1, minutes 2, seconds 3,
        // printed 1:02:03.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            builder.append(hours).append(':');
        }
        if (minutes < 10) {
            builder.append('0');
        }
        builder.append(minutes).append(':');
        if (seconds < 10) {
            builder.append('0');
        }
        builder.append(seconds);
        return builder.toString();
    }

    /**
     * 秒级时间戳按给定格式显示
     */
    public static String formatDate(SimpleDateFormat format, long timeSeconds) {
        // Seconds are scaled to the milliseconds Date expects.
        return format.format(new Date(timeSeconds * 1000));
    }

    /**
     * 字节数显示为 B/KB/MB/GB，保留两位小数
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // Locale.US fixes the decimal point, so 1536 bytes prints 1.50KB.
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking removes sign extension, so byte -1 becomes 255 and prints ff, high nibble
            // first.
            int v = data[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }

    public static int parseIntOrDefault(String src, int defaultValue) {
        return NumberUtil.parseIntOrDefault(src, defaultValue);
    }

    /**
     * null转为空串
     */
    public static String convert(String value) {
        return value == null ? "" : value;
    }

    /**
     * 按charset编码截取不超过maxBytes字节的前缀；wholeChars为true时只在完整字符处截断
     */
    public static String truncateBytes(String text, String charset, int maxBytes, boolean wholeChars)
            throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(charset);
        if (bytes.length <= maxBytes) {
            return text;
        }
        if (!wholeChars) {
            // The byte cut may split a multi-byte character, leaving a partial sequence at the end
            // for the decoder.
            byte[] cut = new byte[maxBytes];
            System.arraycopy(bytes, 0, cut, 0, maxBytes);
            return new String(cut, charset);
        }
        int count = 0;
        int end = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            int len = Character.charCount(cp);
            // Each code point is encoded alone so a surrogate pair is measured as one character.
            int size = text.substring(end, end + len).getBytes(charset).length;
            // Stops before the first character that would exceed the budget: in UTF-8, "a中b" with
            // maxBytes 3 keeps only "a", since 1 + 3 > 3.
            if (count + size > maxBytes) {
                break;
            }
            count += size;
            end += len;
        }
        return text.substring(0, end);
    }
}
