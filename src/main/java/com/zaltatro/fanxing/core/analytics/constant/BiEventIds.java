/*
 * Gives the song chooser's statistics events readable names. Each constant is just an alias of a
 * TrackEvent value.
 */
package com.zaltatro.fanxing.core.analytics.constant;

import com.zaltatro.fanxing.core.tracking.event.TrackEvent;

/**
 * Names the song chooser uses for its statistics events.
 */
public class BiEventIds {
    public static final TrackEvent AUDIO_TAB_RECOMMEND_CLICK = TrackEvent.event13523;
    public static final TrackEvent AUDIO_TAB_LIKE_CLICK = TrackEvent.event13519;
    public static final TrackEvent AUDIO_LIST_PULL_REFRESH = TrackEvent.event13524;
    public static final TrackEvent AUDIO_LIST_LOAD_MORE = TrackEvent.event13525;
}
