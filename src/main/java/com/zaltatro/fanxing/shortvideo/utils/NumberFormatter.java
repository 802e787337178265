/*
 * Turns integer counts into short labels: plain digits below 10000, otherwise values in 万 or 亿
 * units rounded to at most one decimal.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.text.DecimalFormat;

public class NumberFormatter {
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    static public String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }

        // Rounds to one decimal of 万 and strips '.0': 12345 → 1.2万, 20000 → 2.0 → 2万. At 99999500
        // rounding would give 10000.0万, so 亿 starts there: 99999500 → 1亿.
        if (count < 99999500) {
            return (Math.round(count / 1000.0) / 10.0 + "万").replace(".0", "");
        }

        return (Math.round(count / 10000000.0) / 10.0 + "亿").replace(".0", "");
    }

    static public String formatWanCount(int count) {
        StringBuilder stringBuilder = new StringBuilder();
        if (count < 10000) {
            stringBuilder.append(count);
            return stringBuilder.toString();
        }
        // Unlike formatCount, '.0' is kept here (20000 → 2.0万). From 100000 on, Math.round gives a
        // whole long, so 123456 → 12万.
        if (count < 100000) {
            stringBuilder.append(Math.round(count / 1000.0) / 10.0);
            stringBuilder.append("万");
            return stringBuilder.toString();
        }
        stringBuilder.append(Math.round(count / 10000.0));
        stringBuilder.append("万");
        return stringBuilder.toString().replace(".0","");
    }
}
