/*
 * Plays short clips of one audio file for preview. load builds a looping MediaPlayer only when the
 * path changes and, once prepared, leaves it paused at the entity's start time. playFrom then
 * seeks, starts when the seek completes, and schedules a pause after the given duration through a
 * Handler. release drops the player and the entity, so the next load rebuilds them.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.IOException;

public class RecordPreviewAudioPlayer {
    private MediaPlayer mediaPlayer;
    private AudioEntity audioEntity;
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this player.
     */
    private final Handler handler = new Handler();

    public void load(AudioEntity audioEntity) {
        if (audioEntity == null) {
            return;
        }
        // The stored entity's path must be non-null here; an equal path keeps the existing player
        // and its position.
        if (this.audioEntity == null || !this.audioEntity.path.equals(audioEntity.path)) {
            release();
            this.audioEntity = audioEntity;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (DebugLog.debug) {
                        DebugLog.infoTag("RecordPreviewAudioPlayer", "onPrepared");
                    }
                    // Start and pause leave the player paused rather than only prepared,
                    // positioned at the entity's start offset.
                    mediaPlayer.start();
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(RecordPreviewAudioPlayer.this.audioEntity.start);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.pause();
                }
            });
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioEntity.path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed data source drops the player and the entity, so playFrom does nothing
                // until a later load succeeds.
                release();
            }
        }
    }


    /**
     * Both arguments are milliseconds, as seekTo and postDelayed take them. For playFrom(30000,
     * 5000) the player seeks to 30 s, starts when the seek completes and pauses about 5 s later.
     * The seek listener is replaced and any pending pause removed on each call, so only the newest
     * request applies.
     */
    public void playFrom(final int startTime, final int playTime) {
        if (DebugLog.debug) {
            DebugLog.infoTag("RecordPreviewAudioPlayer", "startTime:" + startTime + "playTime:" + playTime );
        }
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.pause();
        mediaPlayer.seekTo(startTime);
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp.start();
                handler.removeCallbacks(pauseRunnable);
                handler.postDelayed(pauseRunnable, playTime);
            }
        });
    }

    /**
     * Reports false instead of throwing when the player is in a state where isPlaying is not
     * allowed.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            if (DebugLog.debug) {
                DebugLog.infoTag("RecordPreviewAudioPlayer", "MediaPlayer initialized " + "or has been released");
            }
        }
        return isPlaying;
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * A pending pauseRunnable can still run after this, but pause then does nothing because
     * isPlaying is false once mediaPlayer is null.
     */
    public void release() {
        if (mediaPlayer != null) {
            pause();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioEntity = null;
    }
}
