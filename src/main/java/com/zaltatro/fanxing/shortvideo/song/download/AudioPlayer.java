/*
 * Wraps one MediaPlayer in a singleton that previews an AudioEntity from its local path. playAudio
 * calls prepare when the entity changes, then resets the player, sets the data source and prepares
 * asynchronously; onPrepared then starts playback, or hands control once to a PlayListener if one
 * is set. A Handler polls the position every 800 ms to loop non-looping clips back to their start.
 * A non-null currentAudio marks a live player: stop and switchAudio release the player and null
 * it, and the getters return 0 or false while it is null.
 */
package com.zaltatro.fanxing.shortvideo.song.download;

import android.media.MediaPlayer;
import android.os.Handler;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.io.IOException;

public class AudioPlayer {
    //播放声音文件对象
    private MediaPlayer mediaPlayer;
    //当前播放音频的信息
    private AudioEntity currentAudio;


    /**
     * Created with the instance, so it binds to the Looper of the thread that first calls
     * getInstance.
     */
    private final Handler handler = new Handler();
    private PlayListener playListener;
    public interface PlayListener{
        void onReady();
    }

    private AudioPlayer() {
    }

    public int getCurrentPosition() {
        return currentAudio == null ? 0 : mediaPlayer.getCurrentPosition();
    }
    public int getDuration() {
        return currentAudio == null ? 0 : mediaPlayer.getDuration();
    }


    public static AudioPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AudioPlayer INSTANCE = new AudioPlayer();
    }

    /**
     * Always creates a new MediaPlayer; when it replaces another entity, playAudio calls stop
     * first so the old player is released.
     */
    public void prepare(AudioEntity songInfo, final boolean loop) {
        currentAudio = songInfo;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Non-looping playback seeks to the entity's start offset and begins polling;
                // looping playback starts at 0 and is not polled.
                if (!loop) {
                    mediaPlayer.seekTo(currentAudio.start);
                    //开启播放进度监听
                    handler.postDelayed(progressRunnable, 800);
                }

                if(currentAudio != null){
                    currentAudio.playDurationMs = mp.getDuration();
                }
                if(playListener != null){
                    playListener.onReady();
                    playListener = null;
                }else {
                    mp.start();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In loop mode the first completion restarts the player and turns on looping,
                // after which MediaPlayer no longer calls this listener.
                if(loop){
                    mp.start();
                    mediaPlayer.setLooping(true);
                }else{
                    stop();
                }
            }
        });
    }

    public void togglePlayPause() {
        if (currentAudio != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressRunnable);
                currentAudio.isPlaying = false;
            } else {
                mediaPlayer.start();
                //开始播放进度监听
                handler.post(progressRunnable);
                currentAudio.isPlaying = true;
            }
        }
    }

    public void pause() {
        try{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        handler.removeCallbacks(progressRunnable);
        if (currentAudio != null)
            currentAudio.isPlaying = false;
    }

    public void stop(){
        if(currentAudio != null){
            reportPlayback(currentAudio,getPlaybackSeconds(),1,1);
            mediaPlayer.release();
            handler.removeCallbacks(progressRunnable);
            currentAudio = null;
            playListener = null;
        }
    }

    public boolean isPlaying() {
        return currentAudio == null ? false : mediaPlayer.isPlaying();
    }

    /**
     * Compares object identity, not ids.
     */
    public boolean isCurrent(AudioEntity audioEntity) {
        return getCurrentAudio() == audioEntity;
    }

    //播放进度监听
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = mediaPlayer.getCurrentPosition();
            // Past end (when end is positive) or past the prepared duration, it seeks back to
            // start and keeps polling: with start 30000 and end 45000, a poll at 45300 seeks to
            // 30000. Otherwise it reposts only while playing, so a pause ends the polling until
            // togglePlayPause posts it again.
            if((currentAudio.end > 0 && currentPosition >= currentAudio.end) || currentPosition > currentAudio.playDurationMs) {
                mediaPlayer.seekTo(currentAudio.start);
                handler.postDelayed(progressRunnable, 800);
                reportPlayback(currentAudio,currentPosition,1,1);
            } else if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 800);
            }
        }
    };
    public AudioEntity getCurrentAudio() {
        return currentAudio;
    }

    private int getPlaybackSeconds() {
        // Whole seconds since the clip start, truncated: position 47500 with start 30000 gives 17.
        return currentAudio != null && mediaPlayer != null ? (mediaPlayer.getCurrentPosition() - currentAudio.start) / 1000 : 0;
    }

    /**
     * Releases the current player without preparing a new one, so the next playAudio goes through
     * prepare.
     */
    public void switchAudio(AudioEntity newEntity) {
        try{
            if(currentAudio == null){
                reportPlayback(newEntity,getPlaybackSeconds(),2,1);
            }else {
                reportPlayback(currentAudio,getPlaybackSeconds(),2,1);
                mediaPlayer.release();
                handler.removeCallbacks(progressRunnable);
                currentAudio = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playAudio(AudioEntity audio, boolean loop) {
        if(audio == null){
            return;
        }
        // The same entity object reuses the existing player, which is reset and prepared again, so
        // playback restarts.
        if (currentAudio == null) {
            prepare(audio, loop);
        } else if (currentAudio != audio) {
            stop();
            prepare(audio, loop);
        }

        try {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentAudio.path);
            mediaPlayer.prepareAsync();
            currentAudio.isPlaying = true;
        } catch (IOException e) {
            currentAudio.isPlaying = false;
            mediaPlayer.release();
            currentAudio = null;
            playListener = null;
            e.printStackTrace();
        }
    }

    private void reportPlayback(AudioEntity audio,int interval,int action,int type){
        if(audio != null && audio.is_user_audio == 1){
        }
    }

}
