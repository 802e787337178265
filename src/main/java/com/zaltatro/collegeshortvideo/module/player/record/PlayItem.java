/*
 * Plain record of one video's playback, filled by callers, queued by PlayItemRecorder and turned
 * into JSON fields by PlayRecordUploader.
 */
package com.zaltatro.collegeshortvideo.module.player.record;

/**播放记录单元**/
public class PlayItem {

    public String videoId;

    public int isEnd;

    public int playedTime;

    @Override
    public String toString() {
        return "PlayRecord{" +
                "videoId='" + videoId + '\'' +
                ", isEnd=" + isEnd +
                ", playedTime=" + playedTime +
                '}';
    }
}
