/*
 * Drives the publish screen for a recorded short video: it loops a preview of the session's merged
 * file in an EditPlayerView, updates a progress bar and an optional lyric view from it, and passes
 * the activity's lifecycle on to the EditView. User actions open the topic, music, landmark,
 * login, cover, text and effect screens, and onActivityResult writes each result back into the
 * RecordSession. Two static main-looper handlers are shared: progressHandler runs the 100 ms
 * progress task and the 200 ms lyric task, and mainHandler carries deferred page switches, which
 * cancelPendingTasks clears all at once. The publish info page is a fragment in container
 * R.id.aim; opening it runs onPause and closing it runs onStart and onResume again. onCreate
 * registers with EventBus and onDestroy unregisters, together with the navigation bar observer
 * that the constructor registers.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverEditActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkListFragment;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicSelectFragment;
import com.zaltatro.collegeshortvideo.module.videotext.VideoTextEditActivity;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.controller.EditView;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager.DraftListenerAdapter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.model.SessionConfig;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishVideoFragment;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Holds the live session, a clone of it for restoring on leave, the player view, and the publish
 * info fragment while it is shown. Almost all work runs on the main looper through the two
 * handlers.
 */
public class PublishController implements RecordActivityView
{
    /**
     * Loading dialog built while replaceBgm re-encodes audio; the back key is swallowed so it
     * cannot be cancelled, and it is dismissed by the processing callbacks or by onDestroy.
     */
    private Dialog bgmDialog;
    private FragmentActivity activity;
    private RecordSession session;
    /**
     * The EditView passed to the constructor; it receives lifecycle calls, the music label, the
     * play progress fraction and navigation bar visibility.
     */
    private EditView publishView;
    /**
     * Set by onDestroy and never cleared again.
     */
    private boolean released = false;
    private EditPlayerView playerView;
    /**
     * Set only when showPublishFragment creates a fragment that is a TopicController, and nulled
     * by removePublishFragment. removeTopic, publishVideo, saveToPhone and the 1000 and 1004
     * results use it with no null check, so they need the publish info page open.
     */
    private TopicController publishInfoView;
    /**
     * Confirmation dialog from leavePage; dismissExitDialog drops the previous one before a new
     * one is built.
     */
    private Dialog exitDialog;
    /**
     * Static, so every instance shares it, and cancelPendingTasks removes everything pending on
     * it, not only this controller's posts.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Also on the main looper, but its two tasks are removed one at a time, so cancelPendingTasks
     * does not touch them.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Sent as the value of the stat reports; nothing shown here changes it from 1.
     */
    private int sourceType = 1;
    /**
     * Set when a source is loaded or prepared and cleared when playback completes.
     */
    private volatile boolean prepared = false;
    /**
     * Guards onResume so it runs once per resume, and lets onPrepared start playback only while
     * the screen is resumed.
     */
    private volatile boolean resumed = false;
    /**
     * Clone taken by the constructor; leavePage hands it back to SessionManager when leaving a
     * session of origin 1.
     */
    private RecordSession sessionCopy;
    private Dialog saveDialog;
    /**
     * Result of the last loadLyric; combined with the session's show flag in isLyricShown.
     */
    private boolean hasLyric;
    private int publishResult = -1;
    /**
     * Created lazily by loadLyric and bound to lyricView; refreshLyric and onDestroy release it
     * and set it to null.
     */
    private LyricManager lyricLoader;
    private LyricView lyricView;
    /**
     * Registered for call state from onStart to onStop through registerTelephony and
     * unregisterTelephony.
     */
    private PhoneStatusListener callStateListener;
    /**
     * Stops registerTelephony from registering twice, since exitPublishInfoPage runs onStart again
     * while the screen is already started.
     */
    private boolean telephonyListening = false;
    /**
     * Playback position captured before moving to the cover, effect or publish info page.
     */
    private long savedPosition;
    /**
     * Watches the system setting navigationbar_is_min; the Handler has no looper argument, so it
     * uses the looper of the thread that builds the controller.
     */
    private ContentObserver navBarObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            // A missing setting reads as 0. Only the value 1 hides the EditView: 1 gives
            // visibility false, while 0 or any other value gives true.
            int navigationBarIsMin = Settings.System.getInt(getContext().getContentResolver(),
                    "navigationbar_is_min", 0);
            boolean visibility = navigationBarIsMin != 1;
            FxLogger.debug("IPublishVideoController", "onNavigationBarChanged : " + visibility);
            if (publishView != null)
            {
                publishView.setVisible(visibility);
            }
        }
    };
    /**
     * Lyric sync loop: while the session has music and lyricStopped is clear, it pushes the lyric
     * time and posts itself again 200 ms later.
     */
    private Runnable lyricSyncTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (lyricStopped)
            {
                return;
            }
            RecordSession session = getRecordSession();
            if (session != null && session.hasMusic())
            {
                if (playerView != null)
                {
                    // Lyric time is the session's start offset plus the player position. For
                    // example, a start of 15000 ms and a position of 3000 ms give 18000 ms; a
                    // paused player reports 0, so the lyric holds at the start offset.
                    long position = session.getStartMls() + getPlaybackPosition();
                    updateLyricPosition(position);
                }
                // The reschedule happens even when playerView is null, so the loop keeps running
                // until stopLyricSync or until the session loses its music.
                scheduleLyricSync(200);
            }
        }
    };
    private boolean progressEnabled = true;
    /**
     * Set by stopLyricSync and cleared only by resumePlayback; both lyricSyncTask and
     * updateLyricProgress return early while it is set.
     */
    private boolean lyricStopped = false;
    /**
     * Progress loop: every 100 ms it sends the playback fraction to the EditView, and it stops
     * once progressEnabled is cleared or either view is gone.
     */
    private Runnable progressTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (publishView == null || playerView == null)
            {
                return;
            }
            float currentProgress = getPlaybackPosition();
            float duration = getPlayerDuration();
            if (duration > 0)
            {
                // For example, position 2500 ms and duration 10000 ms give 0.25. A duration of 0,
                // including when getPlayerDuration caught an exception, gives 0.
                currentProgress /= duration;
            }
            else
            {
                currentProgress = 0.0f;
            }
            // 0.001 is taken off, so 0.25 is sent as 0.249, a position equal to the duration gives
            // 0.999, and zero progress is sent as -0.001.
            publishView.setPlayProgress(currentProgress - 0.001f);
            if (progressEnabled)
            {
                // Removing first keeps at most one copy pending, even when startProgressUpdates
                // has just posted the task as well.
                progressHandler.removeCallbacks(progressTask);
                progressHandler.postDelayed(progressTask, 100);
            }
        }
    };

    private volatile int pauseCount;
    private rx.Subscription subscription;

    /**
     * The snapshot is taken before the DJ init flag is cleared on the live session; leavePage
     * restores it for origin 1. If cloning throws, sessionCopy stays null. editView must not be
     * null, because its player view is read here before any null check.
     */
    public PublishController(FragmentActivity activity, EditView editView, RecordSession session)
    {
        try
        {
            sessionCopy = (RecordSession) session.clone();
            if (session.getDJEntity() != null)
            {
                session.getDJEntity().setHasInit(false);
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        this.publishView = editView;
        this.session = session;
        this.activity = activity;
        this.playerView = editView.getPlayerView();
        publishView.setController(this);
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("navigationbar_is_min"), true, navBarObserver);
        callStateListener = new PhoneStatusListener(this);
    }

    @Override
    public void onCreate()
    {
        FxLogger.debug("IPublishVideoController", "onCreate");
        if (publishView != null)
        {
            publishView.onCreate();
            // Music counts as costar when the session carries an audio id, whether or not it has a
            // name.
            boolean isCostar = !TextUtils.isEmpty(session.getAudioId());

            // The label is name-author only when a name exists, for example A and B give A-B;
            // otherwise the empty name is passed alone so no bare dash appears.
            if (!TextUtils.isEmpty(session.getAudioName()))
            {
                publishView.showMusic(isCostar,
                        session.getAudioName() + "-" + session.getAudioAuthor(),
                        session.getAudioCover());
            }
            else
            {
                publishView.showMusic(isCostar, session.getAudioName(), session.getAudioCover());
            }
        }
        // Registration here pairs with the unregister in onDestroy; the onEventMainThread methods
        // below receive UserEvent and SessionConfig events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        FxLogger.debug("IPublishVideoController", "onResume");
        // The resumed flag makes this run once per resume. exitPublishInfoPage also calls it
        // directly when closing the publish page, so playback must not start twice.
        if (!resumed)
        {
            resumed = true;
            session.setSrc(4);
            if (publishView != null)
            {
                publishView.onResume();
            }
            if (playerView != null)
            {
                // The player starts before resumePlayback, which clears lyricStopped and sets the
                // lyric row, and the progress loop starts last.
                playerView.start();
                resumePlayback();
                startProgressUpdates();
            }
            // Auto save runs only between resume and pause; onPause stops it.
            SessionManager.getInstance().startAutoSave();
        }
    }

    /**
     * Call-state listening covers the started period; the cast works because getContext returns
     * the FragmentActivity given to the constructor.
     */
    private void registerTelephony()
    {
        if (!telephonyListening)
        {
            telephonyListening = true;
            TelephonyManager telephonyManager = (TelephonyManager) ((Activity) getContext())
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private void unregisterTelephony()
    {
        // The flag clears even when no TelephonyManager is available, so the next onStart tries to
        // register again.
        telephonyListening = false;
        TelephonyManager telephonyManager = (TelephonyManager) ((Activity) getContext())
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Drops every callback and message on the static mainHandler. This includes the deferred page
     * switches, the 1500 ms publish after authentication, the 500 ms draft save after a local save
     * and the player stop posted by onDestroy, whichever are still pending.
     */
    private void cancelPendingTasks()
    {
        pauseCount++;
        // A null token matches every message and runnable, so the whole queue of this handler is
        // cleared.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(null);
    }

    @Override
    public void onPause()
    {
        FxLogger.debug("IPublishVideoController", "onPause");
        // Clearing resumed first makes a later onPrepared leave the player idle and lets the next
        // onResume run its full body.
        resumed = false;
        if (publishView != null)
        {
            publishView.onPause();
        }
        if (playerView != null)
        {
            // The timers stop before the player pauses, so no progress or lyric update reads a
            // position in between.
            cancelPendingTasks();
            stopLyricSync();
            stopProgressUpdates();
            playerView.pause();
        }
        SessionManager.getInstance().stopAutoSave();
    }

    @Override
    public void onRestart()
    {
        if (publishView != null)
        {
            publishView.onRestart();
        }
        FxLogger.debug("IPublishVideoController", "onRestart");
    }

    @Override
    public void onStart()
    {
        if (publishView != null)
        {
            publishView.onStart();
        }
        FxLogger.debug("IPublishVideoController", "onStart");
        // Call state is listened to only between onStart and onStop; openPublishInfoPage calls
        // onStop, and exitPublishInfoPage calls onStart again.
        registerTelephony();
    }

    @Override
    public void onStop()
    {
        if (publishView != null)
        {
            publishView.onStop();
        }
        FxLogger.debug("IPublishVideoController", "onStop");
        unregisterTelephony();
    }

    @Override
    public void onDestroy()
    {
        // Besides the lifecycle, this is called directly by publishVideo, saveDraftAndExit, the
        // back confirmation and the UserEvent handler before they leave the page.
        released = true;
        if (subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }
        if (publishView != null)
        {
            publishView.onDestroy();
        }
        FxLogger.debug("IPublishVideoController", "onDestroy");
        if (publishView != null)
        {
            publishView.reset();
        }
        stopLyricSync();
        stopProgressUpdates();
        if (lyricLoader != null)
        {
            lyricLoader.release();
            lyricLoader = null;
        }
        // The player stop is posted rather than run at once, so it happens in a later main-thread
        // message, after the caller's navigation code has run.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                playerView.stop();
            }
        });
        if (exitDialog != null)
        {
            // A failure in dismiss is logged and ignored, and the field is set to null only when
            // dismiss succeeds.
            try
            {
                exitDialog.dismiss();
                exitDialog = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (bgmDialog != null)
        {
            try
            {
                bgmDialog.dismiss();
                bgmDialog = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        dismissSaveDialog();
        // The observer and EventBus registrations from the constructor and onCreate are undone
        // here, at the end of teardown.
        activity.getContentResolver().unregisterContentObserver(navBarObserver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back first closes the publish info page if it is showing, since exitPublishInfoPage does that
     * and returns true. Only otherwise does the leave flow in leavePage run.
     */
    @Override
    public void onBackPressed()
    {
        if (!exitPublishInfoPage())
        {
            if (publishView != null)
            {
                publishView.onBackPressed();
            }
            leavePage();
        }
    }

    /**
     * True once onDestroy has run; the activity then stops forwarding its lifecycle.
     */
    @Override
    public boolean isReleased()
    {
        return released;
    }

    @Override
    public Context getContext()
    {
        return activity;
    }

    @Override
    public RecordSession getRecordSession()
    {
        return session;
    }

    @Override
    public void leavePage()
    {
        // Any earlier confirmation is closed first, so repeated back presses never stack dialogs.
        dismissExitDialog();
        // Origin 1 asks before leaving; on confirm it tears down, puts the pre-edit snapshot back
        // into SessionManager, restarts auto save and finishes. Origins other than 1 and 2 do
        // nothing here.
        if (session.getOrigin() == 1)
        {
            exitDialog = DialogUtils.showHighlightConfirmDialog(getContext(), null,
                    "返回将放弃已编辑内容",
                    getContext().getString(R.string.a6j),
                    getContext().getString(R.string.a6_),
                    false, true,
                    new DialogUtils.DialogButtonListener()
                    {
                        @Override
                        public void onPositiveClick(DialogInterface dialog)
                        {
                            StatEvents.reportEventWithValue(getContext(),
                                    "fx3_shortvideo_publish_back_click", String.valueOf(sourceType));
                            onDestroy();
                            SessionManager.getInstance().assignSession(sessionCopy);
                            SessionManager.getInstance().startAutoSave();
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    });
        }
        else if (session.getOrigin() == 2)
        {
            // A session opened from a draft leaves without asking; the session is cleared but the
            // draft is kept, and teardown is left to the activity's own lifecycle.
            if (SessionManager.getInstance().isFromDraft())
            {
                SessionManager.getInstance().clearSessionKeepDraft();
                StatEvents.reportEvent(getContext(),
                        "fx3_shortvideo_publish_back_click");

                ((Activity) getContext()).finish();
            }
            else
            {
                // A new session of origin 2 needs confirmation because leaving clears it while
                // keeping any draft.
                exitDialog = DialogUtils.showHighlightConfirmDialog(getContext(), null,
                        "如果退出，当前内容将会丢失",
                        "退出",
                        getContext().getString(R.string.a6_),
                        false, true,
                        new DialogUtils.DialogButtonListener()
                        {
                            @Override
                            public void onPositiveClick(DialogInterface dialog)
                            {
                                dialog.dismiss();
                                StatEvents.reportEvent(getContext(),
                                        "fx3_shortvideo_publish_back_click");
                                SessionManager.getInstance().clearSessionKeepDraft();
                                ((Activity) getContext()).finish();
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog)
                            {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    private void dismissExitDialog()
    {
        if (exitDialog != null)
        {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Opens topic selection with request 1000. The chosen topic arrives in onActivityResult, and
     * an empty choice clears the topic through removeTopic.
     */
    @Override
    public void selectTopic()
    {
        FxLogger.debug("IPublishVideoController", "selectTopic");
        Bundle args = new Bundle();
        args.putParcelable("extra_select_topic", session.getTopicInfo());
        SVFragContainerActivity.startFragContainerForResult((Activity) getContext(),
                TopicSelectFragment.class, "话题选择", args,
                1000);
        BiController.getInstance().track(TrackEvent.event13794);
    }

    @Override
    public void removeTopic()
    {
        session.setTopicInfo(null);
        publishInfoView.setTopicName((String) null);
    }

    /**
     * Publishing requires a non-empty video title. Without a login it opens login with request
     * 1002, and onActivityResult continues publishing once logged in. With no title it only
     * reports and toasts.
     */
    @Override
    public void requestPublish()
    {
        FxLogger.debug("IPublishVideoController", "publish");
        if (publishInfoView != null && !TextUtils.isEmpty(publishInfoView.getVideoTitle()))
        {
            if (UserSession.isLoggedIn())
            {
                publishInfoView.hideSoftInput();
                publishVideo();
            }
            else
            {
                publishResult = -1;
                AppNavigator.openLoginForResult(activity, 1002);
            }
        }
        else
        {
            StatEvents.reportEventWithValue(getContext(),
                    "fx3_shortvideo_publish_title_click",
                    String.valueOf(sourceType));
            ToastUtils.makeText(getContext(), getContext().getString(R.string.a7h));
        }
    }

    private void publishVideo()
    {
        // With no current user the school is empty, and an empty school is never written, so a
        // school already on the session survives.
        String school = (UserSession.getCurrentUser() == null) ? "" : UserSession
                .getCurrentUser().getSchool();
        if (!TextUtils.isEmpty(school))
        {
            session.setSchool(school);
        }
        session.setVideoTitle(publishInfoView.getVideoTitle());
        // removeCache true marks this as a real publish; the SessionConfig handler ignores
        // sessions with this flag.
        session.setRemoveCache(true);
        session.setAllowCostar(publishView.isCostarAllowed());
        // Teardown runs before the uploader takes the session, so the player stops and this
        // controller leaves EventBus before any upload event can arrive.
        onDestroy();
        VideoUploader.getInstance().addSession(session, false);

        // Returns to the main frame on tab 0 with the upload flag; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing main frame instance.
        Intent mainFrameActivityIntent = new Intent(getContext(), MainFrameActivity.class);
        mainFrameActivityIntent.putExtra("main_tabhost_index", 0);
        mainFrameActivityIntent.putExtra("upload_short_video", true);
        mainFrameActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(mainFrameActivityIntent);
        ((Activity) getContext()).overridePendingTransition(0, R.anim.a7);
        ((Activity) getContext()).finish();
    }

    @Override
    public void selectMusic()
    {
        FxLogger.debug("IPublishVideoController", "select music");
        StatEvents.reportEventWithValue(getContext(),
                "fx3_shortvideo_publish_tab_music_click",
                String.valueOf(sourceType));
        Intent intent = new Intent();
        intent.setClass(getContext(), AudioChoiceActivity.class);
        // The picker gets audio mode 1 and the recorded duration; a pick returns with request 1001
        // and goes to replaceBgm.
        intent.putExtra("audio_mode", 1);
        intent.putExtra("cur_record_duration", session.getRecordedDuration());
        ((Activity) getContext()).startActivityForResult(intent, 1001);
    }

    @Override
    public void selectLandmark(String schoolName)
    {
        // The school name and the current landmark go to the picker, whose result comes back with
        // request 1004.
        Bundle args = new Bundle();
        args.putString("extra_school", schoolName);
        args.putParcelable("extra_select_landmark", session.getLandMarkEntity());

        SVFragContainerActivity.startFragContainerForResult((Activity) getContext(),
                LandMarkListFragment.class, "地标选择", args, 1004);
        BiController.getInstance().track(TrackEvent.event13736);

    }

    /**
     * Only RESULT_OK results are acted on. Request codes are 1000 topic, 1001 music, 1002 login,
     * 1003 publish after authentication, 1004 landmark, and 100 the cover, which the publish info
     * page shows at once when open (or when it opens, from the session).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FxLogger.debug("IPublishVideoController", "onActivityResult");
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 100)
            {
                if (publishInfoView != null)
                {
                    publishInfoView.refreshCover();
                }
            }
            else if (requestCode == 1000)
            {
                // data is read with no null check, so any RESULT_OK for these codes must carry an
                // Intent.
                TopicEntity topicInfo = data.getParcelableExtra("topic");
                if (topicInfo != null)
                {
                    session.setTopicInfo(topicInfo);
                    publishInfoView.setTopicName(topicInfo.getTopic_title());
                }
                else
                {
                    removeTopic();
                }
            }
            else if (requestCode == 1001)
            {
                AudioEntity music = (AudioEntity) data.getParcelableExtra("music");
                if (music != null)
                {
                    replaceBgm(music);
                }
            }
            else if (requestCode == 1004)
            {

                LandMarkEntity entity = data.getParcelableExtra("landmark");
                // The returned landmark is stored as it is, so a result without one clears the
                // session's landmark.
                getRecordSession().setLandMarkEntity(entity);
                publishInfoView.refreshLandmark();
            }
            else if (requestCode == 1002)
            {
                // After login the title is not checked again; requestPublish checked it before
                // opening login.
                if (UserSession.isLoggedIn())
                {
                    publishVideo();
                }
            }
            else if (requestCode == 1003)
            {
                ToastUtils.makeTextWithGravity(getContext(), "认证成功，可以发布视频了！",
                        Gravity.CENTER);
                if (mainHandler != null)
                {
                    // Publishing waits 1500 ms on mainHandler, so an onPause in that window drops
                    // it through cancelPendingTasks.
                    mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            publishVideo();
                        }
                    }, 1500);
                }
            }
        }
        else if (requestCode == 1003)
        {
            if (publishResult == 0)
            {
            }
        }
    }

    private void showBgmLoading()
    {
        try
        {
            // Any earlier loading dialog is dismissed before a new one replaces the field; touches
            // outside and the back key cannot close it.
            dismissBgmDialog();
            bgmDialog = DialogUtils.createTipsDialog(getContext(),
                    getContext().getString(R.string.a6d));
            bgmDialog.setCanceledOnTouchOutside(false);
            bgmDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event)
                {
                    if (arg1 == KeyEvent.KEYCODE_BACK)
                    {
                        return true;
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showSaveLoading()
    {
        try
        {
            // saveDialog is closed by dismissSaveDialog, which the SessionConfig handler and
            // onDestroy call.
            dismissBgmDialog();
            saveDialog = DialogUtils.createTipsDialog(getContext(),
                    getContext().getString(R.string.a7y));
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event)
                {
                    if (arg1 == KeyEvent.KEYCODE_BACK)
                    {
                        return true;
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The field keeps the dismissed dialog, and a later call dismisses it again inside the same
     * try.
     */
    private void dismissBgmDialog()
    {
        try
        {
            if (bgmDialog != null)
            {
                bgmDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissSaveDialog()
    {
        try
        {
            if (saveDialog != null)
            {
                saveDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void replaceBgm(final AudioEntity entity)
    {
        FxLogger.debug("IPublishVideoController", "start to replace bgm.\n" + entity.toString());
        // An audio entry with no file path only shows a toast; the preview keeps playing the
        // current file.
        if (TextUtils.isEmpty(entity.path))
        {
            ToastUtils.makeText(getContext(), R.string.a6i);
        }
        else
        {
            // Pending posts, the lyric and progress loops and playback all stop before
            // re-encoding, so nothing reads the file being replaced.
            cancelPendingTasks();
            stopLyricSync();
            stopProgressUpdates();
            playerView.pause();
            // The new audio is muxed into a fresh temp file, and the current merge file stays
            // untouched until success.
            final String mTempFile = session.generateTempMp4File();
            FxLogger.debug("IPublishVideoController", "replace bgm args : ");
            FxLogger.debug("IPublishVideoController", "audio_source : " + entity.path);
            FxLogger.debug("IPublishVideoController",
                    "raw mp4:" + session.getMergePath());
            FxLogger.debug("IPublishVideoController", "new mp4:" + mTempFile);
            FxLogger.debug("IPublishVideoController", "start position :" + entity.start);
            showBgmLoading();
            // A negative start offset is clamped, for example -500 becomes 0.
            VideoProcessor.replaceAudio(session.getMergePath(), entity.path,
                    Math.max(entity.start, 0), mTempFile, new IProcessCallback()
                    {
                        @Override
                        public void onProgress(int progress)
                        {
                            if (DebugLog.debug)
                            {
                                DebugLog.infoTag("IPublishVideoController", String.format(
                                        "Publish view replace audio progress:%s",
                                        progress));
                            }
                        }

                        @Override
                        public void onSuccess()
                        {
                            if (DebugLog.debug)
                            {
                                DebugLog.infoTag("IPublishVideoController",
                                        String.format("Publish view replace audio onSuccess"));
                            }
                            // On success the old merge file is deleted and the session moves to
                            // the temp file before the player reloads, so later loops and
                            // completions replay the new file.
                            FileUtils2.deleteFile(session.getMergePath());
                            session.setMergePath(mTempFile);
                            session.updateAudioInfo(entity);
                            setVideoSource(mTempFile);
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Lyrics are reloaded for the new audio id; the sync restarts
                                    // at once only when lyrics show and playback is not paused.
                                    refreshLyric();
                                    if (isLyricShown() && !lyricStopped)
                                    {
                                        scheduleLyricSync(0);
                                    }
                                    publishView.showMusic(true, entity.audio_name + "-"
                                            + entity.author_name, entity.cover);

                                    dismissBgmDialog();
                                }
                            });
                        }

                        @Override
                        public void onFail()
                        {
                            if (DebugLog.debug)
                            {
                                DebugLog.infoTag("IPublishVideoController",
                                        String.format("Publish view replace audio onFail"));
                            }
                            // Failure and cancel both reload the unchanged merge file, and
                            // onPrepared restarts playback if the screen is still resumed.
                            setVideoSource(session.getMergePath());
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dismissBgmDialog();
                                    ToastUtils.showShort("替换背景音乐失败");
                                }
                            });
                        }

                        @Override
                        public void onCancel()
                        {
                            if (DebugLog.debug)
                            {
                                DebugLog.infoTag("IPublishVideoController",
                                        String.format("Publish view replace audio onCancel"));
                            }
                            setVideoSource(session.getMergePath());
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dismissBgmDialog();
                                    ToastUtils.showShort("取消替换背景音乐");
                                }
                            });
                        }
                    });
        }
    }

    private void setVideoSource(String path)
    {
        // Stopping before setting the source resets the player; playback restarts only through
        // onPrepared, and only while resumed.
        playerView.stop();
        playerView.setDataSource(path);
    }

    @Override
    public void startPreview(GLSurfaceView mSurfaceView)
    {
        FxLogger.debug("IPublishVideoController", "onSurfaceViewFind");
        // The stored DJ flag is applied silently before the first source load, so the preview
        // starts with the saved audio state.
        applyDJAudio(getRecordSession().isAddDJAudio(), false);
        setVideoSource(session.getMergePath());
        FxLogger.debug("IPublishVideoController",
                "setPlaySource:" + session.getMergePath());
        if (!prepared)
        {
            prepared = true;
        }
        playerView.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(EditPlayer mediaPlayer)
            {
                FxLogger.debug("IPublishVideoController",
                        "MVController OnCompletionListener.onCompletion");
                // Completion stops the lyric and progress timers and reloads the same file, so the
                // preview loops through onPrepared, which starts them again.
                stopLyricSync();
                stopProgressUpdates();
                if (prepared)
                {
                    prepared = false;
                }
                setVideoSource(session.getMergePath());
                return;
            }
        });

        playerView.setOnPreparedListener(new OnPreparedListener()
        {
            @Override
            public void onPrepared(EditPlayer mediaPlayer)
            {
                if (resumed)
                {
                    if (!prepared)
                    {
                        prepared = true;
                    }
                    playerView.start();
                    resumePlayback();
                    startProgressUpdates();
                    // The session's video size is filled from the player only when either
                    // dimension is still 0, so a known size is never overwritten.
                    if (session.getVideoWidth() == 0 || session.getVideoHeight() == 0)
                    {
                        session.setVideoWidth(playerView.getVideoWidth());
                        session.setVideoHeight(playerView.getVideoHeight());
                        FxLogger.debug("IPublishVideoController", "onPrepared: size = "
                                + Arrays.toString(new int[]
                                { session.getVideoWidth(), session.getVideoHeight() }));
                    }
                }
            }
        });
    }

    @Override
    public void setPublishResult(boolean success)
    {
        // 1 on success, 0 otherwise; requestPublish sets -1 before opening login.
        publishResult = success ? 1 : 0;
    }

    @Override
    public void openTextEditor()
    {
        // The text editor opens only once a player view exists, with no pause and no saved
        // position.
        if (playerView != null)
        {
            VideoTextEditActivity.start(getContext());
        }
    }

    /**
     * The position is captured before the post. The pause and page launch run in a later
     * main-thread message, and the logged cost includes that wait. openCoverEditor works the same
     * way.
     */
    @Override
    public void openEffectEditor()
    {
        if (playerView != null)
        {
            final long time = SystemClock.elapsedRealtime();
            savedPosition = getPlaybackPosition();

            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    playerView.pause();
                    EditShortVideoActivity
                            .start(getContext());
                    long cost = SystemClock.elapsedRealtime() - time;
                    FxLogger.debug("IPublishVideoController", "toEditPage: cost time = "
                            + cost);
                }
            });

        }
    }

    @Override
    public void saveToPhone()
    {
        // removeCache false marks a local save, so the SessionConfig handler below reacts to this
        // session's events and closes saveDialog.
        session.setRemoveCache(false);
        session.setVideoTitle(publishInfoView.getVideoTitle());
        session.setAllowCostar(publishView.isCostarAllowed());
        VideoUploader.getInstance().addSession(session, false);
        // The uploader reports into the upload view built by the publish info page, which must be
        // open here.
        VideoUploader.getInstance().setUploadView(
                publishInfoView.showUploadView());
        showSaveLoading();
    }

    @Override
    public void saveDraftAndExit(boolean toast)
    {
        // When the save fails nothing happens and the page stays as it is; on success it tears
        // down and returns to the main frame on tab 0.
        SessionManager.getInstance().saveDraft(toast, new DraftListenerAdapter()
        {
            @Override
            public void onDraftSaved(boolean success, VideoDraft videoDraft)
            {
                if (success)
                {
                    onDestroy();
                    Intent mainFrameActivityIntent = new Intent(getContext(),
                            MainFrameActivity.class);
                    mainFrameActivityIntent.putExtra("main_tabhost_index", 0);
                    mainFrameActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(mainFrameActivityIntent);
                    ((Activity) getContext()).finish();
                }
            }
        });

    }

    @Override
    public void setLyricShown(boolean value)
    {
        // Without music or a loaded lyric it only shows a toast, and the session's show flag stays
        // as it was.
        if (!session.hasMusic())
        {
            ToastUtils.makeTextWithGravity(getContext(), "没有选择音乐，无法切换歌词", Gravity.CENTER);
            return;
        }
        if (!hasLyric)
        {
            ToastUtils.makeTextWithGravity(getContext(), "没有找到当前音乐的歌词", Gravity.CENTER);
            return;
        }
        getRecordSession().setShowLyric(value);
        if (value)
        {
            // After the flag is stored this check passes because hasLyric is true; the sync starts
            // only when playback is not paused.
            if (isLyricShown())
            {
                showLyricViews();
                if (!lyricStopped)
                {
                    scheduleLyricSync(0);
                }
            }
        }
        else
        {
            hideLyric();
        }
    }

    public void onEventMainThread(UserEvent event)
    {
        if (event != null)
        {
            switch (event.type)
            {
                // Type 13 saves a draft with a toast; on success it runs the same exit as
                // saveDraftAndExit and then opens the student authentication web page in a later
                // main-thread message.
                case 13:
                    SessionManager.getInstance().saveDraft(true,
                            new DraftListenerAdapter()
                            {
                                @Override
                                public void onDraftSaved(boolean success,
                                        VideoDraft videoDraft)
                                {
                                    if (success)
                                    {
                                        onDestroy();
                                        Intent mainFrameActivityIntent = new Intent(
                                                getContext(), MainFrameActivity.class);
                                        mainFrameActivityIntent.putExtra(
                                                "main_tabhost_index", 0);
                                        mainFrameActivityIntent.addFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getContext().startActivity(mainFrameActivityIntent);
                                        ((Activity) getContext()).finish();
                                        mainHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                AppNavigator
                                                        .openStudentAuthWeb(getContext());
                                            }
                                        });
                                    }
                                }
                            });
                default:
                    break;
            }
        }
    }

    /**
     * Reacts only to events for this exact session object, and only when removeCache is false, as
     * saveToPhone sets it for a local save. publishVideo sets it true, so events for a published
     * session never reach this handler.
     */
    public void onEventMainThread(SessionConfig event)
    {
        if (event != null && event.getSession() != null
                && event.getSession() == this.getRecordSession()
                && !event.getSession().isRemoveCache())
        {
            if (DebugLog.debug)
            {
                DebugLog.infoTag("IPublishVideoController",
                        "title:" + event.getSession().getVideoTitle() + " setup:"
                                + event.getSetup());
            }
            dismissSaveDialog();
            // 1025 is treated as a successful local save; every other setup value counts as a
            // failure. After 500 ms the current upload is cancelled, the save path is cleared and
            // a draft is saved through saveDraftAndExit(false), which returns to the main page on
            // success.
            if (event.getSetup() == 1025)
            {
                ToastUtils.makeToast(FxApplication.appContext, "已保存到本地", 0)
                        .show();
                mainHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        VideoUploader.getInstance().cancelCurrent();
                        session.setSaveLocalPath("");
                        saveDraftAndExit(false);
                    }
                }, 500);
            }
            else
            {
                ToastUtils.makeToast(FxApplication.appContext, "保存视频失败，请重试",
                        0).show();
            }
        }
    }

    public boolean hasDJEffect()
    {
        // True only when the session, its DJ entity and that entity's DJ source all exist.
        return getRecordSession() != null && getRecordSession().getDJEntity() != null
                && getRecordSession().getDJEntity().hasDJSource();
    }

    @Override
    public boolean switchDJAudio(boolean value)
    {
        // User toggles go through with tips shown; startPreview calls applyDJAudio directly with
        // tips off.
        return applyDJAudio(value, true);
    }

    @Override
    public void openCoverEditor()
    {
        if (playerView != null)
        {
            // The elapsed-time mark and the position are taken now, and the pause and launch run
            // in the posted message.
            final long time = SystemClock.elapsedRealtime();
            savedPosition = getPlaybackPosition();

            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    playerView.pause();
                    CoverEditActivity.start(activity);
                    long cost = SystemClock.elapsedRealtime() - time;
                    FxLogger.debug("IPublishVideoController", "toEditPage: cost time = "
                            + cost);
                }
            });

        }
    }

    /**
     * Returns true when the requested DJ state is now in effect, and false otherwise. Every
     * refusal returns !value, so asking to turn DJ off always yields true. Tips appear only when
     * showtip is set; startPreview passes false to apply the stored state silently.
     */
    public boolean applyDJAudio(boolean value, boolean showtip)
    {
        if (getRecordSession() == null)
        {
            return !value;
        }
        if (!hasDJEffect())
        {
            if (value && showtip)
            {
                ToastUtils.makeTextWithGravity(getContext(), "不支持使用DJ音效", Gravity.CENTER);
            }
            getRecordSession().setAddDJAudio(false);
            return !value;
        }
        // Accompaniment mode refuses DJ but, unlike the missing-effect case, leaves the stored DJ
        // flag unchanged.
        if (getRecordSession().isOpenAccompany())
        {
            if (value && showtip)
            {
                ToastUtils.makeTextWithGravity(getContext(), "音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
            }
            return !value;
        }
        AudioDJEntity djEntity = getRecordSession().getDJEntity();
        // The entity is marked initialized the first time DJ is applied; the constructor clears
        // this mark on the live session.
        if (!djEntity.isHasInit())
        {
            int ret = 0;
            if (ret != 0)
            {
                if (value && showtip)
                {
                    ToastUtils.makeTextWithGravity(getContext(), "使用DJ音效失败", Gravity.CENTER);
                }
                getRecordSession().setAddDJAudio(false);
                return !value;
            }
            else
            {
                djEntity.setHasInit(true);
            }
        }
        boolean oldAlpha = getRecordSession().isAddDJAudio();
        // A tip appears only on a real change, for example turning on DJ that is already on shows
        // nothing.
        if (oldAlpha != value)
        {
            if (showtip)
            {
                ToastUtils.makeTextWithGravity(getContext(),
                        value ? "DJ音效已应用于整段音乐" : "已取消整段音乐的DJ音效", Gravity.CENTER);
            }
        }

        getRecordSession().setAddDJAudio(value);
        getPlaybackPosition();

        return true;

    }

    @Override
    public boolean isActive()
    {
        // Any context that is not an Activity counts as active; an Activity counts until it starts
        // finishing.
        if (getContext() != null && getContext() instanceof Activity)
        {
            Activity act = (Activity) getContext();
            return !act.isFinishing();
        }
        return true;
    }

    private int getPlayerDuration()
    {
        int duration = 0;
        try
        {
            // A player exception gives 0, which progressTask turns into a progress of 0.
            duration = playerView.getDuration();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public void bindLyric(LyricView lyricView)
    {
        // The view must be bound before refreshLyric, because loadLyric attaches it to a newly
        // created loader and sets lyric data on it with no null check.
        this.lyricView = lyricView;
        refreshLyric();
    }

    private void scheduleLyricSync(long delayMillis)
    {
        // Removing first keeps a single pending copy; a delay of 0 posts straight away instead of
        // delaying.
        progressHandler.removeCallbacks(lyricSyncTask);
        if (delayMillis != 0)
        {
            progressHandler.postDelayed(lyricSyncTask, delayMillis);
        }
        else
        {
            progressHandler.post(lyricSyncTask);
        }
    }

    private void updateLyricPosition(long position)
    {
        updateLyricProgress(false, position);
    }

    private void updateLyricProgress(boolean jump, long position)
    {
        FxLogger.debug("IPublishVideoController", "updateLyricProgress: isStoped : "
                + lyricStopped + "canShowLyric: " + isLyricShown());
        // Nothing is pushed while paused, while lyrics are hidden, or before a loader exists.
        if (lyricStopped || !isLyricShown() || lyricLoader == null)
        {
            return;
        }
        // A jump resets the loader's row before the time is set; resumePlayback jumps, while the
        // periodic sync only moves forward.
        if (jump)
        {
            lyricLoader.resetRow();
        }
        lyricLoader.setPlayTime(position);
        lyricLoader.refresh();
    }

    public void refreshLyric()
    {
        RecordSession session = getRecordSession();
        // With no music, every lyric resource is released and the progress loop stops as well, not
        // only the lyric loop.
        if (session == null || !session.hasMusic())
        {
            hasLyric = false;
            if (lyricLoader != null)
            {
                lyricLoader.release();
            }
            lyricLoader = null;
            stopLyricSync();
            stopProgressUpdates();
            hideLyric();
        }
        else
        {
            // The lyric is looked up by the audio id; when found, visibility follows the session's
            // show flag.
            hasLyric = loadLyric(session.getAudioId());
            if (hasLyric)
            {
                if (isLyricShown())
                {
                    showLyricViews();
                }
                else
                {
                    hideLyric();
                }
            }
            else
            {
                // A failed load gets the same cleanup as the no-music case.
                hasLyric = false;
                if (lyricLoader != null)
                {
                    lyricLoader.release();
                }
                lyricLoader = null;
                stopLyricSync();
                stopProgressUpdates();
                hideLyric();
            }
        }

    }

    private void hideLyric()
    {
        if (lyricView != null)
        {
            lyricView.setVisibility(View.GONE);
        }
    }

    private void showLyricViews()
    {
        if (lyricView != null)
        {
            lyricView.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressUpdates()
    {
        // The task posts at once and then reposts itself every 100 ms while the flag stays set.
        progressEnabled = true;
        progressHandler.post(progressTask);
    }

    private void stopProgressUpdates()
    {
        progressEnabled = false;
        progressHandler.removeCallbacks(progressTask);
    }

    private void stopLyricSync()
    {
        // The flag also blocks an already running lyricSyncTask, which checks it before doing any
        // work.
        lyricStopped = true;
        progressHandler.removeCallbacks(lyricSyncTask);
    }

    private void resumePlayback()
    {
        // lyricStopped clears even when lyrics are hidden, so a later setLyricShown(true) can
        // start the loop.
        lyricStopped = false;
        if (isLyricShown())
        {
            showLyricViews();
            long playPosition = getPlaybackPosition();
            long duration = getPlayerDuration();
            FxLogger.debug("IPublishVideoController", "playPosition " + playPosition);
            FxLogger.debug("IPublishVideoController", "duration " + duration);
            // Right after start the player may not report playing yet, so the position reads 0 and
            // the lyric jumps to the start offset, for example 15000 ms.
            updateLyricProgress(true, session.getStartMls() + playPosition);
            scheduleLyricSync(200);
        }
    }

    private int getPlaybackPosition()
    {
        // A paused or stopped player reports position 0, not the spot where it paused.
        if (!playerView.isPlaying())
        {
            return 0;
        }
        return playerView.getCurrentPosition();
    }

    private boolean loadLyric(String hashKey)
    {
        boolean result = false;
        // An empty audio id returns false without creating a loader.
        if (!TextUtils.isEmpty(hashKey))
        {
            if (lyricLoader == null)
            {
                lyricLoader = LyricManager.newInstance();
                lyricLoader.addLyricView(lyricView);
            }
            String lyricPath = session.getLyricPath();
            // A missing lyric file or a parse exception returns false but keeps the loader;
            // refreshLyric then releases it.
            if (FileUtils2.isFileExists(lyricPath))
            {
                LyricInfo lyricInfo = null;
                try
                {
                    lyricInfo = lyricLoader.loadLyric(lyricPath);
                }
                catch (Exception e)
                {
                    FxLogger.debug("IPublishVideoController", Log.getStackTraceString(e));
                }

                if (lyricInfo != null && lyricInfo.lyricData != null)
                {
                    lyricLoader.setLyricData(lyricInfo.lyricData);
                    lyricView.setLyricData(lyricInfo.lyricData);
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isLyricShown()
    {
        // Both the session's show flag and a successfully loaded lyric are needed.
        return getRecordSession().isShowLyric() && hasLyric;
    }

    @Override
    public boolean isPublishInfoPageShown()
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.aim);
        // The page counts as shown only when a fragment sits in R.id.aim and its user-visible hint
        // is set.
        return fragment != null && fragment.getUserVisibleHint();
    }

    @Override
    public void openPublishInfoPage()
    {
        if (playerView != null)
        {
            // Returning early keeps onPause from running twice while the page is already up.
            if (isPublishInfoPageShown())
            {
                return;
            }
            // onPause must run before the post below. It clears every pending message on the
            // shared main handler, so posting first would drop the page switch. It also resets
            // resumed, which lets onResume run again when exitPublishInfoPage closes the page.
            onPause();
            final long time = SystemClock.elapsedRealtime();
            savedPosition = getPlaybackPosition();

            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    playerView.pause();
                    showPublishFragment();
                    long cost = SystemClock.elapsedRealtime() - time;
                    FxLogger.debug("IPublishVideoController", "toPublishInfoPage: cost time = "
                            + cost);
                    // onStop runs after the fragment is added, which ends call-state listening
                    // while the publish info page covers the preview.
                    onStop();
                }
            });

        }

    }

    private void showPublishFragment()
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.aim);
        // A fragment is created only when the container is empty, so calling this again while the
        // page is up changes nothing.
        if (fragment == null)
        {
            try
            {
                String share = PublishVideoFragment.class.getName();
                fragment = (Fragment) Class.forName(share).newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            // The fragment is given this controller as its record view, and publishInfoView is set
            // only when the fragment is a TopicController.
            if (fragment instanceof TopicController)
            {
                ((TopicController) fragment).setRecordView(this);
                publishInfoView = (TopicController) fragment;
            }

            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            fragmentManager.beginTransaction()
                    .add(R.id.aim, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * This has side effects. When the publish info page is showing, it re-runs onStart and
     * onResume, removes the page on the UI thread and returns true. Otherwise it changes nothing
     * and returns false.
     */
    @Override
    public boolean exitPublishInfoPage()
    {
        if (isPublishInfoPageShown())
        {
            onStart();
            onResume();
            final long time = SystemClock.elapsedRealtime();
            savedPosition = getPlaybackPosition();
            // runOnUiThread runs at once when already on the UI thread, so the removal can finish
            // before this method returns true.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    removePublishFragment();
                    long cost = SystemClock.elapsedRealtime() - time;
                    FxLogger.debug("IPublishVideoController", "exitPublishInfoPage: cost time = "
                            + cost);
                }
            });
            return true;
        }
        return false;
    }

    private void removePublishFragment()
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.aim);
        if (fragment != null)
        {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
            // publishInfoView is cleared only when a fragment was actually removed.
            publishInfoView = null;
        }
    }

}
