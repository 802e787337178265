/*
 * Runs the video publish screen. It builds a RecordSession, binds a PublishPanel to the layout,
 * and hands both to a PublishController. The controller then receives the activity's lifecycle
 * calls, activity results, back presses and publish-result events. The session comes either from
 * the saved state when the activity is recreated, or from SessionManager for the intent's source,
 * together with any PK, rank, landmark or topic entity found in "extra_bundle". Resume, start and
 * restart reach the controller only while this activity is the top activity and the controller is
 * not released; pause and stop need only the second check.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.model.SuccessFlag;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.MvPlayerController;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishController;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishPanel;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

public class PublishShortVideoActivity extends BaseActivity {
    RecordActivityView controller;

    /**
     * The bundle is stored under "extra_bundle", where createSession reads it back. No "key_src"
     * is set here, so sessions started this way use source 4.
     */
    public static void start(Context context, Bundle extraBundle) {
        Intent intent = new Intent(context, PublishShortVideoActivity.class);
        intent.putExtra("extra_bundle", extraBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no more than one activity is counted, the splash screen is launched and this
        // activity finishes without building a controller. Every later callback checks for a null
        // controller.
        if (SdkFacade.getActivityCount() <= 1) {
            MvPlayerController.launchSplash(this);
            finish();
            return;
        }
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.k2);
        EditView overlayPublish = new PublishPanel();
        View root = findViewById(R.id.ahy);
        // The panel is bound to the root view before the controller is built, so the controller
        // receives a panel that already has its views.
        overlayPublish.attachView(root);
        controller = new PublishController(this, overlayPublish, createSession(savedInstanceState));
        controller.onCreate();
    }

    @Override
    protected void attachSlidingView() {
        super.attachSlidingView();
        // Sliding is turned off right after the base class attaches the sliding view.
        setSlidingEnabled(false);
    }

    private RecordSession createSession(Bundle savedState) {
        RecordSession session;
        // After recreation the session comes from "KEY_SAVE_SESSION_PUBLISH", written in
        // onSaveInstanceState. It may be null, and it is still passed to assignSession.
        if (null != savedState) {
            //从Restore状态初始化
            session = savedState.getParcelable("KEY_SAVE_SESSION_PUBLISH");
            if (session != null && session.hasMusic()) {
                // A session with music but no DJ entity gets one rebuilt from its own audio path,
                // beats, chords and tonality. The same step runs for a fresh session below.
                if (session.getDJEntity() == null) {
                    AudioDJEntity dJEntity = new AudioDJEntity();
                    dJEntity.createMusicInfo(session.getAudioPath(),
                            session.getAudioDbeats(),
                            session.getAudioChords(),
                            session.getAudioTonality());
                    session.setDJEntity(dJEntity);
                }
            }
            SessionManager.getInstance().assignSession(session);
        } else {
            // Falls back to source 4 when the intent has no "key_src".
            int src = getIntent().getIntExtra("key_src", 4);
            session = SessionManager.getInstance().obtainSession(src);

            if (session.hasMusic()) {
                if (session.getDJEntity() == null) {
                    AudioDJEntity dJEntity = new AudioDJEntity();
                    dJEntity.createMusicInfo(session.getAudioPath(),
                            session.getAudioDbeats(),
                            session.getAudioChords(),
                            session.getAudioTonality());
                    session.setDJEntity(dJEntity);
                }
            }
            // Each entity is copied only when present, so a missing key leaves the session's
            // existing value unchanged.
            Bundle extras = getIntent().getBundleExtra("extra_bundle");
            if (extras != null) {
                PKItemEntity pkEntity = (PKItemEntity) extras.getParcelable("extra_pk_info");
                BGRankItemEntity bgRankItemEntity = (BGRankItemEntity) extras.getParcelable("extra_bg_rank_info");
                LandMarkEntity landMarkEntity = (LandMarkEntity) extras.getParcelable("extra_landmark_info");
                TopicEntity topicEntity = (TopicEntity) extras.getParcelable("extra_topic_info");
                if (null != pkEntity) {
                    session.setPKEntity(pkEntity);
                }
                if (null != bgRankItemEntity) {
                    session.setBGRankEntity(bgRankItemEntity);
                }
                if (null != landMarkEntity) {
                    session.setLandMarkEntity(landMarkEntity);
                }
                if (null != topicEntity) {
                    session.setTopicInfo(topicEntity);
                }
            }
        }
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isForeground()) {
            if (null != controller && !controller.isReleased()) {
                controller.onResume();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isForeground()) {
            if (null != controller && !controller.isReleased()) {
                controller.onStart();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isForeground()) {
            if (null != controller && !controller.isReleased()) {
                controller.onRestart();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != controller && !controller.isReleased()) {
            controller.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != controller) {
            // Written before super so the current session is part of the saved state that
            // createSession reads back.
            outState.putParcelable("KEY_SAVE_SESSION_PUBLISH", controller.getRecordSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != controller && !controller.isReleased()) {
            controller.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != controller) {
            controller.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != controller) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so closing the screen on back is left to the controller.
        if (null != controller) {
            controller.onBackPressed();
        }
    }

    /**
     * A null event is ignored, as is an event that arrives when the controller was never built.
     */
    public void onEventMainThread(SuccessFlag event) {
        if (event != null && null != controller) {
            controller.setPublishResult(event.success);
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The volume keys change the music stream with the system volume UI shown and are consumed
        // by returning true; every other key goes to the base class.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("PublishShortVideoActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                FxLogger.debug("PublishShortVideoActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.handleKeyEvent(keyCode, event);
        }
    }

    private boolean isForeground() {
        // True only when the activity is the one SdkFacade reports as top; a null activity counts
        // as not foreground.
        return getActivity() != null && getActivity() == SdkFacade.getTopActivity();
    }

    @Override
    protected String getPageName() {
        return "视频发布页";
    }
}
