/*
 * Keeps the cover-selection state in memory. CoverModule registers one instance, and the trim and
 * preview controllers read and write it through CoverService.
 */
package com.zaltatro.collegeshortvideo.module.cover.model;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

public class CoverState implements CoverService {
    private long startTime;
    private long endTime;
    private boolean scrolling;
    private int duration;
    private RecordSession session;
    /**
     * Unlike the other fields it is volatile, so isReady sees the latest write from any thread.
     * The preview controller starts its progress loop after preparation only while this is false.
     */
    private volatile boolean ready;

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setSession(RecordSession session) {
        this.session = session;
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
