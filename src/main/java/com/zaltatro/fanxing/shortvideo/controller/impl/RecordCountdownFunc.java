/*
 * Runs a timed recording step. A ruler picks a target total duration, and when there is music,
 * scrolling it previews the track just before the selected point while a secondary progress marker
 * follows playback. Tapping start hides the panel and runs a 3.2-second countdown of digit images.
 * After that, recording starts, the controller mode switches, and a monitor polls the recorded
 * duration on the main handler to stop shortly before the target. Pause and stop cancel the
 * countdown, and the stop-recording callback ends monitoring and closes the step.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.AnimationHelper;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.TimeLimitConfig;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.RecordCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.download.RecordPreviewAudioPlayer;
import com.zaltatro.fanxing.shortvideo.e.CountDownTimer;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.RulerView;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * 倒计时录制
 */
public class RecordCountdownFunc extends BaseController implements View.OnClickListener, RecordCallback, RulerView.SelectValueListener {
	/**
	 * Margin subtracted from the target before the monitor stops recording, set by
	 * scheduleAutoPause. It is 50 ms normally, or (speed - 1) * 50 for speed states 3 and 4, which
	 * gives 100 or 150 ms.
	 */
	private int lookAheadMs;

	private ImageView countdownImage;
	private View animTarget;
	private TextView durationText;

	private RecordingLayout recordingLayout;
	private RecordPreviewAudioPlayer musicPlayer;
	private RulerView rulerView;

	/** 暂停 */
	private View pauseView;

	/**
	 * Bound to the main looper, so every runnable here, including those touching views, runs on
	 * the UI thread.
	 */
	private Handler mainHandler;

	/** 选中的录制总时长 */
	private float lastSelectValue;
	/** 本次新增的录制时长 */
	private float lastIncreasedValue;
	/** 是否在监听录制时长以自动暂停 */
	private volatile boolean playbackPending;

	public RecordCountdownFunc(RecordController context) {
		super(context);
		mainHandler = new Handler(Looper.getMainLooper());
		musicPlayer = new RecordPreviewAudioPlayer();
	}

