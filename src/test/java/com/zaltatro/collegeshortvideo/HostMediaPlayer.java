package com.zaltatro.collegeshortvideo;

import android.media.MediaPlayer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The phone's media player (Android's MediaPlayer, on Robolectric's shadow, which plays on the
 * clock): what a test registers with the shadow comes first; a media file on disk plays for the
 * duration that the served ffprobe reads from it, and reports its video's size, as the phone's
 * decoder would, and a path to no file fails as on a phone. Other sources stay as Robolectric has
 * them.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    private JSONObject video;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null && !path.contains("://") && !new File(path).isFile()) {
            throw new FileNotFoundException(path + " (No such file or directory)");
        } else if (new File(path).isFile()) {
            // each player reads the size; the duration is the shadow's, once per source
            JSONObject probe = HostFFmpegCmd.probe(path);
            video = HostFFmpegCmd.stream(probe, "video");
            if (getMediaInfo(source) == null) {
                addMediaInfo(source, new MediaInfo((int) HostFFmpegCmd.durationMs(probe), 0));
            }
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return video == null ? super.getVideoWidth() : video.optInt("width");
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return video == null ? super.getVideoHeight() : video.optInt("height");
    }
}
