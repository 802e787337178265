/*
 * Describes one source clip: its path, start and duration in seconds, and the length and type of
 * its transition. A transition type of -1 means EditFilterGroupManager builds no transition window
 * for the clip.
 */
package com.zaltatro.shortvideo.media.common;

public class VideoSourceInfo {
    public String mVideoPath;
    public float mStartTimeS;
    public float mDurationS;
    public float mTransitionDurationS;
    public int mTransitionType;

    public VideoSourceInfo() {
    }

    /**
     * Joins every field as comma-separated name:value pairs, in declaration order.
     */
    public String toString() {
        String str = "";
        str = str + "mVideoPath:" + mVideoPath;
        str = str + ",mStartTimeS:" + mStartTimeS;
        str = str + ",mDurationS:" + mDurationS;
        str = str + ",mTransitionDurationS:" + mTransitionDurationS;
        str = str + ",mTransitionType:" + mTransitionType;

        return str;
    }
}
