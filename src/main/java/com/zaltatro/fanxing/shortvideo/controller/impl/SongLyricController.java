/*
 * Shows karaoke-style lyrics for the session's music while recording, and handles an
 * original/accompaniment switch. On start or refresh it loads the lyric file given by the
 * session's lyric path. If the first line starts late, it prepends a three-dot countdown. It
 * inflates the lyric panel once and attaches its StarLyricView to a LyricManager. Lyric time is
 * kept at the music start offset plus the recorded length, and is updated by progressTicker while
 * recording, after pieces are deleted, when the views are shown and on first layout.
 * currentAudioId lets onStart resync the lyrics already on screen instead of reloading them.
 * attachView must run first, because it creates the handler and finds the layouts.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.LyricDraggableLayout;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.player.widget.MarqueeTextView;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow3.RecordCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.StarLyricView;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.common.utils.FileUtils2;

public class SongLyricController extends BaseController implements RecordCallback {
	private Handler progressHandler;
	private LinearLayout switchLayout;
	private TextView originalText;
	private TextView accompanyText;
	private LyricManager lyricParser;
	private View lyricPanel;
	private View anchorView;
	private StarLyricView starLyricView;
	private LyricDraggableLayout lyricLayout;
	private MarqueeTextView songNameView;


	// 用来标志是否示例化歌词界面
	private boolean viewInitialized;

	// 是否加载歌词
	private boolean lyricLoaded;

	/**
	 * The audio id whose lyrics are on screen. Null makes the next onStart reload.
	 */
	private String currentAudioId;

	/**
	 * One-shot flags for the two layout listeners. They are never cleared, so each listener acts
	 * once per controller instance.
	 */
	private boolean lyricPositionApplied;
	private boolean lyricStartApplied;

	public SongLyricController(RecordController mController) {
		super(mController);

	}

	@Override
	public void attachView(View mRoot) {
		progressHandler = new Handler();
		lyricLayout = (LyricDraggableLayout) mRoot.findViewById(R.id.alz);
		anchorView = mRoot.findViewById(R.id.alg);

	}

	/**
	 * Reposts itself every 500 ms only while recording, so it stops by itself when recording ends.
	 * pauseLyric and stopLyric also cancel it.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			if (getController().isRecording()) {
				seekLyric(getController().getDuration());
				scheduleLyricTick(500);
			}
		}
	};

	@Override
	public void onResume() {

	}

	public void onRefresh() {
		loadLyricForSession();
	}

	public void onRecordStart() {

	}

	public void pausePlayback() {

	}

	public void onRecordStop() {

	}

	public void onRecordPause() {

	}

	public void onRecordResume() {

	}

	public void stopLyric() {
		FxLogger.debug("SongLyricHelper", "stopPlayLyric");
		if (lyricParser != null)
			lyricParser.release();

		// Cancelling the ticker here keeps it from driving a parser that is about to be nulled.
		progressHandler.removeCallbacks(progressTicker);

		hideLyricViews();

		// The next load calls LyricManager.getInstance again.
		lyricParser = null;
	}

	public void setLyricVisible(boolean visible) {
		if (visible)
			showLyricViews();
		else {

			hideLyricViews();
		}

	}

	private void hideLyricViews() {

		if (lyricLayout != null)
			lyricLayout.setVisibility(View.GONE);
		if (lyricPanel != null)
			lyricPanel.setVisibility(View.GONE);
	}

	private void showLyricViews() {
		if (lyricLayout != null)
			lyricLayout.setVisibility(View.VISIBLE);
		if (lyricPanel != null)
			lyricPanel.setVisibility(View.VISIBLE);
		if (lyricParser != null) {
			// Lyric time is the start offset plus the recorded length. For example, a start of
			// 30000 ms with 4500 ms recorded syncs to 34500.
			lyricParser.syncLyric(getController().getSession().getRecordedDuration() + getController().getSession().getStartMls());
			lyricParser.refresh();
		}

	}

	public void pauseLyric() {
		FxLogger.debug("SongLyricHelper", "pausePlayer");

		progressHandler.removeCallbacks(progressTicker);
	}

	/**
	 * 加载歌词
	 */
	private LyricData loadLyricData(String fileId) {
		LyricData lyricData = null;

		// fileId is only checked for being non-empty. The file actually read comes from
		// getLyricPath.
		if (!TextUtils.isEmpty(fileId)) {

			LyricInfo data = null;

			if (lyricParser == null) {
				lyricParser = LyricManager.getInstance();
			}

			String lyricPath = getController().getSession().getLyricPath();

			if (FileUtils2.exists(lyricPath)) {

				try {
					data = lyricParser.loadLyric(lyricPath);
					// Set as soon as loadLyric returns without throwing, even if it returns null.
					lyricLoaded = true;
				} catch (Exception e) {
					FxLogger.debug("SongLyricHelper", Log.getStackTraceString(e));
				}

				// Without parsed rows, the method returns null, and loadLyricForSession then stops
				// the lyrics.
				if (data != null && data.lyricData != null) {

					applyLyricPadding(data);

					lyricParser.setLyricData(data.lyricData);
					lyricData = data.lyricData;

				}
			}
		}
		return lyricData;
	}

	// 首行开始时间超过3秒时，在首行前插入三个圆点作为倒计时
	private void applyLyricPadding(LyricInfo lyricInfo) {

		// Assumes at least one row, since index 0 is read unchecked.
		long[] rowBeginTime = lyricInfo.lyricData.getRowBeginTime();

		// Example: a first row at 5000 ms gets padded. A first row at 3000 ms or earlier leaves
		// the data untouched.
		if (rowBeginTime[0] > 3000) {
			String[][] lyricWords = lyricInfo.lyricData.getWords();
			String[][] newLyricWords = new String[lyricWords.length][];

			for (int i = 0; i < newLyricWords.length; i++) {
				if (i == 0) {
					// Six tokens are prepended to the first row only: dot, space, dot, space, dot,
					// space.
					newLyricWords[i] = new String[lyricWords[i].length + 6];

					for (int j = 0; j < newLyricWords[i].length; j++) {
						if (j < 6) {
							newLyricWords[i][j] = j % 2 == 0 ? "•" : " ";// 添加歌词文本
						} else {
							newLyricWords[i][j] = lyricWords[i][j - 6];
						}
					}
				} else
					newLyricWords[i] = lyricWords[i];
			}

			lyricInfo.lyricData.setWords(newLyricWords);

			long[][] wordRowBeginTime = lyricInfo.lyricData.getWordBeginTime();
			long[][] newWordRowBeginTime = new long[wordRowBeginTime.length][];

			for (int i = 0; i < newWordRowBeginTime.length; i++) {
				if (i == 0) {
					newWordRowBeginTime[i] = new long[wordRowBeginTime[i].length + 6];

					for (int j = 0; j < newWordRowBeginTime[i].length; j++) {
						if (j < 6) {
							// For j = 0 to 5, n = (j+1)/2 gives offsets of 0, 1000, 1000, 2000,
							// 2000 and 3000 ms. Each dot starts one second after the previous one,
							// and each space sits at the start time of the next dot.
							int n = ((j + 1) / 2);
							newWordRowBeginTime[i][j] = n * 1000;

						} else {
							// The original word offsets move 3000 ms later so they follow the
							// countdown.
							newWordRowBeginTime[i][j] = wordRowBeginTime[i][j - 6] + 3000;
						}
					}
				} else {
					newWordRowBeginTime[i] = wordRowBeginTime[i];
				}
			}
			lyricInfo.lyricData.setWordBeginTime(newWordRowBeginTime);

			long[][] wordTimeLongArray = lyricInfo.lyricData.getWordDelayTime();
			long[][] newWordTimeLongArray = new long[wordTimeLongArray.length][];

			for (int i = 0; i < newWordTimeLongArray.length; i++) {
				if (i == 0) {
					newWordTimeLongArray[i] = new long[wordTimeLongArray[i].length + 6];

					for (int j = 0; j < newWordTimeLongArray[i].length; j++) {
						if (j < 6) {
							// Each dot lasts 1000 ms and each space 0 ms, so the three dots fill
							// exactly the first 3000 ms.
							newWordTimeLongArray[i][j] = j % 2 == 0 ? 1000 : 0;
						} else {
							newWordTimeLongArray[i][j] = wordTimeLongArray[i][j - 6];
						}
					}
				} else {
					newWordTimeLongArray[i] = wordTimeLongArray[i];
				}
			}
			lyricInfo.lyricData.setWordDelayTime(newWordTimeLongArray);

			// The first row's start is lowered by 3000 ms and its duration raised by 3000 ms
			// below, matching the shifted word offsets. For example, a row at 5000 ms would begin
			// at 2000.
			rowBeginTime[0] -= 3000;// .重点:歌词出现时间要给划走时间

			long[] rowTimeLongArray = lyricInfo.lyricData.getRowDelayTime();

			rowTimeLongArray[0] += 3000;// 划走保留时间
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getState() {
		return 7;
	}

	@Override
	public void onProgress(int duration) {

	}

	@Override
	public void onStop() {
		super.onStop();
		currentAudioId = null;
	}

	@Override
	public void onStart() {
		RecordSession session = getController().getSession();
		// Same audio as last shown, so the lyrics are resynced or paused rather than parsed again.
		if (session.getAudioId() != null && session.getAudioId().equals(currentAudioId)) {
			if (getController().isRecording()) {
				long playPosition = getController().getDuration();
				getController().getStartTime();
				FxLogger.debug("SongLyricHelper", "playPosition " + playPosition);
				updateLyricPosition(false, playPosition);
			} else {
				pauseLyric();
			}
		} else
			loadLyricForSession();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {

	}

	@Override
	public void onStartRecording() {
		if (null != switchLayout) {
			// The switch stays hidden while recording. Alpha 0.5 means pieces are already
			// recorded, and 1.0 means none are.
			switchLayout.setVisibility(View.GONE);
			if (getController().getSession().getRecordedDuration() > 0) {
				switchLayout.setAlpha(0.5f);
			} else {
				switchLayout.setAlpha(1.0f);
			}
		}
	}

	@Override
	public void onStopRecording() {
		if (null != switchLayout) {
			if (getController().getSession().getRecordedDuration() > 0) {
				switchLayout.setAlpha(0.5f);
			} else {
				switchLayout.setAlpha(1.0f);
			}

			// Keeps the switch hidden, and restyles its buttons when there is an accompaniment.
			updateAccompanyVisibility();
		}

	}

	@Override
	public void onDeleteRecordPcs(long duration) {
		if (null != switchLayout) {
			if (getController().getSession().getRecordedDuration() > 0) {
				switchLayout.setAlpha(0.5f);
			} else {
				switchLayout.setAlpha(1.0f);
			}
		}

		if (null != lyricParser && null != starLyricView) {
			// Realigns the lyrics to the start offset plus the duration passed in. This is skipped
			// until both the parser and the lyric view exist.
			lyricParser.syncLyric(getController().getSession().getStartMls() + duration);
			lyricParser.refresh();
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// Code 17 restyles the switch from the session, 19 shows the lyric views and 20 hides
		// them. Other codes are ignored.
		if (msg.what == 17) {
			updateAccompanyButtons(getController().getSession().isOpenAccompany());

		} else if (msg.what == 19) {
			showLyricViews();
		} else if (msg.what == 20) {
			hideLyricViews();
		}
	}

	private void scheduleLyricTick(long delay) {
		// Removing first keeps at most one tick pending. A delay of 0 posts the tick to run
		// immediately.
		progressHandler.removeCallbacks(progressTicker);
		if (delay != 0) {
			progressHandler.postDelayed(progressTicker, delay);
		} else
			progressHandler.post(progressTicker);
	}

	private void seekLyric(long seekMsec) {
		updateLyricPosition(false, seekMsec);
	}

	private void updateLyricPosition(boolean force, long mills) {
		// Does nothing unless recording is in progress with lyrics loaded. Every caller in this
		// file passes force as false.
		if (getController().isRecording() && lyricLoaded && lyricParser != null) {
			if (force)
				lyricParser.resetRow();
			lyricParser.syncLyric(mills);
			lyricParser.refresh();
		}

	}

	private void showLyric(LyricData lyricData) {

		// Visibility follows the controller's lyric flag, so lyrics can be loaded while hidden.
		if (getController().isLyricShown()) {
			lyricLayout.setVisibility(View.VISIBLE);
		} else {
			lyricLayout.setVisibility(View.GONE);
		}

		// Inflation, listener registration and styling happen once. Later calls only re-add the
		// view and resync.
		if (!viewInitialized) {
			ViewStub viewStub = (ViewStub) lyricLayout.findViewById(R.id.am0);

			lyricPanel = viewStub.inflate();

			lyricLayout.onFinishInflate();

			starLyricView = (StarLyricView) lyricPanel.findViewById(R.id.ul);

			// Positioning waits for a layout pass, so the anchor has a real Y value.
			anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutPositionListener);

			songNameView = (MarqueeTextView) lyricPanel.findViewById(R.id.uk);

			String int_audio_name = getController().getSession().getAudioName();

			if (!TextUtils.isEmpty(int_audio_name)) {
				songNameView.setText(int_audio_name);
				songNameView.setEnableMarquee(true);
			}

			switchLayout = (LinearLayout) (lyricPanel).findViewById(R.id.um);
			originalText = (TextView) (lyricPanel.findViewById(R.id.un));
			accompanyText = (TextView) (lyricPanel.findViewById(R.id.uo));

			switchLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleAccompany();
				}
			});

			starLyricView.getViewTreeObserver().addOnGlobalLayoutListener(startLyricListener);

			starLyricView.setTextSize(AndroidUtils.dpToPx(getController().getContext(), 20));
			starLyricView.setSecondaryTextSize(AndroidUtils.dpToPx(getController().getContext(), 20));
			starLyricView.setFrontColor(getController().getContext().getResources().getColor(R.color.ay));
			starLyricView.setBackgroundColor(Color.WHITE);
			starLyricView.setShadowLayer(true);
			starLyricView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			starLyricView.setRefreshStep(500);
			starLyricView.setLyricData(lyricData);
			updateAccompanyVisibility();
			viewInitialized = true;
		}

		// Runs on every call, so the view is attached to whichever parser loadLyricData just used.
		lyricParser.addLyricView(starLyricView);

		// Resyncs to the start offset alone, as if nothing had been recorded yet.
		lyricParser.syncLyric(getController().getSession().getStartMls());

		lyricParser.refresh();
	}

	private void toggleAccompany() {
		RecordSession mSession = getController().getSession();

		// Ignored unless the session has both music and an accompaniment.
		if (null != mSession && mSession.hasMusic() && mSession.hasAccompany()) {

			if (getController().isRecording())
				ToastUtils.makeText(getController().getContext(), "拍摄过程中无法切换");
			else if (null != mSession.getFileSegments() && !mSession.getFileSegments().isEmpty()) {
				ToastUtils.makeText(getController().getContext(), "开始拍摄暂不支持切换原唱/伴奏");
			} else if (!mSession.isOpenAccompany()) {// 1.切换到伴奏,检查DJ选项是否开启


				// Only this case asks for confirmation. Confirming toggles the track and restyles
				// the buttons without a toast.
				if (getController().isFlashOn() && mSession.isAddDJAudio()) {

					String msg = "是否切换为伴奏,切换后将不能使用DJ音效";

					DialogUtils.showConfirmDialog(getController().getContext(), null, msg, "确认", "取消", new DialogUtils.DialogButtonListener() {
						@Override
						public void onPositiveClick(DialogInterface dialog) {
							getController().setAccompanyOpen(!getController().getSession().isOpenAccompany());
							updateAccompanyButtons(getController().getSession().isOpenAccompany());
							dialog.dismiss();
						}

						@Override
						public void onNegativeClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				} else {
					getController().setAccompanyOpen(!getController().getSession().isOpenAccompany());

					updateAccompanyButtons(getController().getSession().isOpenAccompany());

					ToastUtils.makeText(getController().getContext(), "已经切为伴奏模式");
				}

			} else {
				// Accompaniment is on, so this switches back to the original without asking.
				getController().setAccompanyOpen(!getController().getSession().isOpenAccompany());
				updateAccompanyButtons(getController().getSession().isOpenAccompany());
				ToastUtils.makeText(getController().getContext(), "已经切为原唱模式");
			}
		}

	}

	private void updateAccompanyButtons(boolean isOpenAccompany) {

		// Exactly one label gets the highlight drawable and colour, and the other has its
		// background cleared.
		if (isOpenAccompany) {
			accompanyText.setTextColor(getController().getContext().getResources().getColor(R.color.ag));
			accompanyText.setBackgroundResource(R.drawable.ci);
			originalText.setBackgroundResource(0);
			originalText.setTextColor(getController().getContext().getResources().getColor(R.color.bf));
		} else {
			originalText.setTextColor(getController().getContext().getResources().getColor(R.color.ag));
			originalText.setBackgroundResource(R.drawable.ci);
			accompanyText.setBackgroundResource(0);
			accompanyText.setTextColor(getController().getContext().getResources().getColor(R.color.bf));
		}

	}

	public void releasePlayer() {
		if (null != anchorView) {
			// Both layout listeners are detached before the lyrics are stopped and the views
			// hidden.
			anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutPositionListener);
		}
		if (null != starLyricView) {
			starLyricView.getViewTreeObserver().removeOnGlobalLayoutListener(startLyricListener);
		}

		stopLyric();

	}

	// 根据锚点视图的位置放置歌词布局
	private ViewTreeObserver.OnGlobalLayoutListener layoutPositionListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (!lyricPositionApplied) {
				int y = (int) anchorView.getY();

				// Example: an anchor Y of 1500 px with 98 dp converted to 294 px puts the lyric
				// layout at 1206 px.
				y -= AndroidUtils.dpToPx(getController().getContext(), 98);

				lyricLayout.setLyricPosition(0, y);
				lyricLayout.requestLayout();

				lyricPositionApplied = true;
			}

		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener startLyricListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			if (!lyricStartApplied) {

				// On the first layout of the lyric view, syncs it to the start offset plus the
				// recorded length.
				if (lyricLoaded && lyricParser != null) {
					lyricParser.syncLyric(getController().getSession().getRecordedDuration() + getController().getSession().getStartMls());

					lyricParser.refresh();
				}

				lyricStartApplied = true;

			}
		}
	};

	private void updateAccompanyVisibility() {

		RecordSession mSession = getController().getSession();
		// The switch is hidden in both branches. Only when there is an accompaniment are its
		// buttons restyled to the session's current choice.
		if (null != mSession && mSession.hasMusic() && mSession.hasAccompany()) {
			// 伴奏切换按钮隐藏
			switchLayout.setVisibility(View.GONE);
			updateAccompanyButtons(mSession.isOpenAccompany());
		} else
			switchLayout.setVisibility(View.GONE);
	}

	private void loadLyricForSession() {
		RecordSession session = getController().getSession();

		// 第一步:加载歌词
		if (session != null && session.hasMusic()) {
			// The audio id only serves as a non-empty check inside loadLyricData.
			LyricData lyricData = loadLyricData(session.getAudioId());

			// 有歌词显示歌词
			if (null != lyricData) {
				showLyric(lyricData);
				// Marks these lyrics as current, so onStart can resync instead of reloading.
				currentAudioId = session.getAudioId();

				getController().showLyricSwitch();

			} else
				stopLyric();
		} else {
			// With no music, the id is cleared so that a later session with music reloads.
			currentAudioId = null;
			stopLyric();
		}
	}

}
