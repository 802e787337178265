package com.zaltatro.collegeshortvideo.time;

public final class TimeUnitsKt {
    /** 天数转换为毫秒 */
    public static final long toMillis(int days) {
        // 86400000 = 24 * 60 * 60 * 1000, multiplied as a long so 25 days or more don't overflow.
        return 86400000L * days;
    }


}
