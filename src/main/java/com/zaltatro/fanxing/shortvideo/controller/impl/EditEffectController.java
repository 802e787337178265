/*
 * Runs the effect-editing screen of the short-video editor. It plays the merged clip in an
 * EditPlayerView and an MV controller, lets the user hold an effect item to lay an effect over a
 * span of time, and then saves or discards the result. Pressing an item adds an EffectParam that
 * starts at the current position. While playback runs, a timer keeps moving its end time forward
 * through updateProgress, and release, the end of a seek-bar drag or playback completion closes it
 * and records a node. Saved effects are replayed by posting one delayed switch per future node on
 * the main handler, and the taskSeq counter voids stale posts after any pause, seek or reschedule.
 * The session's index, nodes and effect list are captured at construction so the exit dialog can
 * put them back.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.EffectCatalog;
import com.zaltatro.fanxing.shortvideo.controller.MediaPlayerController;
import com.zaltatro.fanxing.shortvideo.controller.MusicPanel;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.MediaChangedMsg;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.e.CountDownTimer;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 短视频编辑页的特效控制器
 */
public class EditEffectController implements RecordView {

    private EffectCatalog effectPanel;
    private RecordSession session;
    private EditPlayerView playerView;
    private Activity activity;

    /**
     * Playback engine whose current position is the clock for every effect start and end time;
     * setVolume is called with effect type values, and -1 is passed after a pause and when the
     * source is prepared.
     */
    private MediaPlayerController mvPlayer;
    private MusicPanel effectView;
    private Handler mainHandler;
    /**
     * Set true in the MV prepared callback and false on completion; seek-bar drags are only acted
     * on while it is true.
     */
    private volatile boolean prepared;
    /**
     * Generation counter raised by scheduleEffects and cancelScheduled. Each scheduled task stores
     * the value it saw and applies effects only while the two still match, so any later raise
     * silences every earlier post. It is volatile because the async task and main-handler posts
     * both read it.
     */
    private volatile long taskSeq;

