package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zaltatro.fanxing.shortvideo.base.BaseView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricView;

/**
 * Activity-side contract of the publish screen: the preview, the lyric view, the topic, landmark,
 * music, cover, text and effect pages, the lyric and DJ switches, saving, publishing and leaving,
 * plus lifecycle hooks.
 */
public interface RecordActivityView extends BaseView, Controller {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void startPreview(GLSurfaceView surfaceView);

    void bindLyric(LyricView lyricView);

    void selectLandmark(String schoolName);

    void setPublishResult(boolean success);

    /**
     * RecordController also declares getContext, and BaseController reads it from the controller,
     * not from this view.
     */
    Context getContext();

    void saveDraftAndExit(boolean toast);

    RecordSession getRecordSession();

    void setLyricShown(boolean shown);

    void leavePage();

    boolean switchDJAudio(boolean on);

    void selectTopic();

    void removeTopic();

    void requestPublish();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void openCoverEditor();

    void openPublishInfoPage();

    boolean exitPublishInfoPage();

    boolean isPublishInfoPageShown();

    /**
     * True once the controller has been torn down.
     */
    boolean isReleased();

    /**
     * Opens the song picker to change the background music.
     */
    void selectMusic();

    /**
     * Opens the text editor over the video.
     */
    void openTextEditor();

    /**
     * Opens the effect editing page.
     */
    void openEffectEditor();

    /**
     * Saves the video on the phone without publishing it.
     */
    void saveToPhone();

}
