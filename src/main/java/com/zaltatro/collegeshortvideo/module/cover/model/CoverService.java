/*
 * Contract for the shared state of cover selection: the chosen start and end times, a scrolling
 * flag, the video duration, the recording session and a readiness flag.
 */
package com.zaltatro.collegeshortvideo.module.cover.model;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

public interface CoverService extends Service2 {
    void setStartTime(long startTime);

    long getStartTime();

    void setEndTime(long endTime);

    long getEndTime();

    boolean isScrolling();

    void setScrolling(boolean scrolling);

    void setDuration(int duration);

    void setSession(RecordSession session);

    RecordSession getSession();

    boolean isReady();
}