    /**
     * Drives updateProgress on each tick while an effect is being recorded or played; it is
     * replaced on every setRecording and cancelled on pause and destroy.
     */
    private EffectTimer countDownTimer;
    /**
     * Clip length taken when the MV player is prepared; it becomes the end time of an effect still
     * held when playback completes.
     */
    private long durationMs;
    private PhoneStatusListener phoneListener;
    private Dialog exitDialog;
    private int sourceType = 1;
    /**
     * When true, onBackPressed stops before the exit path; stopConvert resets it to false.
     */
    private volatile boolean aborted = false;
    /**
     * Passed to the MV player's draw call; onPause stops a running conversion and moves this state
     * into wasConverting.
     */
    private volatile boolean converting = false;
    private volatile boolean playing = false;
    private volatile boolean saveRequested = false;
    /**
     * Makes the body of onResume run once per pause, because onPause is the only place that clears
     * it.
     */
    private volatile boolean resumed = false;
    /**
     * True from the start of a seek until the MV player reports seek completion; while set,
     * updateProgress leaves the selected index alone.
     */
    private volatile boolean seeking = false;
    /**
     * False while a pressed item is recording an effect. This blocks scheduled effect switches and
     * lets updateProgress stretch the current effect's end time.
     */
    private volatile boolean effectEnabled = true;
    /**
     * True between an item press and its release, the end of a drag or completion; each of those
     * closes the pending effect once and clears the flag.
     */
    private volatile boolean effectPressed = false;
    /**
     * Set when a pause interrupts a conversion, so the next onResume goes straight to the save
     * path instead of resuming playback.
     */
    private volatile boolean wasConverting = false;
    private Dialog progressDialog;
    /**
     * Chooses between showing the exit dialog and leaving at once in showLoading.
     */
    private boolean effectChanged = false;//特效是否发生了改动
    /**
     * Snapshot of the session taken by loadSession; the exit dialog's confirm button writes these
     * three values back.
     */
    private int initialIndex = 0;
    private TreeSet<RecordSession.EffectNode> initialNodes = null;
    private ArrayList<EffectParam> initialEffects = null;
    /**
     * Hands each GL surface event to the MV player; every callback checks for null because the
     * player is created in the constructor after this field initializer has run.
     */
    private GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            FxLogger.debug("IEditEffectController", "onSurfaceCreated() called with: gl = [" + gl + "], config = [" + config + "]");
            if (mvPlayer != null) {
                mvPlayer.onDrawFrame(gl, converting);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            FxLogger.debug("IEditEffectController", "onSurfaceChanged() called with: gl = [" + gl + "], width = [" + width + "], height = [" + height + "]");
            if (mvPlayer != null) {
                mvPlayer.setViewport(0, 0, width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            FxLogger.debug("IEditEffectController", "onDrawFrame() called with: gl = [" + gl + "]");
            if (mvPlayer != null) {
                mvPlayer.reset();
            }
        }
    };

    /**
     * Captures the session snapshot before anything else touches it, then builds the effect
     * resources and the MV player and registers itself as the panel listener. The effect type
     * starts at -1, and the MV player gets that value first and then the configured default.
     */
    public EditEffectController(Activity activity, RecordSession session, MusicPanel mEditEffectView) {
        this.session = session;
        //设置此变量保证特效初始化
        if (session != null && session.getDJEntity() != null)
            session.getDJEntity().setHasInit(false);
        loadSession(session);
        this.activity = activity;
        mainHandler = new Handler(Looper.getMainLooper());
        effectType = -1;
        effectPanel = new EffectResources(activity);
        this.effectView = mEditEffectView;
        this.mvPlayer = new MvPlayerController(activity);
        mvPlayer.setVolume(effectType);
        mvPlayer.setVolume((int) AppConfig.defaultVolume);
        // This controller receives the panel callbacks; onEventMainThread attaches it again after
        // a media change.
        effectView.setListener(this);
        phoneListener = new PhoneStatusListener(this);

    }

    /**
     * Copies the current index and makes new TreeSet and ArrayList containers from the nodes and
     * effect list. Edits made later to the session's collections then do not reach the snapshot,
     * but the element objects themselves are shared. A null session leaves the snapshot as 0 and
     * null.
     */
    private void loadSession(RecordSession session) {
        if (session != null) {
            this.initialIndex = session.getIndex();
            this.initialNodes = new TreeSet(session.getNodes());
            this.initialEffects = new ArrayList(session.getEffectList());
        }
    }

    @Override
    public void onCreate() {
        // Registration lets EventBus deliver MediaChangedMsg to onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        FxLogger.debug("IEditEffectController", "onCreate");
    }

    @Override
    public void onResume() {
        FxLogger.debug("IEditEffectController", "onResume " + this);
        if (effectView != null) {
            effectView.onResume();
        }
        if (!resumed) {
            resumed = true;
            // Marks the session source as 3 on each resume before any early return.
            session.setSrc(3);
            //保存中
            if (converting) return;
            // A conversion cut off by the last pause is not restarted; resetView reports a save
            // click and finishes through finishConvert, which closes the activity.
            if (wasConverting) {
                wasConverting = false;
                resetView();
                return;
            }
            if (saveRequested) {
                saveRequested = false;
                finishConvert();
            } else {
                // Playback restarts only if this controller had paused it, so an already started
                // view is not started twice.
                if (playerView != null && !playing) {
                    playing = true;
                    playerView.start();
                }
                // When the MV player is still playing, it is given the merged path again.
                if (mvPlayer != null && mvPlayer.isPlaying()) {
                    mvPlayer.setDataSource(session.getMergePath());
                }
                //自动保存启动
                SessionManager.getInstance().startAutoSave();
            }
        }

    }

    /**
     * Registers for call-state changes while started; onStop calls the LISTEN_NONE variant so the
     * listener does not outlive visibility.
     */
    private void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    private void unregisterPhoneListener() {
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    /**
     * Runs on the main thread through EventBus; it makes sure the effect panel still points at
     * this controller after the media changes.
     */
    public void onEventMainThread(MediaChangedMsg msg) {
        FxLogger.debug("IEditEffectController", "MediaChangedMsg");
        effectView.setListener(this);
    }


    @Override
    public void onPause() {
        FxLogger.debug("IEditEffectController", "onPause");
        // Clearing this lets the next onResume run its body again.
        resumed = false;
        if (effectView != null) {
            effectView.onPause();
        }
        //自动保存停止
        SessionManager.getInstance().stopAutoSave();
        //保存中
        if (converting) {
            // stopConvert clears converting, so the wasConverting flag is what keeps the
            // interruption known until resume.
            stopConvert();
            wasConverting = true;
        }
        if (playerView != null && playing) {
            playing = false;
            playerView.pause();
        }
        // Pauses the MV player, cancels pending effect switches and the timer, and resets the
        // effect type to -1.
        hideMusicPanel();
    }

    @Override
    public void onRestart() {
        FxLogger.debug("IEditEffectController", "onRestart");
    }

    @Override
    public void onStart() {
        FxLogger.debug("IEditEffectController", "onStart");
        if (effectView != null) {
            effectView.onStart();
        }
        registerPhoneListener();
    }


    @Override
    public void onStop() {
        FxLogger.debug("IEditEffectController", "onStop");
        if (effectView != null) {
            effectView.onStop();
        }
        unregisterPhoneListener();
    }

    @Override
    public void onDestroy() {
        FxLogger.debug("IEditEffectController", "onDestroy");
        EventBus.getDefault().unregister(this);
        if (mvPlayer != null) {
            // The stop call is posted to the player view rather than made at once; it is only
            // queued when a player view was bound.
            mvPlayer.updateFrame();
            if (playerView != null)
                playerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mvPlayer.stop();
                    }
                });
        }
        if (effectView != null) {
            effectView.release();
        }
        if (playerView != null && playing) {
            playing = false;
            playerView.pause();
        }
        // Cancelled and cleared so no tick can call updateProgress after teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dismissExitDialog();
    }


    @Override
    public void onBackPressed() {
        if (effectView != null) {
            effectView.onBackPressed();
        }
        // When aborted is set, the panel still receives the back event but the screen does not
        // leave.
        if (aborted) return;
        showLoading();
    }

    /**
     * Leaves without asking when nothing was changed; otherwise the confirm dialog decides whether
     * the snapshot is restored first.
     */
    @Override
    public void showLoading() {
        if (effectChanged) showExitDialog();
        else
            exitActivity();
    }

    /**
     * Runs the teardown in onDestroy directly before finishing the activity.
     */
    public void exitActivity() {
        onDestroy();
        getActivity().finish();
    }

    public boolean isPrepared() {
        return prepared;
    }


    @Override
    public Activity getActivity() {
        return activity;
    }


    @Override
    public List<EffectParam> getEffectParams() {
        return session.getEffectList();
    }

    private void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    /**
     * Effect value last handed to the MV player by setRecording and hideMusicPanel. showCountdown
     * sets it to the pressed item, and hideMusicPanel and onPrepared set it back to -1.
     */
    private volatile int effectType;


    @Override
    public EffectCatalog getMusicPanel() {
        return effectPanel;
    }


    /**
     * Starts playback of both players. With playEffects true it looks up the effect in force just
     * after the current position and schedules the later switches; with false, as showCountdown
     * uses it, nothing is scheduled, so only the pressed effectType is applied. The seek bar is
     * enabled only when effects are played, and a new progress timer is started in either case.
     */
    @Override
    public void setRecording(boolean playEffects) {
        FxLogger.debug("IEditEffectController", "startPlay, current pos :" + mvPlayer.getCurrentPosition());
        if (seekBar != null) {
            seekBar.setEnabled(playEffects);
        }
        if (playEffects) {
            // The probe node sits one millisecond past the playhead: at 1999 ms the lookup uses
            // time 2000, so an effect that starts exactly at 2000 is already picked up.
            int startEffect = session.checkEffectType(new RecordSession.EffectNode(-1, (int) mvPlayer.getCurrentPosition() + 1));
            FxLogger.debug("IEditEffectController", "start play with effect :" + startEffect);
            mvPlayer.setVolume(startEffect);
        }
        effectView.setEnabled(false);
        playing = true;
        if (playerView != null) {
            playerView.start();
        }
        //重置并安排特效
        cancelScheduled();
        // The earlier cancelScheduled has raised taskSeq, so every post from a previous schedule
        // is already void before the new one is made.
        if (playEffects) scheduleEffects();
        else
            cancelScheduled();
        mvPlayer.start();
        // Applies effectType after start; when it is called from showCountdown this is the pressed
        // item's id.
        mvPlayer.setVolume(effectType);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Created with 20,000,000 as the total and 50 as the interval, so it runs far longer than
        // any clip and calls updateProgress about every 50 ms until cancelled.
        countDownTimer = new EffectTimer(20000000L, 50L);
        countDownTimer.start();
        effectView.setVisible(true);
    }

    /**
     * Raises taskSeq, then in an async task applies the effect in force at the current position
     * and posts one main-handler runnable for each node that has not started yet. Each runnable
     * checks effectEnabled, that its sequence still matches and that the player is playing before
     * it switches. Exceptions are printed and swallowed so one bad node does not stop the others.
     */
    private void scheduleEffects() {
        taskSeq++;
        TaskRunner.runAsyncIfAlive(this, new Task<Void>() {
            // Captured when the task is created, just after the increment, so this task's posts
            // can tell whether any later schedule or cancel has happened.
            private long seq = taskSeq;

            @Override
            public Void call() {
                return execute();
            }

            public Void execute() {
                try {
                    long mCurrentMls = mvPlayer.getCurrentPosition();
                    FxLogger.debug("IEditEffectController", "current mls is :" + mCurrentMls);
                    //起始特效值
                    final int startEffect = session.checkEffectType(new RecordSession.EffectNode(-1, (int) mCurrentMls + 1));
                    FxLogger.debug("IEditEffectController", "start effect is ->" + startEffect);
                    if (effectEnabled && seq == taskSeq)
                        mvPlayer.setVolume(startEffect);
                    for (final RecordSession.EffectNode node : session.getNodes()) {
                        final int effectType = session.checkEffectType(node);
                        // Only future nodes are posted, with delay start minus position. At
                        // position 1000 a node starting at 3500 fires after 2500 ms, and a node at
                        // 800 is skipped because the start lookup has already covered it.
                        if (node.getStartTime() >= mCurrentMls) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FxLogger.debug("IEditEffectController", "taskId->" + seq + " flag->" + taskSeq + " .intent to setEffect to " + effectType + " at : " + node.getStartTime() + " now PlayPosition is :" + mvPlayer.getCurrentPosition());
                                        // Uses the same state-3 check as isPlaying, so a switch
                                        // that comes due while paused is dropped instead of
                                        // applied late.
                                        if (effectEnabled && seq == taskSeq && mvPlayer.getState() == 3) {
                                            mvPlayer.setVolume(effectType);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, node.getStartTime() - mCurrentMls);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new TaskCallback<Void>() {
            @Override
            public void onResult(Void result) {
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    /**
     * Raising taskSeq voids posts that are already running or queued.
     * removeCallbacksAndMessages(null) then empties the whole main handler queue, which removes
     * every pending post from this controller, not only effect switches.
     */
    private void cancelScheduled() {
        taskSeq++;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacks(null);
    }


    /**
     * Pauses and cancels scheduling and the timer before the type is reset to -1, so no queued
     * switch can apply an effect after the reset. It also hides the effect view and enables the
     * seek bar again.
     */
    @Override
    public void hideMusicPanel() {
        FxLogger.debug("IEditEffectController", "pausePlay");
        if (mvPlayer != null) {
            mvPlayer.pause();
        }
        cancelScheduled();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        setEffectType(-1);
        if (mvPlayer != null) {
            mvPlayer.setVolume(effectType);
        }
        if (seekBar != null)
            seekToMs(seekBar.getProgress(), true);
        if (effectView != null) {
            effectView.setVisible(false);
        }
        if (seekBar != null) {
            seekBar.setEnabled(true);
        }

    }


    /**
     * Deletes the session's current effect and moves the playhead to the end of the effect that is
     * then current, or to 0 when none remain. Removing the last of two effects that end at 4000
     * and 7000 therefore seeks to 4000.
     */
    @Override
    public void refreshView() {
        FxLogger.debug("IEditEffectController", "removeEffect");
        //埋点
        StatEvents.reportEventWithValue(getActivity(), "fx3_shortvideo_edit_effect_delete_click", String.valueOf(sourceType));
        EffectParam effectParam = session.getCurrentEffect();
        if (effectParam != null) {
            FxLogger.debug("IEditEffectController", "current end time : " + effectParam.getmEndTime());
            effectChanged = true;
            session.removeEffect(effectParam);

            EffectParam effectParamFinal = session.getCurrentEffect();
            if (effectParamFinal != null) {
                FxLogger.debug("IEditEffectController", "after remove end time : " + effectParamFinal.getmEndTime());
                seekToProgress(effectParamFinal.getmEndTime());
            } else {
                FxLogger.debug("IEditEffectController", "after remove effect is empty. seek to 0");
                seekToProgress(0);
            }
        }

        effectView.hide();
    }

    /**
     * Marks seeking so updateProgress stops moving the selection until the MV seek completes, then
     * seeks and updates the panel to the target time.
     */
    private void seekToProgress(int progress) {
        seeking = true;
        mvPlayer.seekTo(progress);
        effectView.setSelectedIndex(progress);
        effectView.hide();
        seekToMs(progress, true);
    }

    /**
     * Binds the preview view to the merged path and restarts it on completion by loading the path
     * again. It then applies the stored DJ audio choice and wires every MV player callback that
     * drives preparation, completion, seeking and first-frame handling.
     */
    @Override
    public void bindPlayer(final EditPlayerView playerView) {
        FxLogger.debug("IEditEffectController", "onSurfaceViewFind");
        this.playerView = playerView;
        playerView.setVisibility(View.VISIBLE);

        playerView.setDataSource(session.getMergePath());
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                playerView.start();
            }
        });
        playerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer editPlayer) {
                playerView.setDataSource(session.getMergePath());
            }
        });

        // Runs before the MV source is set; its return value is ignored here, and the outcome is
        // kept through the session's add-DJ-audio flag.
        applyDJAudio(getRecordSession().isAddDJAudio());

        mvPlayer.setDataSource(session.getMergePath());
        FxLogger.debug("IEditEffectController", "setPlaySource:" + session.getMergePath());
        if (this.playerView != null) {
            if (!playing) {
                playing = true;
            }
        }
        // Once prepared, the duration is stored and passed to the panel, prepared is set so seek
        // drags are honoured, the effect is reset to -1 and the progress display is refreshed
        // once.
        mvPlayer.setPreparedListener(new MVController.OnPreparedListener() {
                    @Override
                    public void onPrepared(MVController pc, int what, int extra) {
                        FxLogger.debug("IEditEffectController", "onPrepared");
                        if (effectView != null) {
                            durationMs = mvPlayer.getDuration();
                            effectView.seekTo(durationMs);
                        }
                        prepared = true;
                        EditEffectController.this.playerView.setVisibility(View.VISIBLE);
                        if (!playing) {
                            playing = true;
                        }
                        setEffectType(-1);
                        mvPlayer.setVolume(effectType);
                        seekToMs(-1, true);
                        updateProgress();
                    }
                }
        );
        mvPlayer.setCompletionListener(new MVController.OnCompletionListener() {
                                           @Override
                                           public void onCompletion(MVController mp) {
                                               FxLogger.debug("IEditEffectController", "OnCompletionListener onCompletion");
                                               // Cleared so that seek bar drags are ignored
                                               // until the reloaded source is prepared again.
                                               prepared = false;
                                               // A press still held at the end of the clip is
                                               // closed here with the full duration as its end
                                               // time, in the same way a normal release closes it.
                                               if (effectPressed) {
                                                   effectPressed = false;
                                                   effectEnabled = true;
                                                   if (seekBar != null)
                                                       seekBar.setEnabled(true);
                                                   int mCurrentMls = (int) durationMs;
                                                   EffectParam effectParam = session.getCurrentEffect();
                                                   if (effectParam != null) {
                                                       effectChanged = true;
                                                       effectParam.setmEndTime(mCurrentMls);
                                                       session.addEffectNode(effectParam);
                                                   }
                                                   effectView.hide();
                                               }
                                               if (playing) {
                                                   playing = false;
                                               }
                                               FxLogger.debug("IEditEffectController", "setPlaySource :" + session.getMergePath());
                                               // Reloading the source prepares the player again,
                                               // and its prepared callback sets prepared back to
                                               // true.
                                               mvPlayer.setDataSource(session.getMergePath());
                                           }
                                       }
        );

        // After a seek, any pending effect switches are cleared and the selection is moved to the
        // new position. Effects are rescheduled from that position only when no press is recording
        // and the player is playing.
        mvPlayer.setSeekListener(new MVController.OnSeekCompletionListener() {
                                     @Override
                                     public void OnSeekCompletion(MVController mp) {
                                         // Ends the seeking state set by seekToProgress or
                                         // onStartTrackingTouch, so updateProgress moves the selected
                                         // index again.
                                         seeking = false;
                                         FxLogger.debug("IEditEffectController", "seek completed .current position :" + mp.getPlayPositionMs());
                                         if (seekBar != null)
                                             seekBar.setEnabled(true);
                                         //重设效果
                                         cancelScheduled();
                                         if (effectView != null) {
                                             effectView.setSelectedIndex((int) mvPlayer.getCurrentPosition());
                                         }
                                         //当前特效
                                         if (effectEnabled && isPlaying()) {
                                             scheduleEffects();
                                         }
                                         seekToMs((int) mvPlayer.getCurrentPosition(), true);
                                     }
                                 }
        );


        // Pauses as soon as the first frame is shown, so the screen opens on a still frame and the
        // effect type reset to -1.
        mvPlayer.setFirstFrameListener(new MVController.OnFirstFrameRenderListener() {
            @Override
            public void onRendered(MVController mp) {
                hideMusicPanel();
            }
        });


    }

    @Deprecated
    private void seekToMs(int mCurrentMls, boolean shown) {
        effectView.setEnabled(false);
    }


    /**
     * Closes any progress dialog and prepares the player again. It clears aborted, converting and
     * saveRequested so the next resume does not take the save path.
     */
    private void stopConvert() {
        if (mvPlayer == null) return;
        FxLogger.debug("IEditEffectController", "stop convert");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        mvPlayer.prepare();
        aborted = false;
        converting = false;
        saveRequested = false;

    }


    /**
     * Reports the save click and then runs the same finishing path that a resumed save uses.
     */
    @Override
    public void resetView() {
        FxLogger.debug("IEditEffectController", "save");
        //埋点
        StatEvents.reportEventWithValue(getActivity(), "fx3_shortvideo_edit_effect_save_click", String.valueOf(sourceType));
        finishConvert();
    }

    /**
     * Releases the MV player and posts its stop call to the player view, pauses the preview,
     * restarts autosave and reports that the publish page was shown. When the session has effects,
     * it also reports their labels before finishing the activity.
     */
    private void finishConvert() {
        FxLogger.debug("IEditEffectController", "convert completed.");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mvPlayer != null) {
            mvPlayer.release();
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    mvPlayer.stop();
                }
            });
        }

        if (playing) {
            playing = false;
            playerView.pause();
        }
        //自动保存启动
        SessionManager.getInstance().startAutoSave();
        //统计 (发布页面)
        StatEvents.reportEventWithValue(getActivity(), "fx3_shortvideo_edit_publish_show", String.valueOf(sourceType));
        if (isFinished()) {
            // Maps effect type codes 0 to 5 to the labels reported to analytics; a type missing
            // from the map adds the text null, because SparseArray.get returns null for absent
            // keys.
            SparseArray<String> xiaoguoArr = new SparseArray<>(6);
            xiaoguoArr.put(1, "镜像");
            xiaoguoArr.put(5, "干扰");
            xiaoguoArr.put(3, "酷动");
            xiaoguoArr.put(0, "black");
            xiaoguoArr.put(4, "幻觉");
            xiaoguoArr.put(2, "出窍");
            String s = "";
            // Labels are joined with a trailing comma, so effects of types 1 and 5 give the label
            // for 1, a comma, the label for 5 and a final comma.
            for (EffectParam param : getEffectParams()) {
                s += xiaoguoArr.get(param.getmEffectType()) + ",";
            }
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.EDIT_EFFECT_PUBLISH).setSvar1Value(s));
        }
        getActivity().finish();
    }


    /**
     * Optional until bindSeekBar or a first drag sets it; every use checks for null.
     */
    private SeekBar seekBar;


    @Override
    public void bindSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }


    /**
     * The MV player state 3 is the only value treated as playing, and the same check guards
     * scheduled switches and end-time updates.
     */
    @Override
    public boolean isPlaying() {
        return mvPlayer.getState() == 3;
    }


    /**
     * Begins recording an effect. It locks the seek bar, turns off scheduled switches, adds an
     * EffectParam whose start and end are both the current position, and starts playback with only
     * this effect applied. The end time then grows through updateProgress until a release closes
     * it.
     */
    @Override
    public void showCountdown(int effectId) {
        FxLogger.debug("IEditEffectController", "onEffectItemPressed :" + effectId);
        //埋点
        StatEvents.reportEventWithValue(getActivity(), "fx3_shortvideo_edit_effect_add_click", String.valueOf(sourceType));
        effectPressed = true;
        if (seekBar != null) seekBar.setEnabled(false);
        effectType = effectId;
        effectEnabled = false;
        int mCurrentMls = (int) mvPlayer.getCurrentPosition();
        EffectParam item = new EffectParam(effectId, mCurrentMls, mCurrentMls);
        session.addEffect(item);
        setRecording(false);
    }


    /**
     * Closes a pending press. Pausing first through hideMusicPanel fixes the position, which then
     * becomes the effect's end time before the node is added to the session; without a pending
     * press nothing happens.
     */
    @Override
    public void pausePlayback() {
        FxLogger.debug("IEditEffectController", "onEffectItemReleased");
        if (effectPressed) {
            effectPressed = false;
            effectEnabled = true;
            if (seekBar != null) seekBar.setEnabled(true);
            hideMusicPanel();
            int mCurrentMls = (int) mvPlayer.getCurrentPosition();
            EffectParam effectParam = session.getCurrentEffect();
            if (effectParam != null) {
                effectChanged = true;
                effectParam.setmEndTime(mCurrentMls);
                session.addEffectNode(effectParam);

            }
        }
    }


    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    /**
     * Reports whether an effect press is currently open.
     */
    @Override
    public boolean isEditable() {
        return effectPressed;
    }


    /**
     * True only when a session exists and holds at least one effect; finishConvert uses it to
     * decide whether the effect labels are reported.
     */
    @Override
    public boolean isFinished() {
        return getRecordSession() != null && getRecordSession().hasEffect();
    }


    /**
     * Timer used only for its ticks, which refresh progress; it does nothing when it finishes.
     */
    private class EffectTimer extends CountDownTimer {

        public EffectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateProgress();
        }

        @Override
        public void onFinish() {

        }

    }

    private boolean hasDJSource() {
        return getRecordSession() != null && getRecordSession().getDJEntity() != null && getRecordSession().getDJEntity().hasDJSource();
    }

    /**
     * Turns DJ audio on or off for the session. It returns true when the requested state was
     * applied, and otherwise !isOpen, so a failed request to turn it on gives false while a
     * request to turn it off gives true. Without a DJ entity or source, or when applyMusic fails,
     * the session flag is forced to false; with accompaniment open it returns without changing
     * anything.
     */
    private boolean applyDJAudio(boolean isOpen) {
        if (getRecordSession() == null) {
            return !isOpen;
        }
        //本来就没有原唱-必定不开原唱，若要开则返回
        if (getRecordSession().getDJEntity() == null) {
            getRecordSession().setAddDJAudio(false);
            return !isOpen;
        }
        if (!hasDJSource()) {
            getRecordSession().setAddDJAudio(false);
            return !isOpen;
        }
        if (getRecordSession().isOpenAccompany()) {
            return !isOpen;
        }

        AudioDJEntity djEntity = getRecordSession().getDJEntity();

        // applyMusic runs only once per entity; a non-zero result counts as failure and leaves the
        // flag unset so a later call tries again.
        if (!djEntity.isHasInit()) {
            int ret = mvPlayer.applyMusic(djEntity.getMusicMsg(), djEntity.getMaterailMessage1(), djEntity.getMaterailMessage2());
            if (ret != 0) {
                getRecordSession().setAddDJAudio(false);
                return !isOpen;
            }
            djEntity.setHasInit(true);
        }
        // Looping follows the requested state, and the session flag records it for the next bind.
        mvPlayer.setLooping(isOpen);
        getRecordSession().setAddDJAudio(isOpen);
        return true;
    }

    /**
     * 退出时的dialog
     */
    public void showExitDialog() {
        // Confirming puts back the index, effects and nodes captured at construction and then
        // leaves; cancelling only closes the dialog.
        exitDialog = DialogUtils.showHighlightConfirmDialog(activity, null, "当前特效将被清除，是否继续返回", "返回", activity.getString(R.string.a6_), false, true, new DialogUtils.DialogButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                if (session != null) {
                    //恢复为进来时的数据
                    session.setIndex(initialIndex);
                    session.setEffectList(initialEffects);
                    session.setNodes(initialNodes);
                }
                exitActivity();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the reference so a later call does not dismiss the same dialog twice.
     */
    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Called on each timer tick and once on prepare. It moves the panel selection to the playhead
     * unless a seek is in progress. While the player is playing and a press is recording, it sets
     * the current effect's end to the playhead, so an effect pressed at 1200 reads 1250 one tick
     * later.
     */
    private void updateProgress() {
        if (mvPlayer != null) {
            int mCurrentMls = (int) mvPlayer.getCurrentPosition();

            //拖动进度时不更新选中位置
            if (!seeking)
                effectView.setSelectedIndex(mCurrentMls);
            //更新最新的数值
            if (mvPlayer.getState() == 3 && !effectEnabled) {
                mCurrentMls = (int) mvPlayer.getCurrentPosition();
                EffectParam effectParam = session.getCurrentEffect();
                if (effectParam != null) {
                    effectParam.setmEndTime(mCurrentMls);
                }
            }
            effectView.hide();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    /**
     * A drag counts only after preparation; it also picks up the seek bar if none was bound, and
     * it holds the selection still until the seek completes.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (isPrepared()) {
            if (this.seekBar == null) this.seekBar = seekBar;
            seeking = true;
        }
    }


    /**
     * Ends any open press before seeking, using the position where playback stopped. Unlike a
     * normal release, this path does not set effectChanged. The seek to the bar's value only
     * happens once the player is prepared.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (effectPressed) {
            effectPressed = false;
            effectEnabled = true;
            if (this.seekBar != null) this.seekBar.setEnabled(true);
            hideMusicPanel();
            int mCurrentMls = (int) mvPlayer.getCurrentPosition();
            EffectParam effectParam = session.getCurrentEffect();
            if (effectParam != null) {
                effectParam.setmEndTime(mCurrentMls);
                session.addEffectNode(effectParam);
            }
        }
        if (isPrepared()) {
            FxLogger.debug("IEditEffectController", "seek to " + seekBar.getProgress());
            seeking = true;
            mvPlayer.seekTo(seekBar.getProgress());
            seekToMs(seekBar.getProgress(), true);
        }
    }

    /**
     * False once the activity is gone or finishing.
     */
    @Override
    public boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

}
