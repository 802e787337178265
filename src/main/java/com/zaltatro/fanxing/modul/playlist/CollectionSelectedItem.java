/*
 * Holds the state of one playlist slot that carries several short videos: the video list, how many
 * streams are real, the slot position, the row view and flags for whether the play view was
 * inflated and a stream was requested. The nested VideoItem describes one video and compares by
 * content, so two instances with the same videoId and filename are equal and hash alike.
 */
package com.zaltatro.fanxing.modul.playlist;

import com.zaltatro.fanxing.shortvideo.controller.ShortVideoPlaylist;
import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class CollectionSelectedItem implements Initable {

    public static class VideoItem implements Initable {
        public String gif = "";
        public String videoId = "";
        public String filename = "";
        public String currentStreamSrc = "";

        /**
         * Equal only for the exact same class with matching videoId and filename, where two nulls
         * count as a match; gif and currentStreamSrc are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj || obj != null && this.getClass() == obj.getClass()
                    && (this.videoId != null ? this.videoId.equals(((VideoItem) obj).videoId)
                            : ((VideoItem) obj).videoId == null)
                    && (this.filename != null ? this.filename.equals(((VideoItem) obj).filename)
                            : ((VideoItem) obj).filename == null);
        }

        /**
         * Follows equals: with both fields null the result is 0, and with only filename null it is
         * 31 times the videoId hash.
         */
        @Override
        public int hashCode() {
            int result = this.videoId != null ? this.videoId.hashCode() : 0;
            result = 31 * result + (this.filename != null ? this.filename.hashCode() : 0);
            return result;
        }
    }

    /**
     * Starts at 0 and is kept apart from streams, which may hold entries that are not counted as
     * real.
     */
    public int realStreamSize = 0;
    public int position;

    public boolean playViewInflated;

    public boolean hasRequestStream;

    public List<VideoItem> streams;

    public ShortVideoPlaylist itemView;

    public String operateId;

}
