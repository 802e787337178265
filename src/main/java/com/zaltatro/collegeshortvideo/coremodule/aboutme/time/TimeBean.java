/*
 * Holds a server time string together with its cached display text, and recomputes the text
 * through TimeFormatter only when a refresh is due. getMomentString asks the formatter, which
 * calls isDue and, on a refresh, writes momentString and refreshRemain, the milliseconds until the
 * text would change. isDue moves refreshTime forward as a side effect, so calling it directly uses
 * up a refresh.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.time;

import com.zaltatro.shortvideo.common.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式化宿主
 */

public class TimeBean {

    private String timeString;
    private String momentString;

    /** 上次刷新时间 */
    private long refreshTime;
    /** 下次刷新剩余时间 */
    private long refreshRemain = 0;

    public TimeBean(String timeString) {
        setTimeString(timeString);
    }

    /**
     * 是否应该刷新
     * @param now 当前时间
     * @return t or f
     */
    public boolean isDue(long now) {
        boolean isDue;
        // The first call is always due because refreshTime and refreshRemain start at 0, and a
        // clock set back forces a refresh; e.g. refreshTime 1000 with remain 500 is not due at
        // 1400 but due at 1500.
        isDue = now - refreshTime >= refreshRemain || now < refreshTime;
        if (isDue) {
            // Marks this instant as the last refresh, so a true result obliges the caller to
            // update the text.
            refreshTime = now;
        }
        return isDue;
    }

    /** Bean 获取绑定的时间串 */
    public String getTimeString() {
        return timeString;
    }

    /** Bean 设置绑定时间串 */
    public void setTimeString(String timeString) {
        // The refresh window is not reset, so text for a new string appears only once the previous
        // remain has elapsed.
        this.timeString = timeString;
    }

    /** 顺便获取最新格式化字符串 */
    public String getMomentString() {
        // On a due refresh the formatter overwrites momentString first; otherwise the cached text
        // is returned.
        TimeFormatter.getInstance().updateBean(this);
        return momentString;
    }

    /** 更新显示时间字符串 */
    public void setMomentString(String momentString) {
        this.momentString = momentString;
    }

    /** 设置下次刷新剩余 */
    public void setRefreshRemain(long nextRefreshTime) {
        this.refreshRemain = nextRefreshTime;
    }

    @Override
    public String toString() {
        // Returns an empty string unless debug logging is on.
        if (!DebugLog.debug) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // refreshRemain is a duration, so formatting it in GMT+0 shows it as hours, minutes and
        // seconds rather than a local clock time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return "TimeBean{" +
                "timeString='" + timeString + '\'' +
                ", momentString='" + momentString + '\'' +
                ", refreshTime=" + dateFormat.format(new Date(refreshTime)) +
                ", refreshRemain=" + timeFormat.format(new Date(refreshRemain)) +
                '}';
    }
}