	@Override
	public void attachView(View views) {
		animTarget = ViewUtils.findView(views, R.id.sx);
		countdownImage = (ImageView) ViewUtils.findView(views, R.id.aly);
		pauseView = ViewUtils.findView(views, R.id.al4);
		recordingLayout = (RecordingLayout) ViewUtils.findView(views, R.id.al3);
		rulerView = (RulerView) ViewUtils.findView(views, R.id.sz);
		durationText = (TextView) ViewUtils.findView(views, R.id.sy);

		rulerView.setSelectValueListener(this);
		ViewUtils.setClickListeners(this, new View[]{animTarget, ViewUtils.findView(views, R.id.t0)});
	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onValueSelected(float value) {
		// Treats value as milliseconds and truncates to tenths of a second: 4567 gives
		// floor(45.67) = 45, then 4.5, shown as 4.5s.
		durationText.setText(String.format("%.1fs", Math.floor(value / 100) / 10));
	}

	@Override
	public void onValueScrolled(float selectValue, float increaedValue) {
		// Only acts when the session has music. An increase under 300 ms stops the preview;
		// otherwise up to the last 3 s before the selected point is played, with a 100 ms tail.
		// With startMls 10000, selectValue 8000 and increase 5000: playTime is 3000, playStart
		// 15000, maxDuration 3100, and the marker loop stops 3500 ms later.
		float minIncreaseLength = 300;
		RecordSession recordSession;
		if ((recordSession = getController().getSession()).hasMusic()) {
			if (increaedValue < minIncreaseLength) {
				resetProgress();
				musicPlayer.pause();
			} else {
				long startMls = recordSession.getStartMls();
				int playTime = (int) Math.min(3000, increaedValue);
				int playStart = (int) (startMls + selectValue - playTime);
				//前3后0.1
				int maxDuration = playTime + 100;
				musicPlayer.playFrom(playStart, maxDuration);
				if (DebugLog.DEBUG) {
					DebugLog.infoTag("RecordCountdownSubFuncImpl", "playStart:" + playStart + " playTime:" + maxDuration);
				}
				// Removing first means only the latest scroll's stop timer stays queued.
				mainHandler.removeCallbacks(stopPlayRunnable);
				mainHandler.postDelayed(stopPlayRunnable, playTime + 500);

				mainHandler.post(updateProgressRunnable);
			}
		}
	}

	private void resetProgress() {
		mainHandler.removeCallbacks(stopPlayRunnable);
		mainHandler.removeCallbacks(updateProgressRunnable);
		rulerView.setSecondaryProgress(0);
	}


	/**
	 * Ends only the marker loop; the player itself is not touched here.
	 */
	private Runnable stopPlayRunnable = new Runnable() {
		@Override
		public void run() {
			mainHandler.removeCallbacks(updateProgressRunnable);
		}
	};


	/**
	 * Reposts itself every 32 ms before updating, so the loop runs until stopPlayRunnable or
	 * resetProgress removes it. The marker is the player position minus startMls, e.g. 14000 -
	 * 10000 = 4000 on the ruler.
	 */
	private Runnable updateProgressRunnable = new Runnable() {
		@Override
		public void run() {
			RecordSession recordSession = getController().getSession();
			mainHandler.postDelayed(updateProgressRunnable, 32);
			rulerView.setSecondaryProgress(musicPlayer.getCurrentPosition() - recordSession.getStartMls());
		}
	};

	@Override
	public void show() {
		super.show();
		AnimationHelper.showView(FxApplication.appContext, animTarget, R.anim.u);
		RecordController r;
		TimeLimitConfig param = getController();
		RecordSession recordSession = (r = getController()).getSession();
		// Progress and base both start at the duration already recorded, so ruler increases are
		// measured from what already exists.
		rulerView.setMaxValue(param.getMaxLimit());
		rulerView.setProgressValue(recordSession.getRecordedDuration());
		rulerView.setBaseValue(recordSession.getRecordedDuration());

		if (recordSession.hasMusic()) {// 有音乐时加载音频
			// While previewing, the lyric module (index 7, cast to SongLyricController) is hidden;
			// hide restores it from the controller's isLyricShown.
			SongLyricController lyricSubFunc = (SongLyricController) r.getModule(7);
			lyricSubFunc.setLyricVisible(false);
			musicPlayer.load(recordSession.getAudioEntity());
		}
	}

	@Override
	public void hide() {
		super.hide();
		AnimationHelper.hideView(FxApplication.appContext, animTarget, R.anim.o);
		RecordController r = getController();
		RecordSession recordSession = getController().getSession();
		if (recordSession.hasMusic()) {// 有音乐时暂停试听
			SongLyricController lyricSubFunc = (SongLyricController) r.getModule(7);
			lyricSubFunc.setLyricVisible(r.isLyricShown());
			musicPlayer.pause();
			resetProgress();
		}
	}

	@Override
	public int getState() {
		return 3;
	}

	@Override
	public void onClick(View views) {
		// Every tap must pass the quick-click guard first. For the start button, an increase
		// strictly between 0 and 300 ms is refused with a toast unless the selection equals the
		// max limit. An increase of 200 below the max stops here, while 0 passes.
		if (!ClickDelayHelper.allowQuickClick())
			return;
		switch (views.getId()) {
			case R.id.t0:
				RecordController recordController = getController();
				if (recordController != null && rulerView != null) {
					if (rulerView.getSelectedValue() != recordController.getMaxLimit()
							&& rulerView.getIncreasedValue() > 0 && rulerView.getIncreasedValue() < 300) {
						ToastUtils.makeToast(FxApplication.appContext, "暂停时长需大于0.3秒", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (rulerView.getIncreasedValue() >= 300) {
					BiController.getInstance().trackAsync(TrackEvent.event13821);
				}
				hide();
				startCountdown();
				break;
		}
	}

	@Override
	public void onDeleteRecordPcs(long increaedValue) {
	}

	@Override
	public boolean isActive() {
		// True when the countdown image exists and no digit is showing.
		return countdownImage != null && countdownImage.getVisibility() != View.VISIBLE;
	}

	/** 倒计时 */
	private CountDownTimer countDownTimer;


	@Override
	public void onCreate() {
		show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hide();
		if (musicPlayer != null) {
			musicPlayer.release();
		}
	}

	@Override
	public void onStop() {
		// Only acts once a countdown has been created. It also stops the record-duration monitor,
		// which onPause leaves running.
		super.onStop();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			cancelPlayback();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countdownImage.setVisibility(View.GONE);
			pauseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// Cancels any previous timer, so only one countdown runs at a time.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// The extra 200 ms over three seconds lets the first remaining values fall in 3000-3199,
		// so integer division gives case 3. Remaining values below 1000 give 0, which matches no
		// case and leaves the last image.
		countDownTimer = new CountDownTimer(3200, 1000) {
			@Override
			public void onTick(long arg0) {
				countdownImage.setVisibility(View.VISIBLE);
				switch ((int) (arg0 / 1000)) {
					case 3:
						countdownImage.setImageResource(R.drawable.a5v);
						break;
					case 2:
						countdownImage.setImageResource(R.drawable.a5u);
						break;
					case 1:
						countdownImage.setImageResource(R.drawable.a5t);
						break;
				}
				FxLogger.debug("RecordCountdownSubFuncImpl", "onTick -> " + arg0 / 1000);
			}

			@Override
			public void onFinish() {
				FxLogger.debug("RecordCountdownSubFuncImpl", "onFinish");
				countdownImage.setVisibility(View.GONE);
				recordingLayout.setVisibility(View.VISIBLE);
				// scheduleAutoPause reads the ruler before updateRecordingState starts recording
				// and before the mode switch.
				scheduleAutoPause();
				updateRecordingState();
				getController().switchMode(0);
			}

			// Snapshots the ruler, and monitors only when the increase is at least 100 ms. The
			// first check waits the increase minus 500 ms, clamped at 0, while speed states 3 and
			// 4 check at once. Example: an increase of 2000 at another speed waits 1500 ms, then
			// stops once recorded >= selected - 50.
			private void scheduleAutoPause() {
				lastSelectValue = rulerView.getSelectedValue();
				lastIncreasedValue = rulerView.getIncreasedValue();

				playbackPending = lastIncreasedValue >= 100;
				if (playbackPending) {
					int delayTime = Math.max((int) lastIncreasedValue - 500, 0);
					int state = getController().getSpeed();
					if (state == 4 || state == 3) {
						delayTime = 0;
						lookAheadMs = (state - 1) * 50;
					} else {
						lookAheadMs = 50;
					}
					mainHandler.removeCallbacks(monitorRecordRunnable);
					mainHandler.postDelayed(monitorRecordRunnable, delayTime);
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * 校验录制器，录制达到指定时间后自动暂停
	 */
	private Runnable monitorRecordRunnable = new Runnable() {
		@Override
		public void run() {
			// When not recording, the runnable returns without reposting, which ends the poll.
			if (getController().isRecording()) {
				// If monitoring was cancelled, queued posts are dropped, but this run still
				// performs its check.
				if (!playbackPending) {
					mainHandler.removeCallbacks(monitorRecordRunnable);
				}
				RecordController controller = getController();
				if (controller != null) {
					RecordSession recordSession = controller.getSession();
					if (recordSession != null) {
						// At or past the max limit, or when the max itself was selected,
						// monitoring stops and recording is left running.
						if (recordSession.getRecordedDuration() < controller.getMaxLimit()
								&& lastSelectValue != controller.getMaxLimit()) {
							//录制时长
							long recordTime = recordSession.getRecordedDuration();
							// With lastSelectValue 8000 and lookAheadMs 50, the branch below stops
							// recording once 7950 ms are recorded, and otherwise rechecks after 20
							// ms.
							if (DebugLog.DEBUG) {
								DebugLog.infoTag("RecordCountdownSubFuncImpl", "recordTime:" + recordTime
										+ " selectValue:" + lastSelectValue);
							}
							//到达选中时长减去提前量时暂停录制
							if (recordTime >= lastSelectValue - lookAheadMs) {
								cancelPlayback();
								getController().stopRecord();
								recordingLayout.stopRecording();
							} else {
								mainHandler.removeCallbacks(monitorRecordRunnable);
								mainHandler.postDelayed(monitorRecordRunnable, 20);
							}
						} else {
							cancelPlayback();
						}
					}
				}
			}
		}
	};

	/**
	 * 停止监听录制时长
	 */
	private void cancelPlayback() {
		playbackPending = false;
		mainHandler.removeCallbacks(monitorRecordRunnable);
	}

	/**
	 * 切换录制状态
	 */
	private void updateRecordingState() {
		RecordController controller = getController();
		if (controller != null) {
			// Starts only when not recording and canRecord is true; in every other case, including
			// canRecord being false, it calls stopRecord.
			if (!controller.isRecording() && controller.canRecord()) {
				getController().startRecord();
				recordingLayout.startRecording();
			} else {
				getController().stopRecord();
				recordingLayout.stopRecording();
			}
		}
	}

	@Override
	public void onStartRecording() {

	}

	@Override
	public void onStopRecording() {
		// Any report that recording stopped ends monitoring and closes this step.
		cancelPlayback();
		close();
	}
}
