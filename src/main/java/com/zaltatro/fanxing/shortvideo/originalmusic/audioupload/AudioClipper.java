package com.zaltatro.fanxing.shortvideo.originalmusic.audioupload;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;

import java.io.File;

/**
 * The song chosen for upload: plays it as a preview behind a play button, and works out the part
 * to publish, from the start to the clip length (clip_timelength when set, else the whole song).
 */
public class AudioClipper {

    public interface Callback {
        /**
         * @param starttime start of the part, in ms
         * @param endtime   end of the part, in ms
         */
        void onSuccess(int starttime, int endtime);

        void onError(String message);
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MusicEntity music;
    private Callback callback;
    private MediaPlayer player;
    private ImageView playView;
    private int playingRes;
    private int pausedRes;

    public AudioClipper(Activity activity) {
        this.activity = activity;
    }

    public void setMusic(MusicEntity music) {
        stopPlayback();
        this.music = music;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Tapping the view plays or pauses the song; it shows playingRes while playing and pausedRes
     * otherwise.
     */
    public void bindPlayView(ImageView view, int playingRes, int pausedRes) {
        this.playView = view;
        this.playingRes = playingRes;
        this.pausedRes = pausedRes;
        view.setImageResource(pausedRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    private void togglePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            updatePlayView(false);
            return;
        }
        if (player != null) {
            player.start();
            updatePlayView(true);
            return;
        }
        if (music == null || music.path == null || !new File(music.path).exists()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(music.path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    updatePlayView(false);
                }
            });
            player.prepare();
            player.start();
            updatePlayView(true);
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    private void updatePlayView(boolean playing) {
        if (playView != null) {
            playView.setImageResource(playing ? playingRes : pausedRes);
        }
    }

    /**
     * Reports the part to publish through the callback, on the main thread after the current
     * message.
     */
    public void clip() {
        final MusicEntity entity = music;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (entity == null || entity.path == null || !new File(entity.path).exists()) {
                    callback.onError("歌曲文件不存在");
                    return;
                }
                int end = entity.duration;
                if (entity.clip_timelength > 0 && (end <= 0 || entity.clip_timelength < end)) {
                    end = entity.clip_timelength;
                }
                callback.onSuccess(0, end);
            }
        });
    }

    /**
     * Back stops the preview; the key is left to the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayback();
        }
        return false;
    }

    private void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        updatePlayView(false);
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        callback = null;
    }
}
