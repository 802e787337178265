/*
 * Plain result holder filled by TransitionTimeUtils.unityPtsToPts. nextPtsUs keeps its initial -1
 * unless the moment falls inside an overlap between two segments.
 */
package com.zaltatro.shortvideo.media.player.common;

/**
 * 总时间轴上的一个时刻对应到各段视频里的位置：当前段序号、在当前段内的时间；
 * 处在转场中时还有下一段内的时间（否则为 -1）
 */
public class TransitionPts {
    public int videoIndex;
    public long currentPtsUs;
    public long nextPtsUs = -1L;

    @Override
    public String toString() {
        return "TransitionPts{videoIndex=" + videoIndex + ", currentPtsUs=" + currentPtsUs
                + ", nextPtsUs=" + nextPtsUs + "}";
    }
}
