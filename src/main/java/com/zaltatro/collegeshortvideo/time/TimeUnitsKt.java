package com.zaltatro.collegeshortvideo.time;

public final class TimeUnitsKt {
    /** 天数转换为毫秒 */
    public static final int toMillis(int days) {
        // 86400000 = 24 * 60 * 60 * 1000. The int product only fits for days up to 24.
        return 86400000 * days;
    }


}
