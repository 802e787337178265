/*
 * Converts between positions on the joined timeline and positions inside each segment's source
 * file, all in microseconds. getSegmentBeginUs recomputes a segment's start by walking every
 * earlier segment, and getTotalDuration, ptsToUnityPts, unityPtsToPts and getTransitionStartPts
 * all build on it, so each lookup costs a pass over the list. unityPtsToPts clamps its input into
 * the total span and reports a second in-file time when two segments overlap.
 */
package com.zaltatro.shortvideo.media.player.common;

import com.zaltatro.shortvideo.media.common.VideoSourceInfo;

import java.util.List;

/**
 * 多段视频拼接的时间换算。第 i 段截取文件里 [mStartTimeS, mStartTimeS + mDurationS) 这一段，
 * 在总时间轴上从 begin(i) 开始；第 i 段的转场时长 t(i) 是它与上一段重叠的长度：
 * begin(0) = 0，begin(i) = begin(i-1) + d(i-1) - t(i)（第0段的转场不计）。
 * 段内时间（pts）是文件里的时间，总时间（unity pts）是拼接后的时间，单位都是微秒
 */
public final class TransitionTimeUtils {

    private TransitionTimeUtils() {
    }

    /**
     * The cast truncates toward zero, so 1.5 s gives 1500000 us.
     */
    private static long sToUs(float seconds) {
        return (long) (seconds * 1000L * 1000L);
    }

    /**
     * The first segment and out-of-range indices have no overlap, and a negative configured
     * transition counts as zero.
     */
    private static long transitionUs(List<VideoSourceInfo> list, int index) {
        if (index <= 0 || index >= list.size()) {
            return 0;
        }
        return Math.max(0, sToUs(list.get(index).mTransitionDurationS));
    }

    /**
     * 第 index 段在总时间轴上的开始时间
     */
    public static long getSegmentBeginUs(List<VideoSourceInfo> list, int index) {
        long begin = 0;
        // Example: durations 5 s and 4 s, with a 1 s transition on segment 1, give begin(1) =
        // 5000000 - 1000000 = 4000000. An index past the end stops at the list size.
        for (int i = 0; i < index && i < list.size(); i++) {
            begin += sToUs(list.get(i).mDurationS);
            begin -= transitionUs(list, i + 1);
        }
        return begin;
    }

    /**
     * 拼接后的总时长
     */
    public static long getTotalDuration(List<VideoSourceInfo> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        int last = list.size() - 1;
        // In the same example the total is 4000000 + 4000000 = 8000000 us.
        return getSegmentBeginUs(list, last) + sToUs(list.get(last).mDurationS);
    }

    /**
     * 第 videoIndex 段里的时间换算成总时间；list 为null时原样返回
     */
    public static long ptsToUnityPts(long ptsUs, List<VideoSourceInfo> list, int videoIndex) {
        if (list == null || videoIndex < 0 || videoIndex >= list.size()) {
            return ptsUs;
        }
        // Subtracting the trim start maps file time onto the segment's start. With mStartTimeS 2
        // s, in-file 2500000 on segment 1 becomes 4000000 + 2500000 - 2000000 = 4500000.
        return getSegmentBeginUs(list, videoIndex) + ptsUs - sToUs(list.get(videoIndex).mStartTimeS);
    }

    /**
     * 总时间换算成段内时间。落在两段重叠（转场）处时，取前一段为当前段，nextPtsUs 为后一段里的时间
     */
    public static TransitionPts unityPtsToPts(long unityPtsUs, List<VideoSourceInfo> list) {
        TransitionPts result = new TransitionPts();
        if (list == null || list.isEmpty()) {
            result.videoIndex = 0;
            result.currentPtsUs = unityPtsUs;
            return result;
        }
        // Negative times and times past the end are pulled into [0, total].
        long unity = Math.max(0, Math.min(unityPtsUs, getTotalDuration(list)));
        int index = list.size() - 1;
        // The first segment whose end lies beyond the time wins, so inside an overlap the earlier
        // segment is current. A time equal to the total matches no segment and keeps the last
        // index.
        for (int i = 0; i < list.size(); i++) {
            long end = getSegmentBeginUs(list, i) + sToUs(list.get(i).mDurationS);
            if (unity < end) {
                index = i;
                break;
            }
        }
        VideoSourceInfo info = list.get(index);
        long begin = getSegmentBeginUs(list, index);
        result.videoIndex = index;
        result.currentPtsUs = sToUs(info.mStartTimeS) + (unity - begin);
        if (index + 1 < list.size()) {
            long nextBegin = getSegmentBeginUs(list, index + 1);
            // Example: unity 4500000 lies in segment 0, which ends at 5000000, and past begin(1)
            // 4000000. So currentPtsUs is start0 + 4500000 and nextPtsUs is start1 + 500000.
            if (unity >= nextBegin && transitionUs(list, index + 1) > 0) {
                result.nextPtsUs = sToUs(list.get(index + 1).mStartTimeS) + (unity - nextBegin);
            }
        }
        return result;
    }

    /**
     * 第 videoIndex 段里、开始与下一段转场的时间（段内时间）；没有转场时为 Long.MAX_VALUE
     */
    public static long getTransitionStartPts(List<VideoSourceInfo> list, int videoIndex) {
        if (list == null || videoIndex < 0 || videoIndex + 1 >= list.size()) {
            return Long.MAX_VALUE;
        }
        long t = transitionUs(list, videoIndex + 1);
        if (t <= 0) {
            return Long.MAX_VALUE;
        }
        VideoSourceInfo info = list.get(videoIndex);
        // This is the end of the trimmed range minus the overlap. Start 2 s, duration 5 s and a 1
        // s transition give 6000000 in-file.
        return sToUs(info.mStartTimeS + info.mDurationS) - t;
    }
}
