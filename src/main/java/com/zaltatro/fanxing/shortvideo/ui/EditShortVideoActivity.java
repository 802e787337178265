/*
 * Hosts the video editing screen. It builds an EditEffectViewImpl and an EditEffectController
 * around a RecordSession, then forwards lifecycle calls, state saving and back presses to that
 * controller. When SdkFacade counts at most one activity, it opens the splash and finishes,
 * leaving editController null; that is why each forward checks for null. The session comes from
 * saved state or from SessionManager. A session with music but no DJ entity gets one built from
 * its audio fields. Volume keys change the music stream directly.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.MusicPanel;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectController;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectViewImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.MvPlayerController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

/**
 * 视频编辑页Activity
 */
public class EditShortVideoActivity extends BaseActivity {


    /**
     * Stays null on the splash path in onCreate.
     */
    private RecordView editController;

    public static void start(Context context) {
        // No extras are added, so restoreSession falls back to source 3.
        Intent intent = new Intent(context, EditShortVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At most one counted activity sends the user to the splash and closes this screen instead
        // of editing.
        if (SdkFacade.getActivityCount() <= 1) {
            MvPlayerController.launchSplash(this);
            finish();
        } else {
            setContentView(R.layout.jf);

            MusicPanel view = new EditEffectViewImpl();
            view.attachView(findViewById(R.id.aej));

            // The session must be resolved before the controller exists, because the controller is
            // built around it.
            editController = new EditEffectController(this, restoreSession(savedInstanceState), view);

            editController.onCreate();
        }
    }

    @Override
    protected void attachSlidingView() {
        super.attachSlidingView();
        // Swipe-back is turned off for this screen.
        setSlidingEnabled(false);
    }

    /**
     * Takes the saved session after recreation, or a session from SessionManager on a fresh start.
     * Either way, a music session gets the DJ entity it lacks.
     */
    private RecordSession restoreSession(Bundle savedInstanceState) {
        RecordSession session = null;
        if (savedInstanceState != null) {
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_EDIT");
            if (session != null) {
                // The DJ entity is rebuilt from the session's stored audio path, beats, chords and
                // tonality.
                if (session.hasMusic() && session.getDJEntity() == null) {

                    AudioDJEntity dj = new AudioDJEntity();
                    dj.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                    session.setDJEntity(dj);
                }
            }
            // The restored session is handed to SessionManager even when the key was missing and
            // it is null.
            SessionManager.getInstance().assignSession(session);
        } else {
            // The source from the intent decides which session SessionManager returns, defaulting
            // to 3.
            int src = getIntent().getIntExtra("key_src", 3);
            session = SessionManager.getInstance().obtainSession(src);

            if (session.hasMusic() && session.getDJEntity() == null) {
                AudioDJEntity dj = new AudioDJEntity();
                dj.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(), session.getAudioTonality());
                session.setDJEntity(dj);
            }
        }
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editController != null) {
            editController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (editController != null) {
            editController.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (editController != null) {
            editController.onRestart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (editController != null) {
            editController.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (editController != null) {
            // The session is written before super so it lands in the saved Bundle that
            // restoreSession reads back.
            outState.putParcelable("KEY_SAVE_SESSION_EDIT", editController.getRecordSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (editController != null) {
            editController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editController != null) {
            editController.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (editController != null) {
            editController.onBackPressed();
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean hasHandler = false;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                hasHandler = true;
                FxLogger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                hasHandler = true;
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("EditShortVideoActivity", "KEYCODE_VOLUME_UP");
                break;
        }

        if (!hasHandler) {
            hasHandler = super.handleKeyEvent(keyCode, event);
        }
        return hasHandler;
    }
}
