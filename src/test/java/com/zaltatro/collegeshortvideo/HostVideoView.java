package com.zaltatro.collegeshortvideo;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;

/**
 * The platform's VideoView, which a phone prepares once the view's surface is made (the view laid
 * out in its window) and Robolectric's shadow never prepares: a media file on disk is prepared
 * then on the host's media player (HostMediaPlayer: the duration that ffprobe reads, the video's
 * size), which the page's prepared listener gets, as on a phone. No picture is drawn. Other
 * sources stay as Robolectric has them.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

    @RealObject
    private VideoView view;
    private MediaPlayer player;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        release();
        if (new File(path).isFile()) {
            view.post(() -> {
                if (player == null && view.isAttachedToWindow() && path.equals(getVideoPath())) {
                    prepare(path);
                }
            });
        }
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void prepare(String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        player.setOnPreparedListener(mp -> {
            setDuration(mp.getDuration());
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(mp);
            }
        });
        player.prepareAsync();
    }
}
