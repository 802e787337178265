/*
 * One list row that can host the auto-play preview: its position and index, the row view, live
 * room id, type and stream info, video id and filename, and the source and surface state the
 * controller tracks while playing it. Equality uses position, row view and video id, so the
 * controller can find the same row again in a fresh candidate list.
 */
package com.zaltatro.fanxing.modul.playlist;

import com.zaltatro.fanxing.common.streamservice.StreamInfo;

public class SelectedItem {
    public int    position;

    /**
     * Source now being played; the controller changes it when it moves to the next stream source.
     */
    public String currentStreamSrc;

    /**
     * True while the controller has bound the player surface to this row's VideoLayout.
     */
    public boolean playViewInflated;

    /**
     * 承载播放控件的条目
     */
    public VideoLayoutHolder itemView;

    public int      index;

    public long     roomId;

    public int      roomType;

    public StreamInfo streamInfo;

    public String videoId = "";
    public String filename = "";


    /**
     * roomId, index and the stream fields do not count. The receiver needs a non-null itemView and
     * videoId, or this throws NullPointerException, which also applies when List.contains or
     * remove compares against it.
     */
    @Override
    public boolean equals(Object item) {
        if(this == item) {
            return true;
        } else if(item instanceof SelectedItem) {
            SelectedItem mItem  = (SelectedItem) item;
            return position == mItem.position && itemView.equals(mItem.itemView)
                    && videoId.equals(mItem.videoId);
        } else {
            return false;
        }
    }

    /**
     * Combines the same three fields as equals, so equal items hash alike; itemView and videoId
     * must be non-null here too.
     */
    @Override
    public int hashCode() {
        int result = position;
        result = 31 * result + itemView.hashCode();
        result = 31 * result + videoId.hashCode();
        return result;
    }

    /**
     * Used in the controller's debug log when the first frame arrives.
     */
    @Override
    public String toString() {
        return "SelectedItem{" +
                "position=" + position +
                ", currentStreamSrc='" + currentStreamSrc + '\'' +
                ", playViewInflated=" + playViewInflated +
                ", itemView=" + itemView +
                ", index=" + index +
                ", roomId=" + roomId +
                ", roomType=" + roomType +
                ", streamInfo=" + streamInfo +
                ", videoId='" + videoId + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
