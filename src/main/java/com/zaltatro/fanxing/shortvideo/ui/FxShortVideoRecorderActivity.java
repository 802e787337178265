/*
 * Runs the camera recording screen. Static starters pack topic, audio, multi-show or landmark data
 * into a Bundle, then launch only through a camera-and-microphone permission request, with
 * FLAG_ACTIVITY_CLEAR_TOP set. onCreate builds a RecordControllerImpl on a session from
 * restoreSession. It attaches six sub-function controllers to one root view, registers each as a
 * callback, then creates the controller and selects the back camera. restoreSession reuses a saved
 * session, or obtains a fresh one by "key_src" and fills it from the intent extras. Lifecycle
 * calls, activity results, audio from new intents, back presses and touches are all passed to the
 * controller.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.multishow.entity.SVMultiShowData;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordControllerCallbacks;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.RecordLimits;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.BeautyController;
import com.zaltatro.fanxing.shortvideo.controller.impl.CutMusicController;
import com.zaltatro.fanxing.shortvideo.controller.impl.MvPlayerController;
import com.zaltatro.fanxing.shortvideo.controller.impl.NormalModeSubFuncImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordControllerImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordCountdownFunc;
import com.zaltatro.fanxing.shortvideo.controller.impl.SenseArPanelController;
import com.zaltatro.fanxing.shortvideo.controller.impl.SongLyricController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.download.AudioTopicManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.json.JSONObject;

public class FxShortVideoRecorderActivity extends BaseActivity {

    /**
     * Stays null on the splash path, so every forward checks for null first.
     */
    private RecordController recorderController;
    private static void launchDeferred(final Context context, final Bundle args) {
        // The launch is handed to the permission request as a Runnable, not started directly.
        PermissionUtils.requestCameraAndMicPermission(context, new Runnable() {
            @Override
            public void run() {
                launchActivity(context, args);
            }
        });
    }

    private static void launchActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, FxShortVideoRecorderActivity.class);
        // With no topic supplied, the last topic kept by AudioTopicManager is reused. This
        // writes into the caller's Bundle.
        if (args.getParcelable("key_topic") == null) { //话题信息为空
            VideoTopicExtraInfoEntity lastTopic = AudioTopicManager.getInstance().getLastTopic();
            if (lastTopic != null) { //带上后台保留的上一个话题信息
                args.putParcelable("key_topic", lastTopic);
            }
        }
        intent.putExtras(args);
        // CLEAR_TOP removes activities stacked above an existing recorder in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The caller's Bundle is passed on as is and may gain a "key_topic" entry.
     */
    public static void start(Context context,Bundle args) {
        launchDeferred(context, args);
    }

    public static void startWithMultiShow(Context context, VideoTopicExtraInfoEntity topicEntity, AudioEntity audioEntity, SVMultiShowData svMultiShowData) {
        // Only non-null pieces are stored, under the same keys restoreSession reads.
        Bundle bundle = new Bundle();
        if (topicEntity != null) {
            bundle.putParcelable("key_topic", topicEntity);
        }
        if (audioEntity != null) {
            bundle.putParcelable("key_video_audio_info", audioEntity);
        }
        if(svMultiShowData!=null){
            bundle.putParcelable("multi_show_data",svMultiShowData);
        }
        launchDeferred(context, bundle);
    }

    public static void startWithAudioTopic(Context context, VideoTopicExtraInfoEntity topicEntity, AudioEntity audioEntity) {
        // Same launch as startWithMultiShow, without multi-show data.
        startWithMultiShow(context, topicEntity, audioEntity,null);
    }

    public static void startFromLandmark(final Context context, LandMarkEntity markEntity) {
        Bundle bundle = new Bundle();
        // The landmark is stored even when null.
        bundle.putParcelable("key_landmark", markEntity);
        start(context, bundle);
    }
    public static void startFromTopic(final Context context, TopicEntity topicEntity) {
        Bundle bundle = new Bundle();
        // Passes a TopicEntity, which restoreSession uses without conversion.
        bundle.putParcelable("key_topic", topicEntity);
        start(context, bundle);
    }

    @Override
    protected void attachSlidingView() {
        super.attachSlidingView();
        // Swipe-back is turned off so gestures reach the recorder.
        setSlidingEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FxLogger.debug("FxShortVideoRecorderActivity", "onCreate");

        // With at most one counted activity, the splash opens and this screen finishes before any
        // controller exists.
        if (SdkFacade.getActivityCount() <= 1) {
            MvPlayerController.launchSplash(this);
            finish();
        } else {
            // Keeps the screen awake while this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.ku);

            View mRoot = findViewById(R.id.aky);
            RecordSession mSession = restoreSession(savedInstanceState);
            recorderController = new RecordControllerImpl(this, mSession);

            // Each sub-function wraps the same controller and binds to the same root view. Each is
            // then passed to setCallback in the same order it was attached.
            RecordControllerCallbacks mNormalModeSubFunc = new NormalModeSubFuncImpl(recorderController);//普通模式
            RecordControllerCallbacks mEditBeautyModeSubFunc = new BeautyController(recorderController);//美颜美型
            RecordControllerCallbacks mSplitMusicModeSubFunc = new CutMusicController(recorderController);//分割音乐
            RecordControllerCallbacks mSenseArSubFunc = new SenseArPanelController(recorderController);//贴纸
            RecordControllerCallbacks recordCountdownFunc = new RecordCountdownFunc(recorderController);
            RecordControllerCallbacks mLyricSubFunc = new SongLyricController(recorderController);

            mNormalModeSubFunc.attachView(mRoot);
            mEditBeautyModeSubFunc.attachView(mRoot);
            mSplitMusicModeSubFunc.attachView(mRoot);
            mSenseArSubFunc.attachView(mRoot);
            recordCountdownFunc.attachView(mRoot);
            mLyricSubFunc.attachView(mRoot);

            recorderController.setCallback(mNormalModeSubFunc);
            recorderController.setCallback(mEditBeautyModeSubFunc);
            recorderController.setCallback(mSplitMusicModeSubFunc);
            recorderController.setCallback(mSenseArSubFunc);
            recorderController.setCallback(recordCountdownFunc);
            recorderController.setCallback(mLyricSubFunc);

            // The controller is created before switchMode selects the back camera.
            recorderController.onCreate();
            recorderController.switchMode(Camera.CameraInfo.CAMERA_FACING_BACK);

            BiController.getInstance().dispatch(TrackEvent.RECORD_PAGE_SHOW);//拍同款页面出现
        }
    }

    /**
     * Either returns the saved session after recreation, or obtains a new one and fills it from
     * the intent.
     */
    private RecordSession restoreSession(Bundle savedInstanceState) {
        RecordSession session = null;
        FxLogger.debug("FxShortVideoRecorderActivity",
                "getIntentData savedInstanceState is null ? " + (savedInstanceState == null));

        if (savedInstanceState != null) {
            // A saved session is handed to SessionManager and returned at once, so intent extras
            // apply only on a fresh start.
            session = savedInstanceState.getParcelable("KEY_SAVE_SESSION_RECORD");
            SessionManager.getInstance().assignSession(session);
            return session;
        } else {
            //普通模式
            Intent intent = getIntent();
            // The source defaults to 1. A source of 4 returns the obtained session without reading
            // any further extras.
            int src = intent.getIntExtra("key_src", 1);
            session = SessionManager.getInstance().obtainSession(src);
            if (src != 4) {
                AudioEntity musicTempEntity = intent.getParcelableExtra("key_video_audio_info");
                SVMultiShowData svMultiShowData = intent.getParcelableExtra("multi_show_data");
                //合拍信息
                session.setSVMultiShowData(svMultiShowData);
                session.setShowLyric(false);
                // With audio, the session takes the audio info and its DJ entity is either built
                // from the audio fields or marked not initialised. Without audio, the end is set
                // to 15000.
                if (musicTempEntity != null) {
                    //关联音频时设置录制时长
                    session.updateAudioInfo(musicTempEntity);
                    if (session.getDJEntity() == null) {
                        AudioDJEntity dj = new AudioDJEntity();
                        dj.createMusicInfo(musicTempEntity.path, musicTempEntity.dbeats, musicTempEntity.chords, musicTempEntity.tonality);
                        session.setDJEntity(dj);
                    } else {
                        session.getDJEntity().setHasInit(false);
                    }
                } else {
                    session.setEndMls(15000L);
                }
                // The song pages hand their topic on as a VideoTopicExtraInfoEntity (launchActivity,
                // startWithMultiShow), the topic page as a TopicEntity.
                Parcelable topic = intent.getParcelableExtra("key_topic");
                TopicEntity topicEntity;
                // A VideoTopicExtraInfoEntity is copied into a new TopicEntity with its id and
                // title. Any other value is cast directly, and a null extra gives a null topic.
                if (topic instanceof VideoTopicExtraInfoEntity) {
                    topicEntity = new TopicEntity(((VideoTopicExtraInfoEntity) topic).getId());
                    topicEntity.setTopic_title(((VideoTopicExtraInfoEntity) topic).getTitle());
                } else {
                    topicEntity = (TopicEntity) topic;
                }
                session.setTopicInfo(topicEntity);
                // PK, rank, landmark and wish data are set even when absent, so each may be null
                // on the session.
                PKItemEntity pkEntity = intent.getParcelableExtra("pk_data");
                session.setPKEntity(pkEntity);
                BGRankItemEntity bgRankItemEntity = intent.getParcelableExtra("bg_rank_data");
                session.setBGRankEntity(bgRankItemEntity);
                LandMarkEntity entity = intent.getParcelableExtra("key_landmark");
                session.setLandMarkEntity(entity);
                WishEntity wishEntity = intent.getParcelableExtra("key_wish");
                session.setWishEntity(wishEntity);
                String h5JsonStr = intent.getStringExtra("key_h5_json");
                // The optional H5 JSON supplies the session source, with optString giving "" for a
                // missing field. The source "h5_act_collect_like_4" also calls
                // RecordLimits.resetMaxDuration. A parse failure is caught and the source stays
                // unset.
                if (!TextUtils.isEmpty(h5JsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(h5JsonStr);
                        String source = jsonObject.optString("source");
                        session.setSource(source);
                        if ("h5_act_collect_like_4".equals(source)) {
                            RecordLimits.resetMaxDuration();
                        }
                    } catch (Exception e) {
                    }
                }
                // 录制页获取source
                if (UserSession.isFromH5Match() && TextUtils.isEmpty(session.getSource())) {
                    session.setSource("h5");
                }
            }
        }
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FxLogger.debug("FxShortVideoRecorderActivity", "onResume");
        if (recorderController != null) {
            recorderController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FxLogger.debug("FxShortVideoRecorderActivity", "onStart");
        if (recorderController != null) {
            recorderController.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FxLogger.debug("FxShortVideoRecorderActivity", "onPause");
        if (recorderController != null) {
            recorderController.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FxLogger.debug("FxShortVideoRecorderActivity", "onRestart");
        if (recorderController != null) {
            recorderController.onRestart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        FxLogger.debug("FxShortVideoRecorderActivity", "onSaveInstanceState");
        if (recorderController != null) {
            // Written before super so the session is in the Bundle that restoreSession reads back
            // under the same key.
            outState.putParcelable("KEY_SAVE_SESSION_RECORD", recorderController.getSession());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FxLogger.debug("FxShortVideoRecorderActivity", "onStop");
        if (recorderController != null) {
            recorderController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FxLogger.debug("FxShortVideoRecorderActivity", "onDestroy");
        if (recorderController != null) {
            recorderController.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the controller after the base class has seen them.
        if (recorderController != null) {
            recorderController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only new intents that carry audio have an effect. The audio is copied under "music" and
        // passed to the controller as result -1 (the value of RESULT_OK) for request 1001. Other
        // extras in a new intent are ignored.
        AudioEntity musicTempEntity = intent.getParcelableExtra("key_video_audio_info");
        if (musicTempEntity!=null){
            intent.putExtra("music", musicTempEntity);
            if (recorderController!=null){
                recorderController.onActivityResult(1001,-1,intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FxLogger.debug("FxShortVideoRecorderActivity", "onBackPressed");
        if (recorderController != null) {
            recorderController.onBackPressed();
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean hasHandler = false;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                hasHandler = true;
                FxLogger.debug("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                hasHandler = true;
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                FxLogger.debug("FxShortVideoRecorderActivity", "KEYCODE_VOLUME_UP");
                break;
        }

        if (!hasHandler) {
            hasHandler = super.handleKeyEvent(keyCode, event);
        }
        return hasHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees each touch first; a touch it consumes never reaches the view tree.
        if (recorderController != null && recorderController.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected String getPageName() {
        // Fixed page name returned to the base class.
        return "视频拍摄页";
    }
}
