/*
 * Answers each query in two steps: Robolectric's registered data first, then, for a file on disk,
 * values from a probe cached per source or a frame from one ffmpeg run. Keys it does not map
 * return null.
 */
package com.zaltatro.collegeshortvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * The phone's media retriever: what a test registers with Robolectric's retriever comes first;
 * for any other file on disk, the metadata comes from the served ffprobe and the frames from the
 * served ffmpeg, as the phone's decoder would give them.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;
    /**
     * Made on first use and cleared by setDataSource; a failed probe stays null and is tried again
     * on the next query.
     */
    private JSONObject probe;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        this.probe = null;
        // The path still reaches the parent, so data registered for it is found.
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String registered = super.extractMetadata(keyCode);
        // A registered value wins even for a file on disk; a path that is not a regular file gets
        // only the registered answer, which may be null.
        if (registered != null || path == null || !new File(path).isFile()) {
            return registered;
        }
        if (probe == null) {
            probe = HostFFmpegCmd.probe(path);
        }
        JSONObject video = HostFFmpegCmd.stream(probe, "video");
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                // Duration in milliseconds, as a decimal string.
                return probe == null ? null : String.valueOf(HostFFmpegCmd.durationMs(probe));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video == null ? null : String.valueOf(video.optInt("width"));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video == null ? null : String.valueOf(video.optInt("height"));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                // Rotation comes from the stream's rotate tag, and is 0 without tags.
                return video == null ? null : String.valueOf(video.has("tags") ? video.optJSONObject("tags").optInt("rotate") : 0);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return video == null ? null : "yes";
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return HostFFmpegCmd.stream(probe, "audio") == null ? null : "yes";
            default:
                return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap registered = super.getFrameAtTime(timeUs, option);
        if (registered != null || path == null || !new File(path).isFile()) {
            return registered;
        }
        // Negative times clamp to 0, and microseconds become seconds: 1500000 becomes 1.500. The
        // option plays no part in the ffmpeg run.
        String seconds = String.format(Locale.US, "%.3f", Math.max(0, timeUs) / 1e6);
        byte[] png = HostFFmpegCmd.bytes(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-ss", seconds, "-i", path,
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-"));
        // Null or empty output gives no bitmap.
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
