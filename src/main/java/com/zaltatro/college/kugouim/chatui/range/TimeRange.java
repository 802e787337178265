package com.zaltatro.college.kugouim.chatui.range;

/**
 * Start and end times as plain longs; nothing here checks that start precedes end.
 */
public class TimeRange {
    private long startTime;

    private long endTime;

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
