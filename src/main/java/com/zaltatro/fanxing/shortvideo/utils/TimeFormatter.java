/*
 * Formats a millisecond duration as zero-padded mm:ss, for example 75500 → 01:15. Zero or negative
 * input gives an empty string.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public class TimeFormatter {

    private static TimeFormatter instance = null;

    public static String formatDuration(int duration) {
        if (duration <= 0) {
            return "";
        }

        int minutes = duration / 1000 / 60;
        int seconds = duration / 1000 % 60;

        return (minutes < 10 ? "0" + minutes : minutes)
                + ":"
                + (seconds < 10 ? "0" + seconds : seconds);
    }

}
