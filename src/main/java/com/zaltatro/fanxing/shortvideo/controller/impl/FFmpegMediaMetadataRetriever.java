package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;

/**
 * Metadata and frames of a video file for the cases the system retriever cannot decode: frames are
 * grabbed through the bundled FFmpeg snapshot (VideoProcessor.grabFrame). Metadata keys follow
 * FFmpeg's names ("duration" in ms, "video_width", "video_height", "rotate").
 */
public class FFmpegMediaMetadataRetriever {

    /**
     * Options of getFrameAtTime, as in MediaMetadataRetriever. The FFmpeg snapshot always takes the
     * frame at the given time, so every option gives the same frame.
     */
    public static final int OPTION_PREVIOUS_SYNC = 0;
    public static final int OPTION_NEXT_SYNC = 1;
    public static final int OPTION_CLOSEST_SYNC = 2;
    public static final int OPTION_CLOSEST = 3;

    private String dataSource;

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("empty data source");
        }
        this.dataSource = path;
    }

    /**
     * Returns the value of an FFmpeg metadata key, or null when the file has none.
     */
    public String extractMetadata(String key) {
        if (dataSource == null || key == null) {
            return null;
        }
        int systemKey;
        if ("duration".equals(key)) {
            systemKey = MediaMetadataRetriever.METADATA_KEY_DURATION;
        } else if ("video_width".equals(key)) {
            systemKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
        } else if ("video_height".equals(key)) {
            systemKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
        } else if ("rotate".equals(key)) {
            systemKey = MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
        } else {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dataSource);
            return retriever.extractMetadata(systemKey);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The frame at timeUs microseconds, or null when it cannot be decoded.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (dataSource == null) {
            return null;
        }
        return VideoProcessor.grabFrame(dataSource, (int) (Math.max(0, timeUs) / 1000));
    }

    public Bitmap getFrameAtTime(long timeUs) {
        return getFrameAtTime(timeUs, OPTION_CLOSEST_SYNC);
    }

    public void release() {
        dataSource = null;
    }
}
