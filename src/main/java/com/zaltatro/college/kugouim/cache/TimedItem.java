package com.zaltatro.college.kugouim.cache;

/**
 * 带有时间的消息
 */
public interface TimedItem {
    /**
     * Used to keep BoundedSortedList ordered by time, oldest first.
     */
    long getTime();
    /**
     * BoundedSortedList skips inserting an item that is a duplicate of one already listed.
     */
    boolean isDuplicate(TimedItem item);//判断唯一
    /**
     * The same time, under the name the messages give it.
     */
    default long getTimestamp() {
        return getTime();
    }
}
