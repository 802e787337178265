/*
 * Drives the short-video recording screen. It owns an SvRecordManager bound to a GLSurfaceView,
 * opens and tunes the camera through the manager's camera and effect wrappers, and records each
 * take as a series of file segments kept in a RecordSession. A start goes through startRecord,
 * which sets STARTING, and then the manager's onPrepareRecord callback, which sets RECORDING and
 * starts a 30 ms ticker; each tick runs updateRecordProgress, which moves the current segment's
 * end and, once canRecord turns false, stops and calls pause to merge or copy the segments and
 * open the publish screen. Feature modules registered through setCallback live in a map keyed by
 * their state and receive lifecycle, mode and message events. The flags stopping, published and
 * recordCompleted are shared by the ticker, the manager callbacks and UI calls; bindSurface must
 * run before recording, camera or filter calls, and onCreate must run before the other lifecycle
 * methods because it restores the time limit.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.record.SvBeautyParam;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.shortvideo.upload.FileMd5Helper;
import com.zaltatro.fanxing.shortvideo.async.Task;
import com.zaltatro.fanxing.shortvideo.async.TaskCallback;
import com.zaltatro.fanxing.shortvideo.async.TaskRunner;
import com.zaltatro.fanxing.shortvideo.controller.Controller;
import com.zaltatro.fanxing.shortvideo.controller.ProgressController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.RecordControllerCallbacks;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.media.FilePaths;
import com.zaltatro.fanxing.shortvideo.controller.util.SenseResourceLoader;
import com.zaltatro.fanxing.shortvideo.controller.util.VideoProcessor;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.RecordCallback;
import com.zaltatro.fanxing.shortvideo.e.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.utils.OrientationUtils;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.dormemex.util.JsonUtil;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.PrefsUtil;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordControllerImpl implements RecordController {

    /**
     * Supplies filter paths by index for setFilter; the constructor creates it as a
     * BeautyFilterProvider.
     */
    private ProgressController filterController;
    /**
     * onResume replaces this with the session obtained from SessionManager, so the session passed
     * to the constructor is used only until then.
     */
    private RecordSession session;
    private RecordCameraWrapper cameraWrapper;
    private SvRecordManager recordManager;
    private RecordEffectWrapper effectWrapper;
    private Activity activity;
    /**
     * Ticker that drives updateRecordProgress during a take; onPrepareRecord recreates it, and
     * stopRecord and onDestroy cancel it and clear it.
     */
    private LimitCountDownTimer countDownTimer;
    private boolean lyricShown;
    private Dialog loadingDialog;
    /**
     * Each lifecycle method sets its own value here: 0 onCreate, 1 onStart, 2 onRestart, 3
     * onResume, 4 onPause, 5 onStop, 6 onDestroy.
     */
    private int lifecycleState;
    /**
     * Active min/max pair. When it is null, getMinLimit and getMaxLimit fall back to the
     * SvRecordTimeLimit defaults.
     */
    private SvRecordTimeLimit timeLimit;
    private List<SvRecordTimeLimit> timeLimits;
    /**
     * Index into getLimits; restoreState and setCurrentLimit keep it in step with the session's
     * stored index.
     */
    private int timeLimitIndex;
    /**
     * Key of the active module in subFunctions; switchMode sets it and getCallback reads it.
     */
    private int currentMode;
    /**
     * The completion callback sets this and removeLastSegment clears it; while it is set,
     * canRecord is false and isCapturing is true. It is volatile, like stopping and published,
     * because manager callbacks, the ticker and UI calls all touch these flags.
     */
    private volatile boolean recordCompleted = false;
    private GLSurfaceView surfaceView;
    private Dialog stopConfirmDialog;
    private TouchZoomHelper gestureHandler;
    /**
     * Last offset that actually changed the zoom; openCamera applies it again to the newly opened
     * camera.
     */
    private float lastZoom;
    private Handler mainHandler;
    /**
     * Holds one of the STATE_ constants below, or 0 before the first take.
     */
    private int recordState;
    private Dialog exitDialog;
    /**
     * True from the start of a stop-and-merge until the merge succeeds or fails; while it is true,
     * updateRecordProgress does nothing and no second stop-and-merge can start.
     */
    private volatile boolean stopping = false;
    /**
     * True once the publish screen has been opened.
     */
    private volatile boolean published = false;
    private boolean previewActive = true;
    /**
     * Turns true on the first drawn frame; switchCamera does nothing until then.
     */
    private boolean frameDrawn = false;
    /**
     * restoreState sets this to true only when the config does not allow the camera and the
     * session already has recorded time.
     */
    private boolean limitRestored = true;
    /**
     * Length reported by the manager's getPlayDurationMs when a take is prepared.
     */
    private long playDuration = 0;
    /**
     * Camera to reopen. It starts at 1 and is re-read from the wrapper after each open or switch,
     * so openCamera asks for camera 1 only when camera 1 is the one in use.
     */
    private int cameraId = 1;
    /**
     * Speed index from 0 to 4. generatorSegmentFile always receives it; the manager receives it as
     * its play speed except on one device model.
     */
    private int playSpeed = 0;
    /**
     * Forwards pinch offsets from TouchZoomHelper to applyZoom.
     */
    private TouchZoomHelper.ZoomListener zoomListener = new TouchZoomHelper.ZoomListener() {
        @Override
        public void onZoom(float offset) {
            applyZoom(offset);
        }
    };

    /**
     * Applies a relative zoom step to the open camera. It does nothing when there is no wrapper,
     * no open camera, no parameters or no zoom support.
     */
    private void applyZoom(float offset) {
        if (cameraWrapper == null) {
            return;
        }
        android.hardware.Camera mCameraInstance = cameraWrapper.getCamera();
        if (mCameraInstance == null) {
            return;
        }
        Camera.Parameters parameters = mCameraInstance.getParameters();
        if (parameters == null || !parameters.isZoomSupported()) {
            return;
        }
        int maxZoomValue = parameters.getMaxZoom();
        int current = parameters.getZoom();
        // The offset is a fraction of the maximum zoom. With max 60, current 10 and offset 0.25
        // the result is 10 + 15 = 25; offset -0.5 gives 10 - 30, which is clamped to 0. The int
        // cast truncates toward zero, so a very small offset can leave the zoom unchanged.
        int zoom = Math.max(0, Math.min(maxZoomValue, current + (int) (maxZoomValue * offset)));
        // An unchanged zoom skips setParameters and leaves lastZoom as it was.
        if (zoom == current) {
            return;
        }
        lastZoom = offset;
        parameters.setZoom(zoom);
        mCameraInstance.setParameters(parameters);
        if (DebugLog.debug) {
            DebugLog.infoTag("IVideoRecorderController", "zoom:" + zoom);
        }
    }

    private MVController.OnSurfaceChangedListener surfaceChangedListener = new MVController.OnSurfaceChangedListener() {
        @Override
        public void onSurfaceCreated() {

        }

        @Override
        public void onSurfaceChanged() {
            // The camera is opened on the main thread each time the render surface changes, but
            // only after bindSurface has set cameraWrapper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraWrapper != null) {
                        openCamera();
                    }
                }
            });
        }

        @Override
        public void onDrawFrame() {
            // Marks that rendering is live, which is the condition switchCamera waits for.
            frameDrawn = true;
        }
    };

    /**
     * Runs when the manager reports completion. It flags the take as complete, lets
     * updateRecordProgress close the segment and start the merge, stops the manager's recording,
     * and reopens the camera on the main thread.
     */
    private MVController.OnCompletionListener completionListener = new MVController.OnCompletionListener() {
        @Override
        public void onCompletion(MVController mvController) {
            Log.d("zzp", "onCompletion");
            // Set before updateRecordProgress so that canRecord returns false and the
            // stop-and-merge path runs for this completion.
            recordCompleted = true;
            updateRecordProgress();
            if (recordManager != null) {
                recordManager.stopRecord();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
        }
    };
    /**
     * Wall-clock time at which pause started the copy or merge; it is used only to log how long
     * that took.
     */
    long mergeStartTime;

    private MVController.OnStartRecordListener startRecordListener = new MVController.OnStartRecordListener() {
        @Override
        public void onStartRecord(MVController mvController) {
            Log.d("zzp", "onStartRecord");
        }

        // Recording is actually under way at this point. The state becomes RECORDING, speed and
        // play length are read, a fresh ticker replaces any old one, and every module that is a
        // RecordCallback is told the take started.
        @Override
        public void onPrepareRecord(MVController mvController) {
            recordState = STATE_RECORDING;
            // On one device model running API level 22, the manager's play speed is left
            // untouched.
            if (!isProblemDevice()) {
                recordManager.setPlaySpeed(getSpeed());
            }
            playDuration = recordManager.getPlayDurationMs();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The ticker spans 20,000,000 ms (about 5.5 hours) with 30 ms ticks, so during a take
            // it keeps calling updateRecordProgress until it is cancelled.
            countDownTimer = new LimitCountDownTimer(20 * 1000 * 1000, 30);
            countDownTimer.start();
            for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
                RecordControllerCallbacks iSubFunc = funcEntry.getValue();
                if (iSubFunc instanceof RecordCallback) {
                    RecordCallback callback = (RecordCallback) iSubFunc;
                    callback.onStartRecording();
                }
            }
        }
    };

    /**
     * Dismisses a dialog if one is given; any exception thrown by dismiss is printed and
     * swallowed.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs the manager's info events.
     */
    private MVController.OnInfoListener infoListener = new MVController.OnInfoListener() {
        @Override
        public void onInfo(MVController mvController, int i, int i1, String s) {
            Log.d("zzp", "onInfo i:" + i + " i1:" + i1);
        }
    };
    private MVController.OnPreparedListener preparedListener = new MVController.OnPreparedListener() {
        @Override
        public void onPrepared(MVController mvController, int width, int height) {

        }
    };

    /**
     * The handler is bound to the main looper, so camera opening, toasts and delayed stop retries
     * posted from callbacks run on the UI thread. No recorder exists until bindSurface is called.
     */
    public RecordControllerImpl(Activity fragmentActivity, RecordSession session) {
        this.activity = fragmentActivity;
        this.session = session;
        mainHandler = new Handler(Looper.getMainLooper());
        filterController = new BeautyFilterProvider();
        gestureHandler = new TouchZoomHelper(activity, AndroidUtils.getScreenWidth(activity));
        gestureHandler.setZoomListener(zoomListener);
    }

    /**
     * Called on every ticker tick and on completion. It moves the current segment's end to the
     * recorder's position and asks canRecord whether the take may go on. When it may not, it stops
     * and merges once; otherwise it calls onStart on every module.
     */
    private void updateRecordProgress() {
        // Once a stop or publish is under way, the ticker is cancelled and nothing else runs.
        if (stopping || published) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        RecordFileSegment mCurrentSeg = session.getCurrentSegment();
        boolean hasAccompany = session.hasMusic();
        // The end is moved only when the manager reports play status 3 or record status 2.
        if (mCurrentSeg != null &&
                ((recordManager.getPlayStatus() == 3
                        || recordManager.getRecordStatus() == 2)
                        && !stopping)) {
            FxLogger.error("IVideoRecorderController", "getRecordPositionMs > " + recordManager.getRecordPositionMs());
            // The offset is measured from the music start: position 12000 with start 10000 gives
            // 2000. Without music the segment's own start is added, so a segment that starts at
            // 5000 ends at 7000.
            long offset = recordManager.getRecordPositionMs() - session.getStartMls();
            if (!hasAccompany) {
                offset += mCurrentSeg.startms;
            }
            mCurrentSeg.endms = offset;
        }
        boolean canRecord = canRecord();
        FxLogger.error("IVideoRecorderController", "can record > " + canRecord);
        // Both flags are checked again, so the stop-and-merge below runs at most once per take.
        if (!canRecord && !stopping && !published) {
            FxLogger.error("IVideoRecorderController", "stop record. total duration > " + getMaxLimit());
            // The segment is closed with stopRecord() before pause() merges the files, so the merge
            // sees the final segment list.
            stopping = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // stop record
            stopRecord();
            pause();
        }
        if (stopping || published) {
            return;
        }
        for (Map.Entry<Integer, RecordControllerCallbacks> entry : subFunctions.entrySet()) {
            entry.getValue().onStart();
        }
    }

    /**
     * Modules keyed by RecordControllerCallbacks.getState() and filled by setCallback; a later
     * module with the same key replaces the earlier one. HashMap iteration order is unspecified,
     * so modules are notified in no fixed order.
     */
    private HashMap<Integer, RecordControllerCallbacks> subFunctions = new HashMap<Integer, RecordControllerCallbacks>();

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Creates the record manager for the given surface and wires its listeners. It must run before
     * any start, stop, camera, filter or beauty call, because those calls use recordManager or the
     * wrappers taken from it here.
     */
    @Override
    public void bindSurface(GLSurfaceView view) {
        this.surfaceView = view;
        this.recordManager = new SvRecordManager();
        recordManager.init(activity, view);
        recordManager.setSurfaceChangedListener(surfaceChangedListener);
        recordManager.setOnCompletionListener(completionListener);
        recordManager.setOnPreparedListener(preparedListener);
        recordManager.setOnErrorListener(new MVController.OnErrorListener() {
            @Override
            public void onError(MVController mvController, final int errorCode, int e1) {
                // Error codes outside this list are ignored.
                if (errorCode == 6
                        || errorCode == 17
                        || errorCode == 16
                        || errorCode == 15
                        || errorCode == 9
                        || errorCode == 12
                        || errorCode == 20
                        || errorCode == 21) {
                    // these two errors fall back to software encoding and start recording again
                    if (errorCode == 20) {
                        VideoProcessor.setHardwareEnabled(false);
                        stopRecord();
                        startRecord();
                    } else {
                        if (errorCode == 21) {
                            VideoProcessor.setHardwareEnabled(false);
                            stopRecord();
                            startRecord();
                        } else {
                            // The other listed codes act only while a take is in progress: a toast
                            // is shown, code 9 also cancels the ticker at once, and the stop
                            // itself is posted to the main thread.
                            if (isRecording()) {
                                ToastUtils.showShort("录制异常");
                                if (errorCode == 9) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRecord();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        recordManager.setOnFirstFrameRenderListener(new MVController.OnFirstFrameRenderListener() {
            @Override
            public void onRendered(MVController mvController) {
                Log.d("zzp", "onRendered");
            }
        });
        recordManager.setOnStartRecordListener(startRecordListener);
        recordManager.setOnInfoListener(infoListener);
        // The wrappers come from the manager, so camera and effect calls work only after this
        // point.
        cameraWrapper = recordManager.getRecordCameraWrapper();
        effectWrapper = recordManager.getRecordEffectWrapper();
        initSenseModel();
    }

    /**
     * Initialises the tracker from the license and model files. If either file is missing,
     * SenseResourceLoader prepares them first, and initialisation then runs in its completion
     * runnable with the same paths.
     */
    private void initSenseModel() {
        final String licensePath = FilePaths.senseLicensePath;
        final String modelPath = FilePaths.senseModelPath;
        if (FileUtils2.isFileExist(licensePath) && FileUtils2.isFileExist(modelPath)) {
            effectWrapper.initSenseTimeTraker(licensePath, false, modelPath);
            if (DebugLog.debug) {
                DebugLog.infoTag("IVideoRecorderController", "setupSenseModel success...");
            }
        } else {
            SenseResourceLoader.setupSenseModel("IVideoRecorderController", new Runnable() {
                @Override
                public void run() {
                    effectWrapper.initSenseTimeTraker(licensePath, false, modelPath);
                }
            });
        }
    }

    /**
     * Opens the camera at 1280x720, applies the last zoom again, reads back the actual camera id,
     * starts the preview, restores the filter stored under RECORD_BEAUTY_INDEX (default 0), and
     * tells module 1 the camera is open. Module 1 must be registered.
     */
    private void openCamera() {
        if (cameraWrapper == null) {
            return;
        }
        // Camera 1 is requested by id only when the device has two or more cameras and camera 1
        // was the one in use; otherwise the wrapper's default open is used.
        if (Camera.getNumberOfCameras() >= 2 && cameraId == 1) {
            cameraWrapper.open(1280, 720, 1);
        } else {
            cameraWrapper.open(1280, 720);
        }
        applyZoom(lastZoom);
        cameraId = cameraWrapper.getCurrentCameraId();
        cameraWrapper.startPreview();
        setFilter(PrefsStore.getInt("RECORD_BEAUTY_INDEX", 0));
        getModule(1).onCameraOpened();
    }

    /**
     * Ignored until the first frame has been drawn. The id is re-read so a later reopen picks the
     * same camera.
     */
    @Override
    public void switchCamera() {
        if (cameraWrapper != null && frameDrawn) {
            cameraWrapper.switchCamera();
            cameraId = cameraWrapper.getCurrentCameraId();
        }
    }

    /**
     * Ends the current take. Calls are ignored while stopping, once stopped, and after publishing.
     * The segment's end is fixed and the segment is discarded if it is unusable or too short; the
     * screen then returns to mode 0 and RecordCallback modules are told the take stopped.
     */
    @Override
    public void stopRecord() {
        if (recordState == STATE_STOPPING || recordState == STATE_STOPPED || published) {
            return;
        }
        // A stop that arrives during STARTING is retried every 100 ms, so it waits until
        // onPrepareRecord has moved the state on.
        if (recordState == STATE_STARTING) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            }, 100);
            return;
        }
        FxLogger.debug("IVideoRecorderController", "stopRecord");
        recordState = STATE_STOPPING;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (recordManager != null) {
            RecordFileSegment mCurrentSeg = session.getCurrentSegment();
            if (mCurrentSeg != null) {
                // Uses the same offset rule as updateRecordProgress: position 12000, music start
                // 10000 and segment start 5000 without music give an end of 7000.
                long offset = recordManager.getRecordPositionMs() - session.getStartMls();
                if (!session.hasMusic()) {
                    offset += mCurrentSeg.startms;
                }
                mCurrentSeg.endms = offset;
                //无效的或者不满足录制时长的则删除当前分段
                if (mCurrentSeg.isFileSizeInvalid() || mCurrentSeg.isDamaged()
                        || (mCurrentSeg.getDuration() <= 300 && session.getRecordedDuration() < getMaxLimit())) {
                    FxLogger.debug("IVideoRecorderController", "stopRecord  RecordPosition= " + recordManager.getRecordPositionMs());
                    if (!mCurrentSeg.isDamaged()) {
                    }
                    // A short segment is dropped only while the total is still below the maximum.
                    // For example, a 250 ms segment is removed at 8000 of 15000 ms but kept once
                    // the total has reached 15000. setRecording(true) removes the last segment
                    // without asking.
                    setRecording(true);
                }
            }
            // The start listener is detached before stopping, so a late onPrepareRecord cannot set
            // STATE_RECORDING or restart the timer. startRecord attaches it again.
            removeRecorderListener();
            recordManager.stopRecord(true);
            FxLogger.debug("IVideoRecorderController", "mMvController.stopRecord");
        }
        // Returning to mode 0 destroys every other module and creates module 0 again.
        switchMode(0);
        recordState = STATE_STOPPED;
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            RecordControllerCallbacks iSubFunc = funcEntry.getValue();
            if (iSubFunc instanceof RecordCallback) {
                RecordCallback callback = (RecordCallback) iSubFunc;
                callback.onStopRecording();
            }
        }
    }

    /**
     * RECORDING is set in onPrepareRecord, STARTING in startRecord, and STOPPING and STOPPED in
     * stopRecord. The state is 0 before any recording.
     */
    private static final int STATE_RECORDING = 1;
    private static final int STATE_STARTING = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_STOPPED = 4;


    /**
     * Starts a new segment that continues from the end of the last one. It is ignored while
     * STARTING or RECORDING; the state becomes RECORDING only when the manager calls
     * onPrepareRecord.
     */
    @Override
    public void startRecord() {
        if (recordState == STATE_RECORDING || recordState == STATE_STARTING) {
            return;
        }
        recordState = STATE_STARTING;

        // With no segment yet, the new segment starts at 0.
        long mLastEndMls = 0;
        RecordFileSegment mCurrentSeg = session.getCurrentSegment();
        if (mCurrentSeg != null) {
            mLastEndMls = mCurrentSeg.endms;
        }
        VideoRecordParam playParam = new VideoRecordParam();

        // 基本参数
        playParam.r_record_audio = true;
        // 5000 * 10000 is 50,000,000 bits per second. With gopSize 1 every frame is a key frame,
        // at 540x960 and 30 fps.
        playParam.v_bit_rate = 5000 * 10000;
        playParam.v_fps = 30;//帧率
        playParam.gopSize = 1;
        playParam.videoWidth = 540;
        playParam.videoHeight = 960;
        // Follows VideoProcessor's flag, which the error handler switches off for codes 20 and 21.
        playParam.useHardwareEncoder = VideoProcessor.isHardwareEnabled();
        //添加背景音乐路径或原音文件路径
        playParam.accompany = "";

        // With a chosen audio track, the microphone is off and the track is played. If the
        // accompaniment is switched on and available, the accompaniment is played instead and the
        // microphone stays on.
        if (!TextUtils.isEmpty(session.getAudioPath())) {
            playParam.r_record_audio = false;
            if (session.isOpenAccompany() && session.hasAccompany()) {
                playParam.accompany = session.getAccompanyPath();
                playParam.r_record_audio = true;
            } else {
                playParam.accompany = session.getAudioPath();
            }
            // Playback resumes where the previous segment ended: music start 10000 plus last end
            // 4000 starts at 14000.
            playParam.startMs = session.getStartMls() + mLastEndMls;
        }

        // The session creates the segment file from the resume point, the accompaniment switch and
        // the speed index.
        String path = session.generatorSegmentFile(mLastEndMls, session.isOpenAccompany(), getSpeed());
        if (DebugLog.debug) {
            DebugLog.infoTag("IVideoRecorderController", String.format("start record path:%s", path));
        }
        playParam.destPath = path;
        playParam.delayTime = 0;
        // The listener is attached again here because stopRecord detached it. Without it
        // onPrepareRecord would not run and the state would stay STARTING.
        addRecorderListener();
        recordManager.setHeadsetMode(1);
        recordManager.startRecordVideo(playParam);
    }

    private void addRecorderListener() {
        if (recordManager != null) {
            FxLogger.debug("ISubFunc", "--------------addRecorderListener");
            recordManager.setOnStartRecordListener(startRecordListener);
        }
    }

    private void removeRecorderListener() {
        if (recordManager != null) {
            FxLogger.debug("ISubFunc", "--------------removeRecorderListener");
            recordManager.setOnStartRecordListener(null);
        }
    }


    @Override
    public void switchMode(int mCurrentMode) {
        this.currentMode = mCurrentMode;
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            if (funcEntry.getKey() != mCurrentMode) {
                funcEntry.getValue().onDestroy();
                FxLogger.debug("IVideoRecorderController",
                        "inactivate " + String.valueOf(funcEntry.getValue()));
            }
        }

        FxLogger.debug("IVideoRecorderController",
                "activate " + String.valueOf(subFunctions.get(mCurrentMode)));
        subFunctions.get(mCurrentMode).onCreate();
    }

    @Override
    public void setSpeed(int speed) {
        // Values outside 0 to 4 throw only when debug logging is on; otherwise they are stored as
        // given.
        if (speed != 0 && speed != 1 && speed != 2 &&
                speed != 3 && speed != 4) {
            if (DebugLog.debug) {
                throw new IllegalArgumentException("Illegal speed value.");
            }
        }
        playSpeed = speed;
    }

    @Override
    public int getSpeed() {
        return playSpeed;
    }

    @Override
    public ProgressController getFilterPanel() {
        return filterController;
    }

    /**
     * Selects the index in the filter panel and applies its file. An empty path passes 0 as the
     * second argument; any other path passes 1.
     */
    @Override
    public void setFilter(int index) {
        filterController.setSelectedIndex(index);
        String filePath = filterController.getFilterPath(index);
        effectWrapper.filterSetOnlyOne(filePath, TextUtils.isEmpty(filePath) ? 0 : 1);
    }

    /**
     * STARTING counts as recording, so back handling and error handling treat a take that is still
     * starting as in progress.
     */
    @Override
    public boolean isRecording() {
        return recordState == STATE_RECORDING || recordState == STATE_STARTING;
    }

    @Override
    public SvRecordManager getRecordManager() {
        return recordManager;
    }

    /**
     * Decides whether the take may go on. After completion the answer is false. In multi-show mode
     * every part must be prepared and the total must be under the multi-show limit. Otherwise the
     * total must be under getMaxLimit: 14900 of 15000 ms is allowed, 15000 is not.
     */
    @Override
    public boolean canRecord() {
        if (recordCompleted) {
            return false;
        } else {
            if (session.isMultiShowMode()) {
                return session.isMultiShowAllPrepared() && session.getRecordedDuration() < session.getMultiShowRecordLimit();
            } else {
                RecordFileSegment segment = session.getCurrentSegment();
                long mEnd = 0;
                if (segment != null) {
                    mEnd = segment.endms;
                }
                if (TextUtils.isEmpty(session.getAudioPath())) {
                    if (getSession().getRecordedDuration() >= getMaxLimit()) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    // getStartTime returns 0 in this class, so this branch uses the plain duration
                    // check. A positive value would also stop the take once the segment end
                    // reached that time minus the music start.
                    long eofMs = getStartTime();
                    if (eofMs <= 0) {
                        if (getSession().getRecordedDuration() >= getMaxLimit()) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        eofMs = eofMs - session.getStartMls();
                        if (getSession().getRecordedDuration() >= getMaxLimit() || mEnd >= eofMs) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Evaluates as (recorded > 0 and recorded >= max) or completed. With max 15000, a total of
     * 15000 gives true, and a total of 0 gives false unless completion was reported.
     */
    @Override
    public boolean isCapturing() {
        long recordTime = getSession().getRecordedDuration();
        return recordTime > 0 && recordTime >= getMaxLimit() || recordCompleted;
    }

    /**
     * When the active module reports a non-zero state and is active, the screen returns to mode 0
     * and the method returns true. A module must be registered under currentMode.
     */
    @Override
    public boolean isMuted() {
        if (getCallback().getState() != 0 && getCallback().isActive()) {
            switchMode(0);
            return true;
        }
        return false;
    }

    /**
     * Removes the last segment from the session list, deletes its file on TaskRunner, then clears
     * recordCompleted, reports the remaining duration to RecordCallback modules, and calls onStart
     * on all modules. With no segments nothing happens.
     */
    private void removeLastSegment() {
        final List<RecordFileSegment> segmentList = getSession().getFileSegments();
        if (segmentList != null && !segmentList.isEmpty()) {
            // The segment leaves the list at once; only the file removal runs on TaskRunner.
            final RecordFileSegment segment = segmentList.remove(segmentList.size() - 1);
            FxLogger.debug("IVideoRecorderController", "remove last segment ->" + segment);
            TaskRunner.runAsync(new Task() {
                @Override
                public Object call() {
                    return removeSegmentFile();
                }

                public Boolean removeSegmentFile() {
                    session.remove(segment.path);
                    return true;
                }
            }, new TaskCallback<Boolean>() {
                @Override
                public void onResult(Boolean aVoid) {
                    long duration = session.getRecordedDuration();
                    // Clearing the completion flag lets canRecord allow recording again after a
                    // completed take has been trimmed.
                    recordCompleted = false;
                    for (Map.Entry<Integer, RecordControllerCallbacks> entry : subFunctions.entrySet()) {
                        RecordControllerCallbacks iSubFunc = entry.getValue();
                        if (iSubFunc instanceof RecordCallback) {
                            ((RecordCallback) iSubFunc).onDeleteRecordPcs(duration);
                        }
                    }
                    for (Map.Entry<Integer, RecordControllerCallbacks> entry : subFunctions.entrySet()) {
                        entry.getValue().onStart();
                    }
                }

                @Override
                public void onEmpty() {
                }
            });
        }
    }

    /**
     * Matches one device model on API level 22 exactly, by model string and SDK level.
     */
    private boolean isProblemDevice() {
        return "vivo X7Plus".equals(Build.MODEL) && Build.VERSION.SDK_INT == 22;
    }

    /**
     * With force, the last segment is removed at once. Otherwise a confirm dialog is shown and
     * only its positive button removes the segment. Any earlier dialog is dismissed first, so
     * stopConfirmDialog holds at most one dialog.
     */
    @Override
    public void setRecording(boolean force) {
        if (force) {
            removeLastSegment();
        } else {
            if (stopConfirmDialog != null) {
                dismissDialog(stopConfirmDialog);
                stopConfirmDialog = null;
            }
            stopConfirmDialog = DialogUtils.showHighlightConfirmDialog(getContext(), "",
                    getContext().getString(R.string.a7t), getContext().getString(R.string.a7s),
                    getContext().getString(R.string.a6a), false, true,
                    new DialogUtils.DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            removeLastSegment();
                            if (stopConfirmDialog != null) {
                                dismissDialog(stopConfirmDialog);
                                stopConfirmDialog = null;
                            }
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            if (stopConfirmDialog != null) {
                                dismissDialog(stopConfirmDialog);
                                stopConfirmDialog = null;
                            }
                        }
                    });
        }
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    /**
     * Finishes the take. It sets stopping, builds the loading dialog, deletes any earlier merged
     * file and builds a new one from the segments. It then publishes on success or shows an error
     * on failure; stopping stays true until one of those runs.
     */
    @Override
    public void pause() {
        if (published) {
            return;
        }
        stopping = true;
        if (recordManager != null) {
            dismissDialog(loadingDialog);
            showLoadingDialog(getContext());
            if (!TextUtils.isEmpty(session.getMergePath())) {
                session.remove(session.getMergePath());
            }
            mergeStartTime = System.currentTimeMillis();
            // A single segment is copied to a newly generated merge path. Otherwise VideoProcessor
            // merges the session's merge input into getMergePath.
            if (session.getFileSegments().size() == 1) {
                TaskRunner.runAsync(new Task() {
                    @Override
                    public Object call() {
                        return copySegmentFile();
                    }

                    public Boolean copySegmentFile() {
                        return FileMd5Helper.copyFile(session.getFileSegments().get(0).path, session.generateMergePath());
                    }
                }, new TaskCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        FxLogger.debug("IVideoRecorderController", "merge Time consumed:" + (System.currentTimeMillis() - mergeStartTime));
                        if (result) {
                            onMergeSucceeded();
                        } else {
                            onMergeFailed();
                        }
                    }

                    // An empty task result counts as a failure.
                    @Override
                    public void onEmpty() {
                        onMergeFailed();
                    }
                });
            } else {
                VideoProcessor.mergeVideos(getSession().getMergeInputPath(),
                        getSession().getMergePath(), new IProcessCallback() {
                            @Override
                            public void onProgress(int i) {
                                FxLogger.debug("IVideoRecorderController", "merge onProgress i:" + i);
                            }

                            @Override
                            public void onSuccess() {
                                onMergeSucceeded();
                            }

                            @Override
                            public void onFail() {
                                onMergeFailed();
                            }

                            // A cancelled merge is handled the same way as a failure.
                            @Override
                            public void onCancel() {
                                onMergeFailed();
                            }
                        });
            }
        }
    }

    private void onMergeSucceeded() {
        publishVideo();
    }

    /**
     * Dismisses every dialog, releases the recorder, restarts session auto-save, and opens the
     * publish screen with the session's PK and rank entities.
     */
    private void publishVideo() {
        if (loadingDialog != null) {
            FxLogger.debug("IVideoRecorderController", "hide loading dialog");
            dismissDialog(loadingDialog);
        }
        if (stopConfirmDialog != null) {
            dismissDialog(stopConfirmDialog);
            stopConfirmDialog = null;
        }
        if (exitDialog != null) {
            FxLogger.debug("IVideoRecorderController", "hide exit dialog");
            dismissDialog(exitDialog);
        }
        if (recordManager != null) {
            recordManager.releaseRecordVideo();
        }
        SessionManager.getInstance().startAutoSave();
        StatEvents.reportEvent(getContext(), "fx3_shortvideo_record_tab_save_success");
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_pk_info", session.getPKEntity());
        bundle.putParcelable("extra_bg_rank_info", session.getBGRankEntity());
        PublishShortVideoActivity.start(getContext(), bundle);

        // The merge is over, so stopping is cleared here.
        stopping = false;
        // published makes stopRecord, pause and updateRecordProgress do nothing until onResume
        // clears it.
        published = true;
    }

    /**
     * Dismisses the dialogs and shows the failure toast through the main handler, so it appears on
     * the UI thread whichever thread the callback came from. Clearing stopping lets
     * updateRecordProgress and pause run again; published stays false.
     */
    private void onMergeFailed() {
        if (loadingDialog != null) {
            FxLogger.debug("IVideoRecorderController", "hide loading dialog");
            dismissDialog(loadingDialog);
        }
        if (stopConfirmDialog != null) {
            dismissDialog(stopConfirmDialog);
            stopConfirmDialog = null;
        }
        if (exitDialog != null) {
            FxLogger.debug("IVideoRecorderController", "hide exit dialog");
            dismissDialog(exitDialog);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(getContext(), R.string.a6t);
            }
        });
        stopping = false;
    }

    @Override
    public RecordFileSegment getRecordFileSegment() {
        return null;
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    /**
     * Always 0, so canRecord skips its music-end check.
     */
    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isFlashOn() {
        return false;
    }

    /**
     * Opens the audio picker with audio_mode 1. The result comes back through onActivityResult
     * under request code 1001. The context must be an Activity.
     */
    @Override
    public void selectMusic() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AudioChoiceActivity.class);
        intent.putExtra("audio_mode", 1);
        ((Activity) getContext()).startActivityForResult(intent, 1001);
    }

    /**
     * Turns a tap into focus and metering areas. Without focus-area support or without a point, it
     * only runs autoFocus. If reading the parameters throws, nothing happens.
     */
    @Override
    public void onFocus(PointF pointF) {
        if (recordManager == null || cameraWrapper == null) {
            return;
        }
        Camera.Parameters parameters;
        try {
            parameters = cameraWrapper.getCamera().getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Focus and metering areas exist from API level 14; on older levels the tap is ignored.
        if (Build.VERSION.SDK_INT >= 14) {
            if (parameters.getMaxNumFocusAreas() <= 0 || pointF == null) {
                autoFocus();
                return;
            }
            cameraWrapper.getCamera().cancelAutoFocus();
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            List<Camera.Area> areasMetrix = new ArrayList<Camera.Area>();
            Camera.Size previewSize = parameters.getPreviewSize();
            // The offsets are the surface size minus the display size. They are computed once, and
            // half of each is added to the tap: a 2040-high surface on a 1920-high screen gives an
            // offset of 120, so a tap at y 900 becomes 960.
            if (focusOffsetY == -1 || focusOffsetX == -1) {
                focusOffsetX = surfaceView.getWidth() - AndroidUtils.getDisplayWidth(getContext());
                focusOffsetY = surfaceView.getHeight() - AndroidUtils.getRealScreenHeight(getContext());
            }
            int x = (int) (pointF.x + focusOffsetX / 2.0f);
            int y = (int) (pointF.y + focusOffsetY / 2.0f);
            // The metering square is 1.5 times the focus square (450 against 300) and has weight
            // 800 against the focus area's 1000.
            Rect focusRect = getFocusRect(x, y, 1, previewSize);
            Rect metrixRect = getFocusRect(x, y, 1.5f, previewSize);
            FxLogger.debug("IVideoRecorderController", "自动对焦 focusRect=" + focusRect.toString());
            FxLogger.debug("IVideoRecorderController", "自动对焦 metrixRect=" + metrixRect.toString());
            areas.add(new Camera.Area(focusRect, 1000));
            areasMetrix.add(new Camera.Area(metrixRect, 800));
            parameters.setMeteringAreas(areasMetrix);
            // Focus mode is set to auto so the autoFocus call below runs with the new areas.
            parameters.setFocusMode(parameters.FOCUS_MODE_AUTO);
            parameters.setFocusAreas(areas);

            // A rejected setParameters is only logged; autoFocus still runs with the camera's
            // previous settings.
            try {
                cameraWrapper.getCamera().setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                FxLogger.debug("IVideoRecorderController", "自动对焦失败");
            }
            autoFocus();
        }
    }

    /**
     * Maps a surface point into the camera's -1000..1000 area space and turns it a quarter turn:
     * camera x comes from screen y, and camera y from the negated screen x. On a 1080x1920
     * surface, a tap at (540, 480) gives tempX 0 and tempY -500, so the centre is (-500, 0) and a
     * 300 square becomes (-650, -150, -350, 150).
     */
    private Rect getFocusRect(float x, float y, float coefficient, Camera.Size previewSize) {
        final float focusAreaSize = 300f;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int tempX = (int) (x / surfaceView.getWidth() * 2000 - 1000);
        int tempY = (int) (y / surfaceView.getHeight() * 2000 - 1000);
        int centerX = tempY;
        int centerY = -tempX;
        // Clamping keeps the whole square in range. Left and top lie between -1000 and 1000 minus
        // the size, which is -1000..700 for size 300.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Returns true when the autoFocus request was made without throwing. Whether focusing
     * succeeded is only logged in the callback.
     */
    private boolean autoFocus() {
        boolean isAutoFocusSuccess = false;
        if (recordManager != null && cameraWrapper != null) {
            try {
                cameraWrapper.getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean isFocusSuccess, Camera camera) {
                        FxLogger.debug("IVideoRecorderController", "自动对焦" + (isFocusSuccess ? "成功" : "失败"));
                    }
                });
                isAutoFocusSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAutoFocusSuccess;
    }

    @Override
    public boolean setMirror(boolean isOpen) {
        return false;
    }

    @Override
    public boolean isLyricShown() {
        return lyricShown;
    }

    /**
     * Acts only when the session has music with an accompaniment track. Switching also turns DJ
     * audio off if it was on and broadcasts message 18. The return value says whether the switch
     * was applied.
     */
    @Override
    public boolean setAccompanyOpen(boolean isOpen) {
        if (session != null && session.hasMusic() && session.hasAccompany()) {
            boolean isAddDJAudio = session.isAddDJAudio();
            session.setOpenAccompany(isOpen);
            if (isAddDJAudio) {
                session.setAddDJAudio(false);
                sendMessage(18);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a message with both arguments set to 0 to every module.
     */
    public void sendMessage(int what) {
        this.sendMessage(what, 0, 0);
    }

    public void sendMessage(int what, int arg1, int agr2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = agr2;
        dispatchMessage(msg);
    }

    /**
     * Every module receives the same Message directly through handleMessage; it is not posted to a
     * Handler.
     */
    public void dispatchMessage(Message msg) {
        if (subFunctions == null || msg == null) {
            return;
        }
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            if (funcEntry != null) {
                funcEntry.getValue().handleMessage(msg);
            }
        }
    }

    /**
     * Stores the flag, tells the modules with message 19 when shown or 20 when hidden, and saves
     * the flag for restoreState.
     */
    @Override
    public void setLyricShown(boolean isShow) {
        lyricShown = isShow;
        sendMessage(lyricShown ? 19 : 20);
        PrefsUtil.put(getContext(), "current_sv_record_lyric_show_status", lyricShown);
    }

    @Override
    public void showLyricSwitch() {
        sendMessage(21);
    }

    /**
     * Opens the local video list with optional PK, rank, landmark, topic and source extras.
     * Without storage permission nothing happens. If the publish config is not loaded yet, it is
     * loaded first and the list opens in its callback.
     */
    @Override
    public void openLocalVideos() {
        final Activity mContext = activity;
        if (PermissionUtils.checkStoragePermission(mContext)) {
            final Bundle bundle = new Bundle();
            if (session.getPKEntity() != null) {
                bundle.putParcelable("ext_pk_data", session.getPKEntity());
            }
            if (session.getBGRankEntity() != null) {
                bundle.putParcelable("ext_bg_rank_data", session.getBGRankEntity());
            }
            if (session.getLandMarkEntity() != null) {
                bundle.putParcelable("ext_landmark_data", session.getLandMarkEntity());
            }
            if (session.getTopicInfo() != null) {
                bundle.putParcelable("ext_topic_data", session.getTopicInfo());
            }
            if (!TextUtils.isEmpty(session.getSource())) {
                bundle.putString("ext_source", session.getSource());
            }
            if (ShortVideoConfig.getInstance().hasConfig()) {
                AppNavigator.openLocalVideoList(mContext, bundle);
            } else {
                ShortVideoConfig.getInstance().loadPublishConfig(mContext, new ShortVideoConfig.ConfigCallback() {
                    @Override
                    public void onResult() {
                        AppNavigator.openLocalVideoList(mContext, bundle);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used by selectMusic.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // data is read without a null check, so a RESULT_OK for request 1001 must carry an
            // intent.
            AudioEntity entity = data.getParcelableExtra("music");
            if (entity != null) {
                session.updateAudioInfo(entity);
                // A new track turns the accompaniment switch off and broadcasts message 22. It
                // also turns the lyric flag on without saving it; each module is then stopped and
                // started again.
                session.setOpenAccompany(false);
                sendMessage(22);
                lyricShown = true;
                for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
                    funcEntry.getValue().onStop();
                    funcEntry.getValue().onStart();
                }
            }
        }
    }

    /**
     * Returns null when no module is registered for the mode.
     */
    @Override
    public RecordControllerCallbacks getModule(int mode) {
        return subFunctions.get(mode);
    }

    @Override
    public RecordControllerCallbacks getCallback() {
        return subFunctions.get(currentMode);
    }

    /**
     * Registers a module under its getState() key. A null module is logged and ignored; a module
     * with an existing key replaces the earlier one.
     */
    @Override
    public void setCallback(RecordControllerCallbacks subFunc) {
        if (subFunc == null) {
            FxLogger.error("IVideoRecorderController", "subFunc is null.");
        } else {
            FxLogger.debug("IVideoRecorderController", "Add sub function ->" + subFunc.getClass().getSimpleName());
            subFunctions.put(subFunc.getState(), subFunc);
        }
    }

    /**
     * TouchZoomHelper handles pinches and reports them through zoomListener; the result is false
     * when there is no helper.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        return gestureHandler != null ? gestureHandler.handleTouch(event) : false;
    }

    /**
     * Whitening (id 1) and skinning (id 2) share one setBeautyFace call, so a change to either
     * looks up the other by id in the array and passes both values; both must be present. Ids 3
     * and 4 set single effects, and other ids are ignored.
     */
    @Override
    public void applyBeauty(SvBeautyParam params, SparseArray<SvBeautyParam> mBeautyParams) {
        switch (params.mId) {
            case 1:
                SvBeautyParam whitening = params;
                SvBeautyParam skinning = findBeautyParam(mBeautyParams, 2);
                String filterPath = FilePaths.faceWhiteFilterPath;
                effectWrapper.setBeautyFace(skinning.mCurValue, whitening.mCurValue, filterPath);
                if (DebugLog.debug) {
                    DebugLog.infoTag("IVideoRecorderController", String.format("美白 skinning.mCurValue:%s whitening.mCurValue:%s file exist:%s ", skinning.mCurValue, whitening.mCurValue, FileUtils2.isFileExist(filterPath)));
                }
                break;
            case 2:
                skinning = params;
                whitening = findBeautyParam(mBeautyParams, 1);
                filterPath = FilePaths.faceWhiteFilterPath;
                effectWrapper.setBeautyFace(skinning.mCurValue, whitening.mCurValue, filterPath);
                if (DebugLog.debug) {
                    DebugLog.infoTag("IVideoRecorderController", String.format("磨皮 skinning.mCurValue:%s whitening.mCurValue:%s file exist:%s ", skinning.mCurValue, whitening.mCurValue, FileUtils2.isFileExist(filterPath)));
                }
                break;
            case 3:
                effectWrapper.setBigEye(params.mCurValue);
                if (DebugLog.debug) {
                    DebugLog.infoTag("IVideoRecorderController", String.format("大眼 mCurValue:%s ", params.mCurValue));
                }
                break;
            case 4:
                effectWrapper.setThinFace(params.mCurValue);
                if (DebugLog.debug) {
                    DebugLog.infoTag("IVideoRecorderController", String.format("瘦脸 mCurValue:%s ", params.mCurValue));
                }
        }
    }

    /**
     * Searches the array values in order for a matching mId. When none matches it returns null,
     * logging only when debug logging is on.
     */
    private SvBeautyParam findBeautyParam(SparseArray<SvBeautyParam> mBeautyParams, int id) {
        for (int index = 0; index < mBeautyParams.size(); ++index) {
            SvBeautyParam param = mBeautyParams.valueAt(index);
            if (param != null && param.mId == id) {
                return param;
            }
        }
        if (DebugLog.debug) {
            DebugLog.infoTag("IVideoRecorderController", "getBeautyParamById not found!!!");
        }
        return null;
    }

    /**
     * Detects the hardware encoder, restores the time limit and lyric flag, then lets every module
     * initialise its session. restoreState reads the constructor's session, so that session must
     * be non-null.
     */
    @Override
    public void onCreate() {
        lifecycleState = 0;
        VideoProcessor.detectHardwareEncoder();
        restoreState();
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionInit();
        }
    }

    /**
     * Clears published so a new take can be stopped and merged, then swaps in the session from
     * SessionManager (slot 0, or slot 1 if slot 0 is null). It restarts auto-save and the preview,
     * resumes the modules, and passes them the current screen rotation.
     */
    @Override
    public void onResume() {
        published = false;
        lifecycleState = 3;
        session = SessionManager.getInstance().obtainSession(0);
        if (session == null) {
            session = SessionManager.getInstance().obtainSession(1);
        }
        SessionManager.getInstance().startAutoSave();
        getSession().setSrc(1);
        if (cameraWrapper != null) {
            cameraWrapper.startPreview();
        }
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionResume();
        }
        if (effectWrapper != null) {
        }
        if (surfaceView != null && !previewActive) {
            previewActive = true;
        }
        if (getContext() != null && getContext() instanceof Activity) {
            for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
                funcEntry.getValue().
                        onProgress(OrientationUtils.getRotation((Activity) getContext()));
            }
        }
    }

    /**
     * Records the state and pauses the modules; the camera preview is stopped only in onStop.
     */
    @Override
    public void onPause() {
        lifecycleState = 4;
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionPause();
        }
        if (effectWrapper != null) {
        }
        if (surfaceView != null && previewActive) {
            previewActive = false;
        }
    }

    @Override
    public void onRestart() {
        lifecycleState = 2;
        FxLogger.debug("IVideoRecorderController", "onRestart");
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionRestart();
        }
    }

    /**
     * Starts the modules and begins listening for call-state changes, which onStop stops again.
     */
    @Override
    public void onStart() {
        lifecycleState = 1;
        FxLogger.debug("IVideoRecorderController", "onStart");
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionStart();
        }
        registerPhoneListener();
    }

    /**
     * Stops the preview and the call-state listener; onResume starts the preview again.
     */
    @Override
    public void onStop() {
        lifecycleState = 5;
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionStop();
        }
        if (cameraWrapper != null) {
            cameraWrapper.stopPreview();
        }
        unregisterPhoneListener();
    }

    /**
     * Call-state listener that reports through a Controller. Its onPause pauses every module and
     * stops any take, its onResume resumes the modules, and its other methods do nothing.
     */
    private PhoneStatusListener phoneListener = new PhoneStatusListener(new Controller() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onResume() {
            for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
                funcEntry.getValue().onResume();
            }
        }

        @Override
        public void onPause() {
            for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
                funcEntry.getValue().onPause();
            }
            RecordControllerImpl.this.stopRecord();
        }

        @Override
        public void onRestart() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onBackPressed() {

        }
    });

    /**
     * Needs the telephony service; when the service is null, registration is skipped.
     */
    private void registerPhoneListener() {
        TelephonyManager telephony = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager telephony = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Modules get onSessionDestroy before the map is cleared. Every listener is detached from the
     * manager before release, so no late callback reaches this instance, and the ticker is
     * cancelled last.
     */
    @Override
    public void onDestroy() {
        lifecycleState = 6;
        for (Map.Entry<Integer, RecordControllerCallbacks> funcEntry : subFunctions.entrySet()) {
            funcEntry.getValue().onSessionDestroy();
        }
        if (subFunctions != null) {
            subFunctions.clear();
        }
        SessionManager.getInstance().stopAutoSave();
        if (cameraWrapper != null) {
            cameraWrapper.release();
            cameraWrapper = null;
        }
        if (effectWrapper != null) {
            effectWrapper.destroy();
            effectWrapper = null;
        }
        if (loadingDialog != null) {
            FxLogger.debug("IVideoRecorderController", "hide loading dialog");
            dismissDialog(loadingDialog);
            loadingDialog = null;
        }
        if (stopConfirmDialog != null) {
            dismissDialog(stopConfirmDialog);
            stopConfirmDialog = null;
        }
        if (exitDialog != null) {
            dismissDialog(exitDialog);
            exitDialog = null;
        }
        if (recordManager != null) {
            recordManager.setOnPreparedListener(null);
            recordManager.setOnErrorListener(null);
            recordManager.setOnCompletionListener(null);
            recordManager.setOnFirstFrameRenderListener(null);
            recordManager.setOnInfoListener(null);
            recordManager.setOnSeekCompletion(null);
            recordManager.setOnStartRecordListener(null);
            recordManager.setSurfaceChangedListener(null);
            recordManager.release();
            recordManager = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Back first stops a take or leaves a non-zero mode. At mode 0 with no segments, or when the
     * session came from a draft, it finishes at once; otherwise it asks before discarding and
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (isRecording()) {
            stopRecord();
            switchMode(0);
        } else if (currentMode != 0) {
            switchMode(0);
        } else {
            if (session == null || session.getFileSegments() == null || session.getFileSegments().isEmpty()) {
                StatEvents.reportEvent(getContext(), "fx3_shortvideo_record_back_click");
                SessionManager.getInstance().clearSessionKeepDraft();
                ((Activity) getContext()).finish();
            } else {
                if (SessionManager.getInstance().isFromDraft()) {
                    SessionManager.getInstance().clearSessionKeepDraft();
                    StatEvents.reportEvent(getContext(), "fx3_shortvideo_record_back_click");
                    ((Activity) getContext()).finish();
                } else {
                    exitDialog = DialogUtils.showHighlightConfirmDialog(getContext(), null,
                            getContext().getString(R.string.a6m), "退出", getContext().getString(R.string.a6_),
                            false, true, new DialogUtils.DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    StatEvents.reportEvent(getContext(), "fx3_shortvideo_record_back_click");
                                    SessionManager.getInstance().clearSessionKeepDraft();
                                    ((Activity) getContext()).finish();
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }

    /**
     * Without music, the session's end is set to the new maximum, for example 15000 ms.
     */
    @Override
    public void setLimit(SvRecordTimeLimit limit) {
        this.timeLimit = limit;
        if (!session.hasMusic()) {
            session.setEndMls(getMaxLimit());
        }
    }

    @Override
    public int getMinLimit() {
        return timeLimit != null ? timeLimit.getMinMs() : SvRecordTimeLimit.MIN_LIMIT;
    }

    @Override
    public int getMaxLimit() {
        return timeLimit != null ? timeLimit.getMaxMs() : SvRecordTimeLimit.MAX_LIMIT;
    }

    /**
     * Built once from two resource arrays paired by index and cut to the shorter one: two minimums
     * and three maximums give two limits. It is rebuilt only if the cached list is empty.
     */
    @Override
    public List<SvRecordTimeLimit> getLimits() {
        if (timeLimits == null || timeLimits.isEmpty()) {
            Context context = getContext();
            int[] minLimit = context.getResources().getIntArray(R.array.k);
            int[] maxLimit = context.getResources().getIntArray(R.array.j);
            int size = Math.min(minLimit.length, maxLimit.length);
            timeLimits = new ArrayList<SvRecordTimeLimit>();
            for (int i = 0; i < size; i++) {
                timeLimits.add(new SvRecordTimeLimit(minLimit[i], maxLimit[i]));
            }
        }
        return timeLimits;
    }

    @Override
    public int getCurrentLimit() {
        return timeLimitIndex;
    }

    /**
     * Stores the index; saveTimeLimit then records the index in the session and writes the current
     * timeLimit as JSON.
     */
    @Override
    public void setCurrentLimit(int pos) {
        timeLimitIndex = pos;
        saveTimeLimit();
    }

    public void saveTimeLimit() {
        session.setRecordLimitIndex(timeLimitIndex);
        PrefsUtil.put(getContext(), "current_sv_record_time_limit", JsonUtil.toJson(timeLimit));
    }

    /**
     * Reads the saved limit JSON and the lyric flag (shown by default), then picks the limit
     * index. The session's cached index is used when the config allows the camera or when the
     * session already has recorded time; otherwise the index is 0, and a negative cached index
     * also becomes 0. timeLimit is then taken from getLimits at that index, which must be in
     * range.
     */
    public void restoreState() {
        String jsonStr = (String) PrefsUtil.get(getContext(), "current_sv_record_time_limit", "");
        timeLimit = JsonUtil.parse(jsonStr, SvRecordTimeLimit.class);
        lyricShown = (Boolean) PrefsUtil.get(getContext(), "current_sv_record_lyric_show_status", true);
        int firstInitIndex = 0;
        // firstInitIndex drops from 0 to -1 here and is reset to 0, so the fallback index is 0.
        if (--firstInitIndex < 0 || firstInitIndex > 2) {
            firstInitIndex = 0;
        }
        if (ShortVideoConfig.getInstance().isCameraAllowed()) {
            timeLimitIndex = session.getRecordLimitIndex();
            FxLogger.debug("IVideoRecorderController", "limit cache index: " + timeLimitIndex);
            if (timeLimitIndex < 0) {
                timeLimitIndex = firstInitIndex;
            }
            limitRestored = false;
        } else if (session.getRecordedDuration() > 0) {
            FxLogger.debug("IVideoRecorderController", "limit record");
            timeLimitIndex = session.getRecordLimitIndex();
            FxLogger.debug("IVideoRecorderController", "limit record index: " + timeLimitIndex);
            if (timeLimitIndex < 0) {
                timeLimitIndex = firstInitIndex;
            }
            limitRestored = true;
        } else {
            timeLimitIndex = firstInitIndex;
            limitRestored = false;
        }
        timeLimit = getLimits().get(timeLimitIndex);
    }

    /**
     * Ticker that calls updateRecordProgress on each tick; finishing does nothing.
     */
    private class LimitCountDownTimer extends CountDownTimer {
        public LimitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateRecordProgress();
        }

        @Override
        public void onFinish() {
        }
    }


    /**
     * Builds the merge progress dialog. An outside touch does not cancel it and the back key is
     * consumed.
     */
    private void showLoadingDialog(Context context) {
        loadingDialog = DialogUtils.createTipsDialog(getContext(), getContext().getResources().getString(R.string.a6u));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * -1 means not yet computed; onFocus fills both offsets on its first use.
     */
    private int focusOffsetX = -1;
    private int focusOffsetY = -1;
}
